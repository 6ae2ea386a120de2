package net.norvoto.ws.aichat.database;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;

/**
 * Message table definition.
 * 
 */
public class MessageTable extends Table {

    public static final String NAME = "AI_MESSAGE";
    /**
     * Sizes the TEXT column as VARCHAR in initialize.
     */
    public static final int TEXT_LENGTH = 10000;

    /**
     * Creates the table definition.
     * 
     * @param pName The internal name of the table.
     * @param pSql Additional field definitions.
     * @param pDescription The public name of the table.
     */
    public MessageTable(final String pName, final String pSql, final String pDescription) {
        super(pName, pSql, pDescription);
    }

    /**
     * Creates the table definition.
     */
    public MessageTable() {
        super(MessageTable.NAME, null, AiChatBundle.getString("MESSAGE"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {
        // The id is always generated, so inserts never bind it and read it back as a generated
        // key.
        addField(new Field("AI_MESSAGE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
        // Nullable and with no constraint here; messages belong to a chat only through this value.
        addField(new Field("CHAT_ID", "INTEGER"));
        addField(new Field("TYPE", "SMALLINT", "NOT NULL"));
        addField(new Field("TEXT", "VARCHAR(" + TEXT_LENGTH + ")", "NOT NULL"));
    }

}
