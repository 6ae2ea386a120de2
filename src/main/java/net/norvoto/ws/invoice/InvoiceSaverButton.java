/*
 * Export button embedded next to a table. setComponent takes the table from an online invoice
 * panel, or uses an IntegratedTable directly, and shows the button only when that table allows
 * saving. action saves that table and then reports success to the given listener.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.awt.event.ActionListener;

import net.norvoto.swings.SuccessActionEvent;
import net.norvoto.ws.integration.AbstractEmbeddedButton;
import net.norvoto.ws.invoice.nav.onlineinvoice.OnlineInvoiceTablePanel;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.table.IntegratedTable;

public class InvoiceSaverButton extends AbstractEmbeddedButton {

    private IntegratedTable table;

    public InvoiceSaverButton() {
        super(InvoiceBundle.getString("INVOICE_EXPORT"), "E", false);
        setFocusable(false);
        setIcon(TangoIcon.get("devices/media-floppy", 32));
        getAccessibleContext().setAccessibleName(InvoiceBundle.getString("INVOICE_EXPORT"));
    }

    @Override
    public void setComponent(Object component) {
        super.setComponent(component);
        if (component instanceof OnlineInvoiceTablePanel) {
            table = ((OnlineInvoiceTablePanel)component).getTable();
            if (table.isSaveEnabled()) {
                setVisible(true);
            } else {
                setVisible(false);
            }
        } else if (component instanceof IntegratedTable) {
            table = (IntegratedTable)component;
            if (table.isSaveEnabled()) {
                setVisible(true);
            } else {
                setVisible(false);
            }
        } else {
            table = null;
            setVisible(false);
        }
    }

    /**
     * Uses the table set by the last setComponent call, so it must follow a call that found a
     * table.
     */
    public void action(ActionListener listener) {
        table.save();

        if (listener != null) {
            listener.actionPerformed(new SuccessActionEvent(this));
        }
    }

    @Override
    public void refreshVisibility() {
        // Visibility here follows only whether the invoice module is active, not the table's save
        // setting, so whichever of this method and setComponent runs last decides.
        setVisible(Modules.getInstance().isModuleActive(InvoiceModule.class));
    }
}
