package net.norvoto.ws.aichat;

import java.util.ResourceBundle;

/**
 * Texts of the AI chat module.
 */
public class AiChatBundle {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/aichat/Bundle");

    public static String getString(String key) {
        return bundle.getString(key);
    }

    public static ResourceBundle getResource() {
        return bundle;
    }

    private AiChatBundle() {
    }
}
