package net.norvoto.ws.system;

import net.norvoto.ws.database.Database;

/**
 * General settings: the window title addition of this machine and the dateline city of the
 * printouts, which is shared through the database.
 */
public final class GeneralSettings {

    static final String CUSTOM_TITLE_KEY = "general.customTitle";
    static final String DATELINE_CITY_KEY = "general.datelineCity";

    private GeneralSettings() {
    }

    public static String getCustomTitle() {
        return Settings.getInstance().get(CUSTOM_TITLE_KEY, "");
    }

    public static String getDatelineCity() {
        return Database.getInstance().getSettings().get(DATELINE_CITY_KEY, "");
    }
}
