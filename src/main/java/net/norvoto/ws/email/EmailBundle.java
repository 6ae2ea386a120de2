/*
 * Loads the e-mail module's texts once, when the class is first used, and hands out single strings
 * or the whole bundle.
 */
package net.norvoto.ws.email;

import java.util.ResourceBundle;

/**
 * Texts of the e-mail module.
 */
public class EmailBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/email/Bundle");

    /**
     * A key missing from the bundle makes ResourceBundle throw MissingResourceException instead of
     * returning null.
     */
    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private EmailBundle() {
    }
}
