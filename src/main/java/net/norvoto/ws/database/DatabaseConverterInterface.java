package net.norvoto.ws.database;

import net.norvoto.ws.database.user.User;

/**
 * Converts a database opened from a file to the current application.
 */
public interface DatabaseConverterInterface {

    /**
     * @param path Database directory.
     * @param loginUser User to log in with; receives the user that succeeded.
     * @return The path of the converted database, or null on failure.
     */
    String convertDatabase(String path, User loginUser);
}
