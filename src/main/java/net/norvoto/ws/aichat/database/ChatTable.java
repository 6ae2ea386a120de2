package net.norvoto.ws.aichat.database;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;

/**
 * Chat table definition.
 */
public class ChatTable extends Table {

    public static final String NAME = "AI_CHAT";
    /**
     * Sizes the NAME column.
     */
    public static final int NAME_LENGTH = 256;

    public ChatTable() {
        super(NAME, null, AiChatBundle.getString("CHAT"));
    }

    @Override
    public void initialize() {
        addField(new Field("AI_CHAT_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
        addField(new Field("NAME", "VARCHAR(" + NAME_LENGTH + ")", "NOT NULL"));
    }
}
