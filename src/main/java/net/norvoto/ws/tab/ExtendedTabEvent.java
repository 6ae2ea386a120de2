package net.norvoto.ws.tab;

import java.util.EventObject;

/**
 * Request of an {@link ExtendedTabbedPane} to open the tab described by its data.
 */
public class ExtendedTabEvent extends EventObject {

    private final ExtendedTabData data;

    public ExtendedTabEvent(Object source, ExtendedTabData data) {
        super(source);
        this.data = data;
    }

    public ExtendedTabData getData() {
        return data;
    }
}
