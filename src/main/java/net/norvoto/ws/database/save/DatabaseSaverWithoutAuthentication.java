/*
 * Starts the database singleton without a login when the saver starts it again; the user argument
 * is ignored.
 */
package net.norvoto.ws.database.save;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.User;

/**
 * Saver of the single-user engine.
 */
public class DatabaseSaverWithoutAuthentication extends DatabaseSaver {

    @Override
    protected void start(User user) {
        Database.getInstance().startWithoutAuthentication();
    }
}
