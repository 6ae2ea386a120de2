/*
 * Loads the database layer's text bundle once, at class initialization with the default locale of
 * that moment, and returns its texts by key.
 */
package net.norvoto.ws.database;

import java.util.ResourceBundle;

/**
 * Texts of the database layer.
 */
public class DatabaseBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/database/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private DatabaseBundle() {
    }
}
