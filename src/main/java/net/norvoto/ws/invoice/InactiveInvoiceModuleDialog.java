/*
 * Fills the inherited inactive-module panel with the invoice icon at 64 pixels and the localized
 * module title and feature text.
 */
package net.norvoto.ws.invoice;

import java.util.ResourceBundle;

import net.norvoto.ws.advertisment.InactiveModulePanel;
import net.norvoto.ws.advertisment.InactiveModulePanelDialog;

public class InactiveInvoiceModuleDialog extends InactiveModulePanelDialog {

    /**
     * Uses the same bundle path as InvoiceBundle but loads it directly.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/invoice/Bundle");

    public InactiveInvoiceModuleDialog(){
        InactiveModulePanel panel = getPanel();
        panel.setIcon(Invoice.getIcon(64));
        panel.setTitle(bundle.getString("INVOICE_INVOICE_MODULE"));
        panel.setFeatures(bundle.getString("INVOICE_FEATURES"));
    }
}
