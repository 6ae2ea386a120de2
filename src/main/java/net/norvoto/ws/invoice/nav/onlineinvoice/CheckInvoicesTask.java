package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.util.List;

import javax.swing.SwingUtilities;

import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.system.Log;

/**
 * Shows the invoices whose reporting failed. Unless forced, the list is shown at most once in
 * PERIOD. When a settings error is among them, the settings are offered and, once changed, the
 * invoices are sent again.
 */
public class CheckInvoicesTask implements Runnable {

    private static final int MAX_INVOICE_COUNT = 10;

    /**
     * Four hours: 4 * 60 * 60 * 1000 ms.
     */
    private static final long PERIOD = 4L * 60L * 60L * 1000L;

    /**
     * Time the list was last shown, shared by every task.
     */
    private static long lastShown = 0;

    private final boolean force;

    public CheckInvoicesTask(boolean force) {
        this.force = force;
    }

    @Override
    public void run() {
        try {
            if (!force && System.currentTimeMillis() - lastShown < PERIOD) {
                return;
            }
            final List<Invoice> invoices = Invoice.getFailedInvoices(MAX_INVOICE_COUNT);
            if (invoices.isEmpty()) {
                return;
            }
            lastShown = System.currentTimeMillis();
            SwingUtilities.invokeAndWait(() -> {
                OnlineInvoiceErrorsPanel panel = new OnlineInvoiceErrorsPanel();
                for (Invoice invoice : invoices) {
                    panel.addInvoiceError(invoice);
                }
                SuperDialog sd = new SuperDialog(panel);
                sd.setCancelButtonVisible(false);
                sd.showDialog();
                if (OnlineInvoiceTools.invoicesHasSettingsError(invoices) && OnlineInvoiceUserLogic.changeSettings()) {
                    OnlineInvoiceManager.manageInvoices(true, false);
                }
            });
        } catch (Exception e) {
            Log.error("Check online invoices.", e);
        }
    }
}
