package net.norvoto.ws.tab;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The default tabs of a module, in menu order.
 */
public class ExtendedTabList extends ArrayList<ExtendedTab> {

    /**
     * @return the tab whose data has the type and value, or null
     */
    public ExtendedTab findTab(byte type, Object value) {
        for (ExtendedTab tab : this) {
            if (tab.getData() != null && tab.getData().getType() == type && Objects.equals(tab.getData().getValue(), value)) {
                return tab;
            }
        }
        return null;
    }
}
