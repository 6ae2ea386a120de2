/*
 * Maps CashGeneralSettings to and from the database settings; its one flag, acceptOnlyRounded, is
 * kept under a single key.
 */
package net.norvoto.ws3.cashregister.logic;

import net.norvoto.ws.database.Database;
import net.norvoto.ws3.cashregister.structure.CashGeneralSettings;

/**
 * Loads and stores the general cash register settings in the database settings.
 */
public class CashGeneralSettingsLogic {

    private static final String ACCEPT_ONLY_ROUNDED = "cashregister.acceptOnlyRounded";

    private CashGeneralSettingsLogic() {
    }

    public static CashGeneralSettings loadCashGeneralSettings() {
        CashGeneralSettings settings = new CashGeneralSettings();
        // The flag is false when the key has never been stored, e.g. on a new database.
        settings.acceptOnlyRounded = Database.getInstance().getSettings().get(ACCEPT_ONLY_ROUNDED, false);
        return settings;
    }

    public static void storeCashGeneralSettings(CashGeneralSettings settings) {
        // The returned object is rebuilt on every load, so changes to it reach the database only
        // through this call.
        Database.getInstance().getSettings().set(ACCEPT_ONLY_ROUNDED, settings.acceptOnlyRounded);
    }
}
