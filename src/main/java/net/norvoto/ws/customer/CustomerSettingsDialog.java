/*
 * initialize fills the two name fields from the database settings, and deinitialize writes the
 * trimmed texts back. Each of the two calls is also passed on to the data column editor, which is
 * bound to the customer table.
 */
package net.norvoto.ws.customer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.datatable.DataTableAndListEditor;
import net.norvoto.ws.datatable.FormRows;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Initializer;

/**
 * Customer module settings: the names of the default contractor and procurer categories (per
 * language) and the customer data columns. deinitialize stores the names.
 */
public class CustomerSettingsDialog extends DialogPanel implements Initializer {

    private static final ResourceBundle bundle = CustomerBundle.getResource();

    private final JTextField contractor = new JTextField();
    private final JTextField procurer = new JTextField();
    private final DataTableAndListEditor dataTableAndListEditor = new DataTableAndListEditor();

    public CustomerSettingsDialog() {
        dataTableAndListEditor.setTable(Customer.TABLE_NAME);
        JPanel general = new JPanel(new GridBagLayout());
        FormRows.addRow(general, 0, bundle.getString("CUSTOMER_CONTRACTOR_CATEGORY"), contractor);
        FormRows.addRow(general, 1, bundle.getString("CUSTOMER_PROCURER_CATEGORY"), procurer);
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = 2;
        g.weighty = 1;
        // An empty label in row 2 with weighty 1 takes the spare height, keeping the two name rows
        // at the top.
        general.add(new JLabel(), g);
        JTabbedPane tabs = new JTabbedPane();
        // The category tab appears only when categories are enabled; the data tab is always added.
        if (CustomerConfiguration.CATEGORY_ENABLED) {
            tabs.addTab(bundle.getString("CUSTOMER_GENERAL_SETTINGS"), general);
        }
        tabs.addTab(bundle.getString("CUSTOMER_DATA"), dataTableAndListEditor);
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(800, 450));
        add(tabs, BorderLayout.CENTER);
    }

    @Override
    public String getTitle() {
        return bundle.getString("CUSTOMER_SETTINGS");
    }

    @Override
    public Icon getLogo() {
        return Customer.getIcon(48);
    }

    /**
     * Each name is stored per locale: under a default locale whose string form is hu_HU,
     * key("procurer") gives "customer.category.procurer.hu_HU".
     */
    private static String key(String role) {
        return "customer.category." + role + "." + Language.getDefaultLocale().toString();
    }

    @Override
    public void initialize() {
        // A missing setting falls back to the default category name held by Customer.
        contractor.setText(Database.getInstance().getSettings().get(key("contractor"), Customer.DEFAULT_CONTRACTOR_CATEGORY_NAME));
        procurer.setText(Database.getInstance().getSettings().get(key("procurer"), Customer.DEFAULT_PROCURER_CATEGORY_NAME));
        dataTableAndListEditor.initialize();
    }

    /**
     * An empty name switches the default category off.
     */
    @Override
    public void deinitialize() {
        Database.getInstance().getSettings().set(key("contractor"), contractor.getText().trim());
        Database.getInstance().getSettings().set(key("procurer"), procurer.getText().trim());
        // Called after both names are stored, so the reset happens once the new names are in the
        // settings.
        Customer.resetDefaultCategories();
        dataTableAndListEditor.deinitialize();
    }
}
