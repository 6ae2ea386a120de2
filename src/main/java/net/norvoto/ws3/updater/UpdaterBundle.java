package net.norvoto.ws3.updater;

import java.util.ResourceBundle;

/**
 * Texts of the updater.
 */
public class UpdaterBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws3/updater/Bundle");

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

    private UpdaterBundle() {
    }
}
