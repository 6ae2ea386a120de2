package net.norvoto.ws.database.space;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks the free disk space now and then while the database runs.
 */
public class SpaceCheckHandler {

    /**
     * 30 minutes between checks.
     */
    private static final long CHECK_PERIOD = 1000L * 60 * 30;

    private Timer timer;

    /**
     * @param forceDialog Show the warning even if it was shown before.
     */
    public void check(boolean forceDialog) {
        SpaceCheck.check(forceDialog);
    }

    public synchronized void start() {
        stop();
        timer = new Timer("Space check", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check(false);
            }
        }, CHECK_PERIOD, CHECK_PERIOD);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
