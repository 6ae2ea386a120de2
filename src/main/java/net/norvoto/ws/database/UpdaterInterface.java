package net.norvoto.ws.database;

/**
 * Application updater used when the database is newer than the application.
 */
public interface UpdaterInterface {

    /**
     * Updates the application.
     *
     * @return true if an update was installed.
     */
    boolean update();

    /**
     * Looks for updates and offers them to the user.
     */
    void checkForNewUpdates();
}
