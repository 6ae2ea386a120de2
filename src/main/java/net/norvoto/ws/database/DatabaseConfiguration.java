/*
 * Keeps global, mutable database settings in static fields with defaults: the on-disk database
 * directory and name, an archive path under the application path, and switches for in-memory
 * creation, authentication, archiving, silent mode, SSL and a connection timeout. Values are read
 * and written through static accessors, so a change is seen by every later reader in the process.
 */
package net.norvoto.ws.database;

import net.norvoto.ws.system.Info;

public class DatabaseConfiguration {

    public static final String DEFAULT_DATABASE_DIRECTORY = "database";
    public static final String DEFAULT_DATABASE_NAME = "DB";
    public static final String DEFAULT_ARCHIVE_DIRECTORY = "archive";
    /**
     * Computed once when the class loads, so it reflects Info's path at that moment; a path of
     * /opt/app gives /opt/app/archive.
     */
    public static final String ARCHIVE_DIR_PATH = Info.getInstance().getPath() + "/" + DatabaseConfiguration.DEFAULT_ARCHIVE_DIRECTORY;

    private static boolean createDatabaseInMemoryEnabled = false;
    private static boolean authenticationEnabled = true;
    private static boolean archiveEnabled = true;
    private static boolean silentMode = false;
    private static boolean sslEnabled = true;

    private static int connectionTimeout = 5000;

    public static boolean isCreateDatabaseInMemoryEnabled() {
        return createDatabaseInMemoryEnabled;
    }

    public static void setCreateDatabaseInMemoryEnabled(boolean createDatabaseInMemoryEnabled) {
        DatabaseConfiguration.createDatabaseInMemoryEnabled = createDatabaseInMemoryEnabled;
    }

    public static boolean isAuthenticationEnabled() {
        return authenticationEnabled;
    }

    public static void setAuthenticationEnabled(boolean authenticationEnabled) {
        DatabaseConfiguration.authenticationEnabled = authenticationEnabled;
    }

    public static boolean isArchiveEnabled() {
        return archiveEnabled;
    }

    public static void setArchiveEnabled(boolean archiveEnabled) {
        DatabaseConfiguration.archiveEnabled = archiveEnabled;
    }

    public static boolean isSilentMode() {
        return silentMode;
    }

    public static void setSilentMode(boolean silentMode) {
        DatabaseConfiguration.silentMode = silentMode;
    }

    public static boolean isSslEnabled() {
        return sslEnabled;
    }

    public static void setFusionEnabled(boolean fusionEnabled) {
        DatabaseConfiguration.sslEnabled = fusionEnabled;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * No range check is made; zero or negative values are stored as given.
     */
    public static void setConnectionTimeout(int connectionTimeout) {
        DatabaseConfiguration.connectionTimeout = connectionTimeout;
    }

}
