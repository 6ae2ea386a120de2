/*
 * Builds the invoice module settings dialog as two tabs: general settings, and a data structure
 * editor bound to the INVOICE table. The dialog host is expected to call initialize and
 * deinitialize, which are passed on to both tabs in the same order, and action, where only
 * pressing OK runs validation of the general settings.
 */
package net.norvoto.ws.invoice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

import net.norvoto.ws.datatable.DataTableAndListEditor;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;

/**
 * A számla modul beállításai párbeszédablakot megjelenítő osztály.
 */
public class InvoiceSettingsDialog extends DialogPanel implements Initializer {

    private static final ResourceBundle bundle = InvoiceBundle.getResource();

    private DataTableAndListEditor dataTableAndListEditor;
    private InvoiceGeneralSettingsDialog generalSettings;
    private JTabbedPane tabs;

    /**
     * Beállítások dialógus konstruktora.
     */
    public InvoiceSettingsDialog() {
        initComponents();
        // Must follow initComponents, which creates the editor; this binds it to the INVOICE
        // table.
        dataTableAndListEditor.setTable("INVOICE");
    }

    public String getTitle() {
        return bundle.getString("INVOICE_INVOICE_MODULE_SETTINGS");
    }

    public Icon getLogo() {
        return Invoice.getIcon(48);
    }

    @Override
    public void initialize() {
        generalSettings.initialize();
        dataTableAndListEditor.initialize();
    }

    @Override
    public void deinitialize() {
        generalSettings.deinitialize();
        dataTableAndListEditor.deinitialize();
    }

    /**
     * Returning false keeps the dialog open. Cancel always returns true; on OK only the general
     * settings are checked, and when they reject, their tab is brought to the front so the failing
     * input is visible.
     */
    public boolean action(boolean okPressed) {
        if (okPressed) {
            if (!generalSettings.action(okPressed)) {
                tabs.setSelectedComponent(generalSettings);
                return false;
            }
        }

        return true;
    }

    private void initComponents() {
        tabs = new JTabbedPane();
        generalSettings = new InvoiceGeneralSettingsDialog();
        dataTableAndListEditor = new DataTableAndListEditor();

        setMinimumSize(new Dimension(900, 450));
        setPreferredSize(new Dimension(900, 450));
        setLayout(new BorderLayout());

        tabs.addTab(bundle.getString("INVOICE_GENERAL_SETTINGS"), generalSettings);

        dataTableAndListEditor.setPreferredSize(new Dimension(100, 100));
        tabs.addTab(bundle.getString("INVOICE_DATA_STRUCTURE_GLOBAL"), dataTableAndListEditor);

        add(tabs, BorderLayout.CENTER);
    }
}
