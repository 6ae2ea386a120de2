/*
 * Builds ascending and descending indexes on the chat name and on the message table's chat id
 * through the shared query executor. AiChatDataStructure calls create after a repair.
 */
package net.norvoto.ws.aichat.database;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.query.DatabaseQueryExecutor;

/**
 * Indices for the ai chat and message tables.
 * 
 */
public class ChatIndices {

    /**
     * The private constructor prevents instances; create is static.
     */
    private ChatIndices() {
    }

    /**
     * Create indices.
     */
    public static void create() {
        // Create indices.
        DatabaseQueryExecutor executor = Database.getInstance().getQueryExecutor();
        executor.executeUpdate("CREATE INDEX AI_CHAT_NAME_INDEX ON AI_CHAT (NAME)");
        executor.executeUpdate("CREATE INDEX AI_CHAT_NAME_INDEX_DESC ON AI_CHAT (NAME DESC)");
        executor.executeUpdate("CREATE INDEX AI_MESSAGE_CHAT_ID_INDEX ON " + MessageTable.NAME + " (CHAT_ID)");
        executor.executeUpdate("CREATE INDEX AI_MESSAGE_CHAT_ID_INDEX_DESC ON " + MessageTable.NAME + " (CHAT_ID DESC)");
    }

}
