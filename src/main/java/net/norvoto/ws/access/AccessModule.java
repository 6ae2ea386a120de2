/*
 * Module that picks an access handler by database mode when it starts: ServerAccessHandler in
 * server mode, ClientAccessHandler given the staticStart handler in client mode, and none
 * otherwise. doBeforeStart registers the ACCESS table structure. The static block installs a
 * DatabaseSource as the configuration source when the class loads.
 */
package net.norvoto.ws.access;

import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.system.StartStop;

public class AccessModule extends ModuleAdapter {

    public static final String KEY = "access";

    private static StartStop appHandler;
    private StartStop accessHandler;

    static {
        Configuration.setSource(new DatabaseSource());
    }

    /**
     * Must run before start in client mode, because the client handler receives appHandler when it
     * is constructed; if it has not run, that handler gets null.
     */
    public static void staticStart(StartStop appHandler) {
        AccessModule.appHandler = appHandler;
    }

    public AccessModule() {
        setKey(KEY);
        setPublic(false);
        setPrivilegeNeeded(false);
    }

    public void doBeforeStart() {
        Database.getInstance().registerDataStructure(AccessDataStructure.class);
    }

    @Override
    public void start() {
        // Stopping any previous handler first keeps a second start from leaving two handlers
        // running.
        stopHandler();
        if (Database.getInstance().getMode() == DatabaseMode.SERVER_MODE) {
            accessHandler = new ServerAccessHandler();
        } else if (Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
            accessHandler = new ClientAccessHandler(appHandler);
        }
        if (accessHandler != null) {
            accessHandler.start();
        }
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        stopHandler();
    }

    private void stopHandler() {
        if (accessHandler != null) {
            accessHandler.stop();
            accessHandler = null;
        }
    }
}
