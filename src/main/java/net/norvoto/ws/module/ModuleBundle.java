package net.norvoto.ws.module;

import java.util.ResourceBundle;

/**
 * Texts of the module framework.
 */
public class ModuleBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/module/Bundle");

    /**
     * Get string from resource bundle.
     *
     * @param key Resource key.
     * @return Value.
     */
    public static String getString(String key) {
        return bundle.getString(key);
    }

    private ModuleBundle() {
    }
}
