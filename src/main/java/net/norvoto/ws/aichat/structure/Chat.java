/*
 * Database entity for one chat, mapped to the AI_CHAT table through ChatEntityHandler, holding a
 * display name and supplying a localized object label and a chat icon.
 */
package net.norvoto.ws.aichat.structure;

import javax.swing.Icon;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.database.ChatEntityHandler;
import net.norvoto.ws.aichat.user.IconUtils;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;

@Entity(tableName = "AI_CHAT", handler = ChatEntityHandler.class)
public class Chat extends AbstractDatabaseObject<Chat> {
    public String name;

    public Chat() {
        super("AI_CHAT");
    }

    protected Chat(String tableName) {
        super(tableName);
    }

    public String getObjectName() {
        return AiChatBundle.getString("CHAT");
    }

    public Icon getObjectIcon(int size) {
        return IconUtils.getChatIcon(size);
    }

    @Override
    public void clear() {
        id = null;
        name = null;

        super.clear();
    }

    @Override
    public String toString() {
        return name;
    }
}
