/*
 * Loads the cash register module's resource bundle once, when the class is first used, and returns
 * its strings; a missing key makes getString throw MissingResourceException.
 */
package net.norvoto.ws3.cashregister;

import java.util.ResourceBundle;

/**
 * Texts of the cash register module.
 */
public class CashRegisterBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws3/cashregister/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private CashRegisterBundle() {
    }
}
