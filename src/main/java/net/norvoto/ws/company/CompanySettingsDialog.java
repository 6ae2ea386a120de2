/*
 * Edits the company data and bank account in one scrolling form. The constructor builds one text
 * field per company part, in the order of Company.getParts, so fields[i] always matches parts[i].
 * initialize loads Company and BankDataSettings into the fields and the table, and deinitialize
 * reads them back and stores both in the database settings. initialize must run before
 * deinitialize; otherwise the empty fields and the empty table would be stored over the saved
 * data.
 */
package net.norvoto.ws.company;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import net.norvoto.ws.datatable.FormRows;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.texttable.TextRow;
import net.norvoto.ws.texttable.TextTable;

/**
 * Settings page of the company data: name, address parts, tax numbers and status, bank account
 * and free named data lines. deinitialize stores them.
 */
public class CompanySettingsDialog extends DialogPanel implements Initializer {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/company/Bundle");

    private final Company company = new Company();
    private final BankDataSettings bank = new BankDataSettings();
    /**
     * This is a copy of the part names; its order links each field to its part and to its label
     * key.
     */
    private final String[] parts = Company.getParts();
    private final JTextField[] fields = new JTextField[parts.length];
    private final JCheckBox smallTaxpayer = new JCheckBox(bundle.getString("COMPANY_SMALL_TAXPAYER"));
    private final JCheckBox selfEmployed = new JCheckBox(bundle.getString("COMPANY_SELF_EMPLOYED"));
    private final JTextField bic = new JTextField();
    private final JTextField iban = new JTextField();
    private final DefaultTableModel data = new DefaultTableModel(new Object[]{bundle.getString("COMPANY_DATA_NAME"), bundle.getString("COMPANY_DATA_VALUE")}, 0);
    private final JTable dataTable = new JTable(data);

    public CompanySettingsDialog() {
        JPanel form = new JPanel(new GridBagLayout());
        int row = 0;
        for (int i = 0; i < parts.length; i++) {
            fields[i] = new JTextField();
            // The label key is built from the part name, e.g. "COMPANY_vatNumber" for the part
            // "vatNumber".
            FormRows.addRow(form, row++, bundle.getString("COMPANY_" + parts[i]), fields[i]);
        }
        // The check boxes carry their own text, so their rows get no label.
        FormRows.addRow(form, row++, null, smallTaxpayer);
        FormRows.addRow(form, row++, null, selfEmployed);
        FormRows.addRow(form, row++, "BIC", bic);
        FormRows.addRow(form, row++, "IBAN", iban);
        JScrollPane scroll = new JScrollPane(dataTable);
        scroll.setPreferredSize(new Dimension(300, 120));
        // This is the last row, so row is not advanced.
        FormRows.addRow(form, row, bundle.getString("COMPANY_DATA"), scroll);
        setLayout(new BorderLayout());
        add(new JScrollPane(form), BorderLayout.CENTER);
        setPreferredSize(new Dimension(520, 560));
    }

    @Override
    public String getTitle() {
        return bundle.getString("COMPANY_SETTINGS");
    }

    @Override
    public Icon getLogo() {
        return Company.getIcon(48);
    }

    @Override
    public void initialize() {
        company.load();
        bank.load();
        for (int i = 0; i < parts.length; i++) {
            fields[i].setText(company.get(parts[i]));
        }
        smallTaxpayer.setSelected(company.isSmallTaxpayer());
        selfEmployed.setSelected(company.isSelfEmployed());
        bic.setText(bank.bic);
        iban.setText(bank.iban);
        // Clears the rows left from an earlier showing, so stored lines are not listed twice.
        data.setRowCount(0);
        for (TextRow r : company.getData().getRows()) {
            data.addRow(new Object[]{r.getName(), r.getValue()});
        }
        // an empty line to type a new entry into
        data.addRow(new Object[]{"", ""});
    }

    /**
     * Lines without a name are dropped.
     */
    @Override
    public void deinitialize() {
        // Company.set trims each text and turns null into an empty string.
        for (int i = 0; i < parts.length; i++) {
            company.set(parts[i], fields[i].getText());
        }
        company.setSmallTaxpayer(smallTaxpayer.isSelected());
        company.setSelfEmployed(selfEmployed.isSelected());
        // Commits a cell that is still being edited; otherwise its typed text would not be in the
        // model yet and would be lost.
        if (dataTable.isEditing()) {
            dataTable.getCellEditor().stopCellEditing();
        }
        TextTable table = new TextTable();
        for (int i = 0; i < data.getRowCount(); i++) {
            String name = String.valueOf(data.getValueAt(i, 0)).trim();
            // The blank entry line added by initialize has an empty name, so it is dropped here
            // and never stored.
            if (!name.isEmpty()) {
                table.add(name, String.valueOf(data.getValueAt(i, 1)).trim());
            }
        }
        company.setData(table);
        company.store();
        // BankDataSettings.store removes the spaces and upper-cases both values before saving
        // them.
        bank.bic = bic.getText();
        bank.iban = iban.getText();
        bank.store();
    }
}
