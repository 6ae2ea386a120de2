/*
 * Loads the nav package's resource bundle once; getString throws MissingResourceException for an
 * unknown key.
 */
package net.norvoto.ws.nav;

import java.util.ResourceBundle;

public class NavBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/nav/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    private NavBundle() {
    }
}
