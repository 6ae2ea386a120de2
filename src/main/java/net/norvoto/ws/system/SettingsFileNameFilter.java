/*
 * Filters a directory listing down to names that start with the settings base and an underscore
 * and end with the settings extension.
 */
package net.norvoto.ws.system;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the per-locale settings files, e.g. "Settings_en-US.properties".
 */
public class SettingsFileNameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        // A name with no underscore right after the base is rejected.
        return name.startsWith(Settings.SETTINGS_FILE_BASE + "_") && name.endsWith("." + Settings.SETTINGS_FILE_EXTENSION);
    }
}
