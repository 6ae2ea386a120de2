/*
 * Loads the access resource bundle once, when the class is first used, and hands out its localized
 * strings; the private constructor prevents instances.
 */
package net.norvoto.ws.access;

import java.util.ResourceBundle;

public class AccessBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/access/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private AccessBundle() {
    }

}
