package net.norvoto.ws3;

import java.util.ResourceBundle;

public class Ws3Bundle {
    /**
     * Loaded once when the class initializes; if the bundle is missing, every later use of this
     * class fails.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/jhead/ws3/Bundle");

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

    private Ws3Bundle() {
    }
}
