/*
 * Maps OnlineInvoiceSettings to four keys of the database-wide settings. get reads them with "" as
 * the default, and set writes them back. Both wrap any failure in a ClientErrorException carrying
 * a localized message and the original message. offlineCheck validates a settings object without
 * touching the database or the network.
 */
package net.norvoto.ws.nav.onlineinvoice.logic;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.settings.DatabaseSettings;
import net.norvoto.ws.nav.NavBundle;
import net.norvoto.ws.nav.onlineinvoice.exception.ClientErrorException;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceSettings;

/**
 * Reads and writes the technical user data in the database settings, so every workstation of the
 * database uses the same registration.
 */
public class OnlineInvoiceSettingsLogic {

    /**
     * get and set share these keys, so renaming one leaves the stored value unreadable.
     */
    private static final String LOGIN = "onlineinvoice.login";
    private static final String PASSWORD = "onlineinvoice.password";
    private static final String SIGNING_KEY = "onlineinvoice.signingKey";
    private static final String EXCHANGE_KEY = "onlineinvoice.exchangeKey";

    private OnlineInvoiceSettingsLogic() {
    }

    public static OnlineInvoiceSettings get() throws ClientErrorException {
        try {
            DatabaseSettings s = Database.getInstance().getSettings();
            OnlineInvoiceSettings settings = new OnlineInvoiceSettings();
            settings.login = s.get(LOGIN, "");
            // The password is stored as a string; a missing value gives an empty array, not null.
            settings.password = s.get(PASSWORD, "").toCharArray();
            settings.signingKey = s.get(SIGNING_KEY, "");
            settings.exchangeKey = s.get(EXCHANGE_KEY, "");
            return settings;
        } catch (Exception ex) {
            throw new ClientErrorException("Read online invoice settings", NavBundle.getString("SYSTEM_ERROR"), ex.getMessage(), ex);
        }
    }

    public static void set(OnlineInvoiceSettings settings) throws ClientErrorException {
        try {
            DatabaseSettings s = Database.getInstance().getSettings();
            s.set(LOGIN, settings.login);
            // A null password is stored as "", which get reads back as an empty array that fails
            // offlineCheck.
            s.set(PASSWORD, settings.password == null ? "" : new String(settings.password));
            s.set(SIGNING_KEY, settings.signingKey);
            s.set(EXCHANGE_KEY, settings.exchangeKey);
        } catch (Exception ex) {
            throw new ClientErrorException("Store online invoice settings", NavBundle.getString("SYSTEM_ERROR"), ex.getMessage(), ex);
        }
    }

    /**
     * Checks the settings without contacting the service: every value is filled in and the
     * exchange key is a 16 character AES key.
     */
    public static boolean offlineCheck(OnlineInvoiceSettings settings) {
        // Nulls give false rather than an exception. Login and signing key are trimmed, so "  "
        // fails. The exchange key must be exactly 16 characters, untrimmed, and the password is
        // checked only for length.
        return settings != null && settings.login != null && !settings.login.trim().isEmpty()
                && settings.password != null && settings.password.length > 0
                && settings.signingKey != null && !settings.signingKey.trim().isEmpty()
                && settings.exchangeKey != null && settings.exchangeKey.length() == 16;
    }
}
