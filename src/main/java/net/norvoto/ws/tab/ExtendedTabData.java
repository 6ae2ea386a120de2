package net.norvoto.ws.tab;

import java.io.Serializable;
import java.util.Objects;

/**
 * What a tab shows: a type chosen by the module and a value, for example 1 and a record id. It is
 * stored to reopen the tab at the next start, so the value should be serializable.
 */
public class ExtendedTabData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Byte type;
    private final Object value;

    public ExtendedTabData(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Byte getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtendedTabData && type.equals(((ExtendedTabData) o).type) && Objects.equals(value, ((ExtendedTabData) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }
}
