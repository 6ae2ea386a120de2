package net.norvoto.ws.table;

import java.util.ResourceBundle;

public class TableBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/table/Bundle");

    /**
     * Get string from resource bundle.
     *
     * @param key Resource key.
     * @return Value.
     */
    public static String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * Get resource bundle.
     *
     * @return Resource bundle.
     */
    public static ResourceBundle getResource() {
        return bundle;
    }

    private TableBundle() {
    }
}
