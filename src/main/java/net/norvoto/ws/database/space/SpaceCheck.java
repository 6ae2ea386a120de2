package net.norvoto.ws.database.space;

import java.io.File;
import java.text.MessageFormat;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

/**
 * Classifies the free space on the installation partition as NORMAL, WARNING or ERROR. On ERROR it
 * stores settings, stops the database and exits the process.
 */
class SpaceCheck {

    private static final String SPACE_KEY = "database.freeSpace";

    /**
     * 1024^3 = 1073741824 still fits in an int. A 2GB value written the same way would overflow.
     */
    private static final int WARNING_SPACE_LEVEL = 1024 * 1024 * 1024; // 1GB
    private static final int WARNING_DB_SPACE_FACTOR = 10;
    private static final int ERROR_SPACE_LEVEL = 512 * 1024 * 1024; // 512MB
    private static final int ERROR_DB_SPACE_FACTOR = 5;

    /**
     * Result of the previous check. It is null until the first check, and once it is ERROR every
     * later check returns immediately.
     */
    private static STATE lastState;

    private static STATE state;

    public enum STATE {
        NORMAL, WARNING, ERROR
    }

    /**
     * Size shown in the message, recomputed on each check as max(1GB, 10 x database size). For
     * example, a 300MB database gives 3000MB.
     */
    private static long minimalSpaceLevel = WARNING_SPACE_LEVEL;

    public synchronized static void check(boolean forceDialog) {
        // client mode does not need to check space
        if (Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
            return;
        }
        // if state is error, we don't need to check this
        if (lastState == STATE.ERROR) {
            return;
        }
        // copy state for lastState and left current state as is
        lastState = state;
        // reset current state before space checking
        state = STATE.NORMAL;

        // do the check
        modeSpecificCheck();

        // now just react to result
        switch (state) {
            case WARNING:
                // The warning dialog appears only on the first check or when forced. Later
                // warnings are only logged.
                if (lastState == null || forceDialog) {
                    showSpaceMessage();
                }
                break;
            case ERROR:
                // settings are saved before shutting down
                Settings.getInstance().store();
                // database has to be shut down properly
                Database.getInstance().stop();
                // be sure the user will see error message
                showSpaceMessage();
                // exit application forcibly
                System.exit(0);
                break;
        }
    }

    private static void modeSpecificCheck() {
        // nothing to do in client mode, see general method above
        if (Database.getInstance().getMode() != DatabaseMode.CLIENT_MODE) {
            setSpaceLevel();
        }
    }

    private static void setSpaceLevel() {
        File installDir = new File(Info.getInstance().getPath());
        // free space of the partition holding the installation directory
        long freeSpace = installDir.getFreeSpace();
        // the required space also depends on the size of the database itself
        long databaseSize = Database.getInstance().getDatabaseSize();
        // we have 2 space levels: warning and error
        minimalSpaceLevel = Math.max(WARNING_SPACE_LEVEL, databaseSize * WARNING_DB_SPACE_FACTOR);
        // error comes first because that's a really critical state
        if (freeSpace < ERROR_SPACE_LEVEL) {
            state = STATE.ERROR;
            Log.error("There is no enough space: " + freeSpace);
        }
        // now the first warning
        else if (freeSpace < WARNING_SPACE_LEVEL) {
            state = STATE.WARNING;
            Log.warning("There is no enough space: " + freeSpace);
        }
        // next error dedicated for databases
        else if (freeSpace < databaseSize * ERROR_DB_SPACE_FACTOR) {
            state = STATE.ERROR;
            Log.error("There is no enough space: " + freeSpace);
        }
        // there is a last warning dedicated for databases
        else if (freeSpace < databaseSize * WARNING_DB_SPACE_FACTOR) {
            state = STATE.WARNING;
            Log.warning("There is no enough space: " + freeSpace);
        }
    }

    private static void showSpaceMessage() {
        if (state == STATE.WARNING) {
            Io.showWarningMessage(DatabaseBundle.getString("SPACECHECK_TITLE"), MessageFormat.format(DatabaseBundle.getString("SPACECHECK_WARNING"), FileUtils.sizeToString(minimalSpaceLevel)));
        } else {
            Io.showErrorMessage(DatabaseBundle.getString("SPACECHECK_TITLE"), MessageFormat.format(DatabaseBundle.getString("SPACECHECK_WARNING"), FileUtils.sizeToString(minimalSpaceLevel)));
        }
    }

}
