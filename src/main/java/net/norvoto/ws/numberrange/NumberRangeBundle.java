/*
 * Loads the module's resource bundle once, when the class initializes, and hands out its strings.
 * getString throws MissingResourceException for an unknown key.
 */
package net.norvoto.ws.numberrange;

import java.util.ResourceBundle;

public class NumberRangeBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/numberrange/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private NumberRangeBundle() {
    }
}
