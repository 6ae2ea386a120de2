/*
 * Periodically checks that the local server still accepts connections and restarts it after a long
 * outage. start schedules WatchTask on a fresh Timer at once and then every 11 minutes, cancelling
 * any earlier timer, and stop cancels it. lastConnectedTime is reset whenever a check is skipped
 * or succeeds, so only an unbroken run of failed checks counts toward the 23-minute limit.
 */
package net.norvoto.ws.database.server;

import java.util.Timer;
import java.util.TimerTask;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Log;

/**
 * Server watchdog periodically checks connection for database server.
 */
public class ServerWatchdog {

    private static final long CHECK_PERIOD = 60 * 1000 * 11;
    private static final long MAX_DISCONNECT_DURATION = 60 * 1000 * 23;

    private final ServerInterface server;
    private Timer timer;
    private long lastConnectedTime = 0;

    public ServerWatchdog(ServerInterface server) {
        this.server = server;
    }

    public void start() {
        if(server == null) {
            Log.error("Server object is null in server watchdog.");
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new WatchTask(), 0, CHECK_PERIOD);
    }

    public void stop() {
        if(server == null) {
            Log.error("Server object is null in server watchdog.");
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class WatchTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (!server.isRunning() || Database.getInstance().isBusy() ||
                    Database.getInstance().isSystemMode()) {
                    // Skipped checks count as connected, so a period when the server is busy or
                    // stopped does not add up to a restart.
                    lastConnectedTime = System.currentTimeMillis();
                    return;
                }
                boolean connectionOk = Database.getInstance().getMultiEngine().checkConnection(
                        "localhost", server.getPort());
                if (connectionOk) {
                    lastConnectedTime = System.currentTimeMillis();
                    return;
                }
                // With an 11-minute period, failures 11 and 22 minutes after the last success stay
                // under 23 minutes, and the third, at 33, triggers shutdown and start; since
                // lastConnectedTime starts at 0, a failure on the very first run already exceeds
                // the limit.
                if ((System.currentTimeMillis() - lastConnectedTime) > MAX_DISCONNECT_DURATION) {
                    Log.error("Error with database server: no local connection for more than 10 minutes.");
                    server.shutdown(Database.getInstance().getUserHandler().getUser());
                    server.start();
                    lastConnectedTime = System.currentTimeMillis();
                }
            } catch (Exception ex) {
                Log.error("Error during server watch.", ex); // NOI18N   
            }
        }
    }
}
