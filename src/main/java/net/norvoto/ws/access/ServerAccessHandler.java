package net.norvoto.ws.access;

/**
 * Handles the access management on instance server.
 *
 */
public class ServerAccessHandler extends AccessHandler {

    /**
     * Start the server access handler.
     */
    @Override
    public void start() {
        // The access list is emptied on both start and stop, so no entries outlive a server run.
        AccessEntityHandler.emptyAccessList();
    }

    /**
     * Stop the access handler.
     */
    @Override
    public void stop() {
        AccessEntityHandler.emptyAccessList();
    }

}
