/*
 * Maps AI_CHAT rows to chat entities. load copies the id and name before the base logic fills the
 * shared fields. store chooses INSERT or UPDATE by whether the id is null, writes the generated
 * key back on insert, then reloads system data. loadAll lists chats, restricted to the given
 * user's own chats when that user has an id.
 */
package net.norvoto.ws.aichat.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.user.User;

/**
 * Logic for ai chat.
 * 
 */
public class ChatEntityHandler<T extends Chat> extends EntityLogic<T> {

    private static final String INSERT_STATEMENT = "INSERT INTO AI_CHAT (NAME) VALUES (?)";
    private static final String UPDATE_STATEMENT = "UPDATE AI_CHAT SET NAME=? " + "WHERE AI_CHAT_ID=?";

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(final ResultSet pCursor, final T pChat) throws Exception {

        // Reading through getObject keeps a SQL NULL id as null rather than turning it into 0.
        pChat.id = (Integer) pCursor.getObject("AI_CHAT_ID");
        pChat.name = pCursor.getString("NAME");

        super.load(pCursor, pChat);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean store(final T pChat) {
        return Database.getInstance().updateWithRetry("Insert / Update ai chat.", () -> {
            // The null id picks both the statement text and whether generated keys are requested,
            // so the two choices always match.
            try (PreparedStatement stmt = Database.getInstance().prepareStatement(
                    pChat.id == null ? INSERT_STATEMENT : UPDATE_STATEMENT,
                    pChat.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
                final PreparedStatementExtension ext = new PreparedStatementExtension(stmt);
                // Parameter order must follow the statement: NAME first, then AI_CHAT_ID only for
                // the UPDATE form.
                ext.setString(pChat.name, true);
                if (pChat.id != null) {
                    ext.setInt(pChat.id);
                }

                stmt.executeUpdate();
                // If the driver returns no key row, the id stays null and system data is not
                // loaded below.
                if (pChat.id == null) {
                    try (ResultSet keys = stmt.getGeneratedKeys()) {
                        if (keys != null && keys.next()) {
                            pChat.id = keys.getInt(1);
                        }
                    }
                }

                stmt.close();

                // Load newly created system data.
                if (pChat.id != null) {
                    loadSystemData(pChat);
                }
            }

            return true;
        });
    }
    
    public static List<Chat> loadAll(final boolean pReverseSort, final User pUser) {
        // Without a user or user id, all chats are returned; with user 7 and reverse sort, the
        // clause becomes the creator field "=7 ORDER BY AI_CHAT_ID DESC", which is why that branch
        // needs the leading space.
        if(pUser == null || pUser.getId() == null) {
            return Database.getInstance().getEntityHandler().loadList(Chat.class,
                    pReverseSort ? "ORDER BY AI_CHAT_ID DESC" : null);
        } else {
            return Database.getInstance().getEntityHandler().loadList(Chat.class,
                    DatabaseSystemFields.SYSTEM_CREATOR + "=" + pUser.getId() +
                    (pReverseSort ? " ORDER BY AI_CHAT_ID DESC" : ""));
        }
    }

}
