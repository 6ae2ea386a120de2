package net.norvoto.ws.aichat.logic;

import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.aichat.structure.MessageType;

/**
 * Builds the messages of a chat.
 */
public class AiChatUtils {

    private AiChatUtils() {
    }

    public static Message createRequestMessage(Chat chat, String text) {
        return createMessage(chat, MessageType.USER, text);
    }

    public static Message createAnswerMessage(Chat chat, String text) {
        return createMessage(chat, MessageType.ASSISTANT, text);
    }

    /**
     * A null chat leaves the message without chat id.
     */
    private static Message createMessage(Chat chat, MessageType type, String text) {
        Message message = new Message();
        message.chatId = chat == null ? null : chat.id;
        message.type = type;
        message.text = text;
        return message;
    }
}
