/*
 * Database entity for one chat message, mapped to the AI_MESSAGE table through
 * MessageEntityHandler, linked to its chat by chatId and carrying a role and the text.
 */
package net.norvoto.ws.aichat.structure;

import javax.swing.Icon;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.database.MessageEntityHandler;
import net.norvoto.ws.aichat.user.IconUtils;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;

@Entity(tableName = "AI_MESSAGE", handler = MessageEntityHandler.class)
public class Message extends AbstractDatabaseObject<Message> {
    /**
     * Id of the owning Chat row; an Integer, not an int, so it can be null while no chat is set.
     */
    public Integer chatId;

    public MessageType type;

    public String text;

    public Message() {
        super("AI_MESSAGE");
    }

    protected Message(String tableName) {
        super(tableName);
    }

    public String getObjectName() {
        return AiChatBundle.getString("MESSAGE");
    }

    public Icon getObjectIcon(int size) {
        return IconUtils.getMessageIcon(size);
    }
}
