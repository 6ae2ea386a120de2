package net.norvoto.ws.aichat.logic;

import java.awt.Color;

/**
 * Colours of the chat panel and the address of the chat service. The service address, key and
 * model can be set with the system properties aichat.url, aichat.key and aichat.model.
 */
public class AiChatConstants {

    public static final Color REQUEST_COLOR = new Color(240, 244, 250);
    public static final Color ANSWER_COLOR = Color.white;
    public static final Color SELECTED_REQUEST_COLOR = new Color(190, 210, 240);
    public static final Color SELECTED_ANSWER_COLOR = new Color(205, 225, 205);

    /**
     * Chat-completions endpoint of the service.
     */
    public static final String API_URL = System.getProperty("aichat.url", "https://api.openai.com/v1/chat/completions");
    /**
     * Sent as bearer token when not empty.
     */
    public static final String API_KEY = System.getProperty("aichat.key", "");
    public static final String MODEL = System.getProperty("aichat.model", "gpt-3.5-turbo");

    private AiChatConstants() {
    }
}
