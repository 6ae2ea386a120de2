package net.norvoto.ws.units;

import java.util.ResourceBundle;

public class UnitsBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/units/Bundle");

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

    private UnitsBundle() {
    }
}
