package net.norvoto.ws.database;

import java.io.File;
import java.io.IOException;

import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * Marks on disk that the local database is running, so a start after a crash (the mark is still
 * there) can repair what an unclean stop may have left behind.
 */
public class DatabasePersistentState {

    private final File file = new File(Info.getInstance().getSettingsPath() + "Database.running");

    public boolean isRunning() {
        return file.exists();
    }

    public void setRunning() {
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.error("Set database running state.", e);
        }
    }

    public void setStopped() {
        if (file.exists() && !file.delete()) {
            Log.error("Clear database running state.");
        }
    }
}
