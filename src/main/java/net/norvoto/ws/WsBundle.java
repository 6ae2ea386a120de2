package net.norvoto.ws;

import java.util.ResourceBundle;

/**
 * Texts of the framework.
 */
public class WsBundle {

    private static final String BUNDLE_NAME = "net/jhead/ws2/Bundle";

    private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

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
     * Reloads the texts for the current default locale.
     */
    public static void update() {
        bundle = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    private WsBundle() {
    }
}
