/*
 * Loads the customer resource bundle once at class initialization and serves it whole or as single
 * strings by key.
 */
package net.norvoto.ws.customer;

import java.util.ResourceBundle;

public class CustomerBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/customer/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private CustomerBundle() {
    }
}
