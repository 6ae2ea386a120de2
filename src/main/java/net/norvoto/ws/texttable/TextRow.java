package net.norvoto.ws.texttable;

import java.io.Serializable;

/**
 * A named line of a text table, e.g. "Tax number" and its value.
 */
public class TextRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public TextRow(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
