package net.norvoto.ws.access;

import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.StartStop;

/**
 * Handles the access management on instance client.
 */
public class ClientAccessHandler extends AccessHandler {

    /**
     * Stops the application when access is refused or the waiting dialog is cancelled.
     */
    private final StartStop appHandler;
    /**
     * Created lazily on the first log and reused, so every later log stores the same Access
     * instance.
     */
    private Access access;

    /**
     * Creates a new instance of access manager.
     *
     * @param appHandler handler used to stop the application.
     */
    public ClientAccessHandler(StartStop appHandler) {
        this.appHandler = appHandler;
    }

    /**
     * Start the client access handler.
     */
    @Override
    public void start() {
        try {
            // Without a handler the application cannot be stopped, so no check or logging is
            // started.
            if (appHandler == null) {
                return;
            }

            // Any running logger task is stopped before access is checked again.
            stopExecutor();

            boolean hasAccess = hasAccess();

            if (!hasAccess) {
                final AccessWaitingDialog waitingDialog = new AccessWaitingDialog();
                waitingDialog.showDialog();

                // Cancelling stops the application, but the dialog result is still read; if it
                // grants no access, the limit message is shown and stop is called again.
                if (waitingDialog.isCancelled()) {
                    appHandler.stop();
                }

                hasAccess = waitingDialog.hasAccess();
            }

            if (hasAccess) {
                // Stores the same access entry again every 30000 ms (30 s).
                startExecutor(new AccessLoggerTask(), 30000L);
            } else {
                Io.showInfoMessage(AccessBundle.getString("ACCESS_LIMIT_REACHED"), AccessBundle.getString("ACCESS_LIMIT_REACHED_DETAILS"));
                appHandler.stop();
            }
        } catch (Exception e) {
            Log.error("Start client access manager.", e);
        }
    }

    private class AccessLoggerTask implements Runnable {

        @Override
        public void run() {
            logAccess();

            if (Info.getInstance().isDebug()) {
                printAccessList();
            }
        }

    }

    /**
     * Stop the access handler.
     */
    @Override
    public void stop() {
        try {
            stopExecutor();
        } catch (Exception e) {
            Log.error("Stop client access manager.", e);
        } finally {
            // Runs in finally so the database entry is removed even when stopping the executor
            // throws.
            closeAccess();
        }
    }

    /**
     * Checks if client has access.
     *
     * @return returns true in case the client is allowed to access the application.
     */
    public static boolean hasAccess() {
        // Reloaded first so the activation flag and the user limit read below are current.
        Configuration.getInstance().load();
        AccessEntityHandler.clearAccessList();

        // An application that is not activated has no client limit.
        if (!Configuration.getInstance().isApplicationActivated()) {
            return true;
        }

        int allowedClients = getMaxClientNumber();
        int connectedClients = AccessEntityHandler.getAccessCount();

        Log.info("Access: allowed = " + allowedClients + ", connected = " + connectedClients);

        // Strict comparison: with 4 allowed, a fifth client finding 4 connected is refused.
        return (connectedClients < allowedClients);
    }

    /**
     * Log an access instance to the database.
     */
    public void logAccess() {
        if (access == null) {
            createAccess();
        }

        Database.getInstance().getEntityHandler().store(access);
    }

    private void createAccess() {
        access = new Access();
        access.computer = Info.getInstance().getHostName();
        access.ip = Info.getInstance().getIpAddress();
        access.instanceId = Info.getInstance().getInstanceId();
        // The user stays null when authentication is disabled.
        access.user = DatabaseConfiguration.isAuthenticationEnabled() ? Database.getInstance().getUserHandler().getUser().getPublicName() : null;
    }

    /**
     * Close the access instance at the database.
     */
    public void closeAccess() {
        if (access != null) {
            new AccessEntityHandler().delete(access);
            access = null;
        }
    }

    /**
     * Returns the maximum number of clients allowed to run the application.
     *
     * @return maximum number of clients.
     */
    public static int getMaxClientNumber() {
        // A "users" value of 5 gives 4; a missing entry gives -1, so no connected count passes the
        // check in hasAccess.
        return Configuration.getInstance().get("users", 0) - 1;
    }

}
