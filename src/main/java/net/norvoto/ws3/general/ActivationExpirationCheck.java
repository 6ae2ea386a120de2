/*
 * Shows a notice when an activated application has fewer than NOTIFICATION_PERIOD days of
 * activation left, wrapping the notice in a SuperDialog that has no cancel button.
 */
package net.norvoto.ws3.general;

import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Log;

/**
 * The activation expiration check.
 */
public class ActivationExpirationCheck {
    /**
     * The days required to notify activation expiration.
     */
    private static final int NOTIFICATION_PERIOD = 15;

    /**
     * Check application expiration.
     */
    public static void check() {
        try {
            // check activation
            if(Configuration.getInstance().isApplicationActivated()) {
                // check if application expires soon
                int left = Configuration.getInstance().getActiveDaysLeft();
                // A count of zero or below shows nothing, so with a period of 15 only 1 to 14 days
                // left bring up the dialog.
                if(left > 0) {
                    if(left < NOTIFICATION_PERIOD) {
                        ActivationExpirationCheckDialog d;
                        d = new ActivationExpirationCheckDialog();
                        SuperDialog sd = new SuperDialog(d);
                        sd.setCancelButtonVisible(false);
                        sd.showDialog();
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and swallowed, so callers never get an exception.
            Log.error("Check app expiration.", e);
        }
    }

}
