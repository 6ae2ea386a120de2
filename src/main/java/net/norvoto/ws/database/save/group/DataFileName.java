package net.norvoto.ws.database.save.group;

import net.norvoto.ws.system.SettingsFileNameFilter;

/**
 * Tells the kind of a data file by its name.
 */
public final class DataFileName {

    private DataFileName() {
    }

    public static boolean isDataGroupFileName(String fileName) {
        return fileName.toLowerCase().endsWith("." + DataGroupConfiguration.EXTENSION);
    }

    /**
     * A zipped database.
     */
    public static boolean isDatabaseFileName(String fileName) {
        return fileName.toLowerCase().endsWith(".zip");
    }

    public static boolean isSettingsFileName(String fileName) {
        return new SettingsFileNameFilter().accept(null, fileName);
    }
}
