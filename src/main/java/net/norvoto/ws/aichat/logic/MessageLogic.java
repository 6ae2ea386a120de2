package net.norvoto.ws.aichat.logic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.aichat.database.MessageEntityHandler;
import net.norvoto.ws.aichat.database.MessageTable;
import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.database.Database;

/**
 * Message operations.
 */
public class MessageLogic {

    private MessageLogic() {
    }

    /**
     * Messages of the chat in the order they were stored. A chat that is null or unstored has
     * none.
     */
    public static List<Message> loadAll(Chat chat) {
        if (chat == null || chat.id == null) {
            return new ArrayList<>();
        }
        List<Message> messages = MessageEntityHandler.loadAllForChatId(chat.id);
        messages.sort(Comparator.comparing(m -> m.id));
        return messages;
    }

    /**
     * The text is cut to the column length.
     */
    public static boolean store(Message message) {
        message.text = StringUtils.maximizeString(message.text, MessageTable.TEXT_LENGTH, true);
        return Database.getInstance().getEntityHandler().store(message);
    }

    public static boolean delete(Message message) {
        return Database.getInstance().getEntityHandler().delete(message);
    }
}
