package net.norvoto.ws.database;

import net.norvoto.ws.database.client.ClientSettings;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.system.Info;

/**
 * Builds the database name the engine connects to (the part after "jdbc:derby:"). Embedded and
 * server mode use the local database directory; client mode addresses the same relative name on
 * the server, e.g. "//server:1527/database/DB".
 */
public class DatabaseName {

    private final String name;

    /**
     * @param forcedName Name used instead of the default one, or null.
     */
    public DatabaseName(DatabaseMode mode, ClientSettings clientSettings, String forcedName) {
        if (mode == DatabaseMode.CLIENT_MODE) {
            name = "//" + clientSettings.getName() + ":" + clientSettings.getPort() + "/"
                    + (forcedName != null ? forcedName : DatabaseConfiguration.DEFAULT_DATABASE_DIRECTORY + "/" + DatabaseConfiguration.DEFAULT_DATABASE_NAME);
        } else {
            name = forcedName != null ? forcedName : getDefaultLocalDatabaseDirectoryName();
        }
    }

    /**
     * Directory of the local database under the application path.
     */
    public static String getDefaultLocalDatabaseDirectoryName() {
        return Info.getInstance().getPath() + "/" + DatabaseConfiguration.DEFAULT_DATABASE_DIRECTORY + "/" + DatabaseConfiguration.DEFAULT_DATABASE_NAME;
    }

    @Override
    public String toString() {
        return name;
    }
}
