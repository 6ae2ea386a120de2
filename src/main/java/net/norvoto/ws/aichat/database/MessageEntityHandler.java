/*
 * Maps AI_MESSAGE rows to message entities and offers static queries over them. load reads id,
 * chat id, type code and text, then lets the base logic fill the shared fields. store inserts or
 * updates by whether the id is null, captures the generated key, then reloads system data. The
 * static helpers list a chat's messages, optionally restricted to one creator, delete a chat's
 * messages, and count recent messages. All database work goes through the shared Database
 * instance, with reads and writes wrapped in its retry helpers.
 */
package net.norvoto.ws.aichat.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.aichat.structure.MessageType;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.user.User;

/**
 * Logic for ai chat messages.
 * 
 */
public class MessageEntityHandler<T extends Message> extends EntityLogic<T> {

    private static final String INSERT_STATEMENT = "INSERT INTO AI_MESSAGE (CHAT_ID,TYPE,TEXT ) VALUES (?,?,?)";
    private static final String UPDATE_STATEMENT = "UPDATE AI_MESSAGE SET CHAT_ID=?,TYPE=?,TEXT=? " +
            "WHERE AI_MESSAGE_ID=?";

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(final ResultSet pCursor, final T pMessage) throws Exception {

        // getObject keeps NULL ids as null. The stored SMALLINT type code is turned back into a
        // MessageType through valueOf.
        pMessage.id = (Integer) pCursor.getObject("AI_MESSAGE_ID");
        pMessage.chatId = (Integer) pCursor.getObject("CHAT_ID");
        pMessage.type = MessageType.valueOf(pCursor.getShort("TYPE"));
        pMessage.text = pCursor.getString("TEXT");


        super.load(pCursor, pMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean store(final T pMessage) {
        return Database.getInstance().updateWithRetry("Insert / Update ai message.", () -> {
            try (PreparedStatement stmt = Database.getInstance().prepareStatement(
                    pMessage.id == null ? INSERT_STATEMENT : UPDATE_STATEMENT,
                    pMessage.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
                final PreparedStatementExtension ext = new PreparedStatementExtension(stmt);
                // Parameters follow the statement order: CHAT_ID, TYPE, TEXT, then AI_MESSAGE_ID
                // only for UPDATE. The type must be set, because its id is read here.
                ext.setInt(pMessage.chatId);
                ext.setShort(pMessage.type.id);
                ext.setString(pMessage.text, true);
                if (pMessage.id != null) {
                    ext.setInt(pMessage.id);
                }

                stmt.executeUpdate();
                // On insert the first generated key becomes the id; without a key row the id stays
                // null and no system data is loaded.
                if (pMessage.id == null) {
                    try (ResultSet keys = stmt.getGeneratedKeys()) {
                        if (keys != null && keys.next()) {
                            pMessage.id = keys.getInt(1);
                        }
                    }
                }

                stmt.close();

                // Load newly created system data.
                if (pMessage.id != null) {
                    loadSystemData(pMessage);
                }
            }

            return true;
        });
    }
    
    /**
     * Each row is loaded into a fresh Message by the shared entity handler, so system fields are
     * filled as for any other entity.
     */
    public static List<Message> loadAllForChatId(final int pChatId) {
        List<Message> messages = Database.getInstance().queryWithRetry("Load all messages for chat id.", () -> {
            List<Message> coll = new ArrayList<>();
            try (Statement stmt = Database.getInstance().createStatement()) {
                try (ResultSet rs = stmt.executeQuery("SELECT * FROM " + MessageTable.NAME + " WHERE CHAT_ID=" + pChatId)) {
                    while (rs.next()) {
                        Message m = new Message();
                        Database.getInstance().getEntityHandler().load(rs, m);

                        coll.add(m);
                    }
                }
            }

            return coll;
        });

        // A null result from queryWithRetry becomes an empty list, so callers never receive null.
        return messages == null ? new ArrayList<>() : messages;
    }
    
    public static List<Message> loadAllForChatId(final int pChatId, User pUser) {
        List<Message> messages = Database.getInstance().queryWithRetry("Load all messages for chat id and user.", () -> {
            String query;
            // As in ChatEntityHandler.loadAll, a missing user or user id drops the creator filter
            // and returns every message of the chat.
            if(pUser == null || pUser.getId() == null) {
                query = "SELECT * FROM " + MessageTable.NAME + " WHERE CHAT_ID=" + pChatId;
            } else {
                query = "SELECT * FROM " + MessageTable.NAME + " WHERE CHAT_ID=" + pChatId + " AND " +
                        DatabaseSystemFields.SYSTEM_CREATOR + "=" + pUser.getId();
            }
            List<Message> coll = new ArrayList<>();
            try (Statement stmt = Database.getInstance().createStatement()) {
                try (ResultSet rs = stmt.executeQuery(query)) {
                    while (rs.next()) {
                        Message m = new Message();
                        Database.getInstance().getEntityHandler().load(rs, m);

                        coll.add(m);
                    }
                }
            }

            return coll;
        });

        return messages == null ? new ArrayList<>() : messages;
    }
    
    /**
     * Returns the executor's success flag; a chat with no messages is still handled by the same
     * statement.
     */
    public static boolean deleteAllForChatId(final int pChatId) {
        return Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + MessageTable.NAME +
                " WHERE CHAT_ID=" + pChatId);
    }

    /**
     * Returns the number of messages in the last given milliseconds.
     * 
     * @param pMillisAgo The milliseconds in the past.
     * 
     * @return The number of messages.
     */
    public static int getNewMessageCount(final long pMillisAgo) {
        // The cutoff is fixed once before the retry wrapper, so every retry counts against the
        // same instant; for example, 60000 counts messages created after one minute before the
        // call.
        Timestamp t = new Timestamp(System.currentTimeMillis() - pMillisAgo);
        Integer res = Database.getInstance().queryWithRetry("Get new message count.", () -> {
            try (Statement stmt = Database.getInstance().createStatement();
                    ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM " + MessageTable.NAME + " WHERE SYSTEM_CREATION_TIME" +
                            ">(TIMESTAMP('" + t + "'))")) {
                // COUNT(*) yields one row, so the loop returns on its first pass. A missing row or
                // a null result falls back to 0 below.
                while (rs.next()) {
                    return rs.getInt(1);
                }

                return null;
            }
        });

        return res != null ? res : 0;
    }

}
