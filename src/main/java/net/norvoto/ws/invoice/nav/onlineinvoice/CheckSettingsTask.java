package net.norvoto.ws.invoice.nav.onlineinvoice;

import javax.swing.SwingUtilities;

import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceSettingsLogic;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceSettings;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Checks the online invoice settings, first offline, then with a taxpayer query. On a problem the
 * user is told and offered the settings dialog.
 */
public class CheckSettingsTask implements Runnable {

    private final boolean tolerateEmptySettings;

    /**
     * @param tolerateEmptySettings true leaves settings that were never filled in unreported.
     */
    public CheckSettingsTask(boolean tolerateEmptySettings) {
        this.tolerateEmptySettings = tolerateEmptySettings;
    }

    @Override
    public void run() {
        try {
            if (tolerateEmptySettings && OnlineInvoiceUserLogic.checkSettingsEmpty()) {
                return;
            }
            OnlineInvoiceSettings settings = OnlineInvoiceSettingsLogic.get();
            final String error = OnlineInvoiceSettingsLogic.offlineCheck(settings)
                    ? OnlineInvoiceUserLogic.checkSettings(settings, true)
                    : "A NAV Online Számla beállítások hiányosak.";
            if (error != null) {
                SwingUtilities.invokeLater(() -> {
                    if (Io.showQuestionDialog("NAV Online Számla beállítások", "<html>" + error + "<br><br>Megnyitja a beállításokat?</html>")
                            && OnlineInvoiceUserLogic.changeSettings()) {
                        OnlineInvoiceManager.manageInvoices(true, false);
                    }
                });
            }
        } catch (Exception e) {
            Log.error("Check online invoice settings.", e);
        }
    }
}
