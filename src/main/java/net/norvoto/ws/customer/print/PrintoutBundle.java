/*
 * Loads the printout text bundle once, at class initialization, and hands out its strings or the
 * bundle itself.
 */
package net.norvoto.ws.customer.print;

import java.util.ResourceBundle;

public class PrintoutBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/customer/print/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private PrintoutBundle() {
    }
}
