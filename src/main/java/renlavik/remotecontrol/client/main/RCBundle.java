/*
 * Holds the client's "Bundle" resource bundle, loaded once when the class is initialized, and
 * exposes it and its string lookups statically.
 */
package renlavik.remotecontrol.client.main;

import java.util.ResourceBundle;

public class RCBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("renlavik/remotecontrol/client/main/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private RCBundle() {
    }

}
