/*
 * Holds the process-wide database manager and the application start/stop handle as static state.
 * staticStart must run before getInstance returns anything other than null, and setInstance can
 * swap in any other DatabaseManagerInterface. Loading the class registers the database info band
 * with VerticalSidePane.
 */
package net.norvoto.ws.database;

import net.norvoto.ws.database.object.DatabaseObjectInfoBand;
import net.norvoto.ws.swings.VerticalSidePane;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.StartStop;

public class Database {

    private Database() {
    }

    private static DatabaseManagerInterface database;
    private static StartStop application;

    static {
        VerticalSidePane.setInfoBand(DatabaseObjectInfoBand.class);
    }

    public static void staticStart(StartStop application) {
        Database.application = application;
        database = new DatabaseManager();
    }

    public static DatabaseManagerInterface getInstance() {
        return database;
    }

    public static void setInstance(DatabaseManagerInterface database) {
        Database.database = database;
    }

    public static void stopApplication() {
        // Without a prior staticStart there is no handle to stop, so the call only logs an error.
        if (Database.application == null) {
            Log.error("Application is not set.");
            return;
        }

        Database.application.stop();
    }
}
