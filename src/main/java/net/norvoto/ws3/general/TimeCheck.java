/*
 * Warns, in client mode only, when the database server clock and the local clock differ by more
 * than one hour. The warning appears only while the "app.timeCheck" setting is true, and that key
 * is also given to TimeCheckDialog. A later check that finds the clocks within range sets the
 * setting back to true.
 */
package net.norvoto.ws3.general;

import java.sql.Timestamp;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

/**
 * <p>Time check class.</p>
 */
public class TimeCheck {
    /**
     * Max allowed time difference in ms.
     */
    private static final long MAXIMUM_TIME_DIFFERENCE = 1000 * 60 * 60; // one hour

    /**
     * Check time difference. If time is to different shows warning message.
     */
    public static void check() {
        try {
            if (Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
                Timestamp serverTime = Database.getInstance().getMultiEngine().getDatabaseTime();

                if (serverTime != null) {
                    // compare server with local
                    if (Math.abs(serverTime.getTime() - System.currentTimeMillis()) > MAXIMUM_TIME_DIFFERENCE) {
                        // For example, a server 90 minutes ahead gives 5,400,000 ms, above the
                        // 3,600,000 ms limit; Math.abs treats a server that is behind the same
                        // way.
                        if (Settings.getInstance().get("app.timeCheck", true)) {
                            TimeCheckDialog d = new TimeCheckDialog();
                            d.initialize();
                            SuperDialog sd = new SuperDialog(d);
                            sd.setCancelButtonVisible(false);
                            sd.showDialog();
                            d.deinitialize();
                        }
                    }
                    else {
                        Settings.getInstance().set("app.timeCheck", true);
                    }
                }
            }
        }
        catch (Exception e) {
            // Errors only log a warning and never reach the caller.
            Log.warning("Time difference check.", e);
        }
    }

    /**
     * Constructor.
     */
    private TimeCheck() {
    }

}
