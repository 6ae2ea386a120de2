package net.norvoto.ws.aichat.logic;

import java.util.List;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.aichat.database.ChatEntityHandler;
import net.norvoto.ws.aichat.database.ChatTable;
import net.norvoto.ws.aichat.database.MessageEntityHandler;
import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;

/**
 * Chat operations. With authentication on, users see their own chats only.
 */
public class ChatLogic {

    private ChatLogic() {
    }

    public static List<Chat> loadAllChats(boolean reverseSort) {
        return ChatEntityHandler.loadAll(reverseSort,
                DatabaseConfiguration.isAuthenticationEnabled() ? Database.getInstance().getUserHandler().getUser() : null);
    }

    /**
     * Stores a new chat with an empty name. Null when it could not be stored.
     */
    public static Chat create() {
        Chat chat = new Chat();
        chat.name = "";
        return Database.getInstance().getEntityHandler().store(chat) ? chat : null;
    }

    /**
     * The name is cut to the column length.
     */
    public static boolean update(Chat chat) {
        chat.name = StringUtils.maximizeString(chat.name, ChatTable.NAME_LENGTH, true);
        return Database.getInstance().getEntityHandler().store(chat);
    }

    /**
     * Deletes the chat with all its messages.
     */
    public static boolean delete(Chat chat) {
        if (chat.id == null) {
            return false;
        }
        MessageEntityHandler.deleteAllForChatId(chat.id);
        return Database.getInstance().getEntityHandler().delete(chat);
    }
}
