/*
 * Gives the remote control client static access to its localized texts, loaded once from the
 * Bundle resource of its package.
 */
package renlavik.remotecontrol.client;

import java.util.ResourceBundle;

public class RCModuleBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("renlavik/remotecontrol/client/Bundle");

    public static String getString(String key) {
        // An unknown key throws MissingResourceException instead of returning null.
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private RCModuleBundle() {
    }

}
