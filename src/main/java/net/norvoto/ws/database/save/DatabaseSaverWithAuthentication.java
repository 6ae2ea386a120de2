package net.norvoto.ws.database.save;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.User;

/**
 * Saver of the multi-user engine: the database starts with a login.
 */
public class DatabaseSaverWithAuthentication extends DatabaseSaver {

    @Override
    protected void start(User user) {
        Database.getInstance().startWithAuthentication(user);
    }
}
