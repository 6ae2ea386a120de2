/*
 * Values come in through setCustomer, which fans a customer out to the address editors, the fields
 * and the data table. They go out through the CustomerInterface getters, which this panel
 * implements so that store can copy it into a new Customer. On OK, action validates and runs
 * readData, which writes editor values into the columns of the shared DataTable. buildDataPanel
 * recreates those editors from the same table, so the editor and reminder maps are always rebuilt
 * with it. The category tree takes a selection only once initialize has run; until then the
 * category waits in a field.
 */
package net.norvoto.ws.customer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.norvoto.commons.StringUtils;
import net.norvoto.swings.LimitedPlainDocument;
import net.norvoto.ws.customer.address.AbstractAddressEditor;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.datatable.BarcodeDocument;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataColumnType;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.datatable.DataTableSet;
import net.norvoto.ws.datatable.FormRows;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.category.Category;
import net.norvoto.ws.module.category.CategoryTree;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.WsConfig;

/**
 * Editor of a customer: one tab per address type, a data tab with VAT number, tax flags, discount
 * and the user defined data columns, the category and the notes. store() writes the edited
 * customer. A Hungarian VAT number can fill the central address through the taxpayer data
 * provider.
 */
public class CustomerEditorDialog extends DialogPanel implements CustomerInterface, Initializer, ActionListener {

    private static final ResourceBundle bundle = CustomerBundle.getResource();
    /**
     * Static, so every editor shares it; the fill button is laid out only when a provider is set
     * and the locale is Hungarian.
     */
    private static TaxpayerDataProvider taxpayerDataProvider;

    /**
     * Null for a customer not yet stored; setId passes it to the data table and, when null, to the
     * address editors as well.
     */
    private Integer id;
    /**
     * Held so initialize can select it in the tree later; returned directly when categories are
     * disabled.
     */
    private Category category;
    /**
     * Set by initialize; until then setCategory leaves the tree alone.
     */
    private boolean initialized;
    /**
     * Becomes true once a new data column has been created, so callers can learn that the column
     * set changed.
     */
    private boolean dataStructureChanged;
    /**
     * Replaced rather than edited in place by setData and after a column is added; its columns are
     * the ones buildDataPanel lays out.
     */
    private DataTable data = new DataTable(Customer.TABLE_NAME);
    /**
     * Insertion order follows AddressType.TYPES, which fixes both the tab order and the order of
     * addresses returned by getAddresses.
     */
    private final Map<AddressType, AbstractAddressEditor> addressEditors = new LinkedHashMap<>();
    /**
     * Filled by buildDataPanel with active columns only; readData walks this map, so inactive
     * columns keep their values.
     */
    private final Map<DataColumn, JComponent> dataEditors = new LinkedHashMap<>();
    /**
     * Holds a check box for date columns only; readData copies its state into the column's
     * deadline flag.
     */
    private final Map<DataColumn, JCheckBox> reminders = new LinkedHashMap<>();
    /**
     * Categories are off in the simple configuration even when the module allows them.
     */
    private final boolean categoryEnabled = CustomerConfiguration.CATEGORY_ENABLED && !WsConfig.simple;
    /**
     * Decides whether the VAT check, the tax flags and the legal-form detection apply at all.
     */
    private final boolean hungarian = Language.HU.equals(Language.getDefaultLocale());

    private final JTabbedPane tabs = new JTabbedPane();
    private final CategoryTree categoryTree = new CategoryTree();
    private final JTextField vatNumber = new JTextField();
    private final JButton taxpayerData = new JButton(bundle.getString("CUSTOMER_FILL_FROM_VAT_NUMBER"));
    private final JCheckBox taxpayer = new JCheckBox(bundle.getString("CUSTOMER_TAXPAYER"));
    private final JCheckBox domestic = new JCheckBox(bundle.getString("CUSTOMER_DOMESTIC"));
    private final JTextField discount = new JTextField();
    private final JTextArea notes = new JTextArea();
    private final JPanel dataPanel = new JPanel(new GridBagLayout());
    private final JButton newField = new JButton(bundle.getString("CUSTOMER_NEW_DATA_FIELD"));
    private final JCheckBox printStatement = new JCheckBox(bundle.getString("CUSTOMER_PRINT_DATA_PROTECTION_STATEMENT"));
    private final JLabel message = new JLabel(" ");

    public CustomerEditorDialog() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(620, 480));
        for (AddressType type : AddressType.TYPES) {
            // The central address tab is always created and the others only when more addresses
            // are enabled, so the code below can rely on the central editor being present.
            if (type.equals(AddressType.CENTRAL_ADDRESS) || CustomerConfiguration.MORE_ADDRESSES_ENABLED) {
                AbstractAddressEditor editor = AbstractAddressEditor.newInstance();
                editor.setType(type);
                if (!type.equals(AddressType.CENTRAL_ADDRESS)) {
                    // The copy button's action reaches actionPerformed with the editor itself as
                    // the source.
                    editor.setCopyButtonVisible();
                    editor.getActionListenerSet().addActionListener(this);
                }
                addressEditors.put(type, editor);
                tabs.addTab(type.getName(), editor);
            }
        }
        AbstractAddressEditor central = addressEditors.get(AddressType.CENTRAL_ADDRESS);
        // Every change to the central name, typed or set by code, rechecks it for a legal form.
        central.addNameListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                nameChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                nameChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                nameChanged();
            }
        });
        // Ticks domestic when no country is set or the country is HU, and clears it for any other
        // country.
        central.addCountryListener(e -> domestic.setSelected(central.getCountry() == null || "HU".equals(central.getCountry())));

        // Caps the VAT number and the notes at the lengths given by the Customer constants.
        vatNumber.setDocument(new LimitedPlainDocument(Customer.VAT_NUMBER_LENGTH));
        notes.setDocument(new LimitedPlainDocument(Customer.NOTES_LENGTH));
        notes.setLineWrap(true);
        notes.setWrapStyleWord(true);
        taxpayerData.addActionListener(this);
        newField.addActionListener(this);
        // The data tab wraps dataPanel in a scroll pane; fail looks through the viewport to find
        // it.
        tabs.addTab(bundle.getString("CUSTOMER_DATA"), new JScrollPane(dataPanel));
        if (categoryEnabled) {
            tabs.addTab(bundle.getString("CUSTOMER_CATEGORY"), new JScrollPane(categoryTree));
        }
        tabs.addTab(bundle.getString("CUSTOMER_NOTES"), new JScrollPane(notes));
        add(tabs, BorderLayout.CENTER);

        JPanel south = new JPanel(new BorderLayout());
        message.setForeground(Color.red);
        south.add(printStatement, BorderLayout.WEST);
        south.add(message, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        // Hidden until setDataStatementEnabled shows it.
        printStatement.setVisible(false);
    }

    public static void setTaxpayerDataProvider(TaxpayerDataProvider provider) {
        taxpayerDataProvider = provider;
    }

    @Override
    public String getTitle() {
        return bundle.getString("CUSTOMER_EDITOR_TITLE");
    }

    @Override
    public Icon getLogo() {
        return Customer.getIcon(48);
    }

    /**
     * Offers printing the data protection statement after a new customer is stored.
     */
    public void setDataStatementEnabled(boolean enabled) {
        printStatement.setVisible(enabled);
    }

    public boolean isDataStructureChanged() {
        return dataStructureChanged;
    }

    @Override
    public void initialize() {
        if (categoryEnabled) {
            // The table name is set before initialize so the tree loads customer categories; the
            // held category is selected afterwards.
            categoryTree.setTableName(CustomerCategoryDataStructure.DATA_STRUCT);
            categoryTree.initialize();
            categoryTree.setSelectedCategory(category);
        }
        initialized = true;
        for (AbstractAddressEditor editor : addressEditors.values()) {
            editor.initialize();
        }
        // For a new customer the data table is cleared before the panel is built from it.
        if (id == null) {
            data.clear();
        }
        buildDataPanel();
    }

    @Override
    public void deinitialize() {
        if (categoryEnabled) {
            categoryTree.deinitialize();
        }
        for (AbstractAddressEditor editor : addressEditors.values()) {
            editor.deinitialize();
        }
    }

    /**
     * A name with a legal form marks a Hungarian customer as taxpayer.
     */
    private void nameChanged() {
        // Only ever ticks the box and never clears it, so a flag set earlier or by the user
        // survives a name without a legal form.
        if (hungarian && CustomerTools.isHungarianBusiness(addressEditors.get(AddressType.CENTRAL_ADDRESS).getAddressName())) {
            taxpayer.setSelected(true);
        }
    }

    public void setCustomer(Customer c) {
        set(c);
    }

    private void set(CustomerInterface c) {
        // Reads each part through the getters of any CustomerInterface and pushes it through this
        // panel's own setters, so the same rules apply as for separate calls.
        setId(c.getId());
        setCategory(c.getCategory());
        setAddresses(c.getAddresses());
        setVatNumber(c.getVatNumber());
        setTaxpayer(c.isTaxpayer());
        setDomestic(c.isDomestic());
        setDiscountRate(c.getDiscountRate());
        setNotes(c.getNotes());
        setData(c.getData());
    }

    /**
     * Writes the edited customer and returns it, or null when it could not be stored.
     */
    public Customer store() {
        Customer c = new Customer();
        // c.set(this) reads the panel through its getters, and getData runs readDataQuietly, so
        // the values currently on screen are what gets stored.
        c.set(this);
        Database.getInstance().getEntityHandler().store(c);
        // A null id after store means storing failed; the panel keeps its previous id in that
        // case.
        if (c.getId() == null) {
            return null;
        }
        // Keeping the new id means a later store passes it on to the next Customer copied from
        // this panel.
        id = c.getId();
        // The statement is printed only when the box is both shown and ticked.
        if (printStatement.isVisible() && printStatement.isSelected()) {
            Customer.printDataProtectionStatement(c);
        }
        return c;
    }

    /**
     * OK needs a central address name and valid data values. For a new customer with the VAT
     * number or name of a stored one the user is asked whether to save anyway.
     */
    @Override
    public boolean action(boolean okPressed) {
        // Clears the message left by an earlier failed attempt.
        message.setText(" ");
        // Cancel returns at once without any validation.
        if (!okPressed) {
            return true;
        }
        if (StringUtils.isNullOrEmpty(addressEditors.get(AddressType.CENTRAL_ADDRESS).getAddressName())) {
            return fail(addressEditors.get(AddressType.CENTRAL_ADDRESS), "CUSTOMER_EDITOR_NO_NAME");
        }
        // Checked only under the Hungarian locale; getVatNumber gives trimmed text and never null.
        if (hungarian && !CustomerChecker.checkVatNumber(getVatNumber())) {
            return fail(dataPanel, "CUSTOMER_EDITOR_WRONG_VAT_NUMBER");
        }
        try {
            // readData throws with a bundle key as its message, which fail then looks up.
            readData();
        } catch (IllegalArgumentException e) {
            return fail(dataPanel, e.getMessage());
        }
        // getDiscountRate returns null both for an empty field and for bad input, so the text is
        // checked as well: empty text means no discount, while 150 or abc fails.
        if (getDiscountRate() == null && !discount.getText().trim().isEmpty()) {
            return fail(dataPanel, "CUSTOMER_EDITOR_WRONG_DISCOUNT");
        }
        // Only new customers are checked for duplicates; a VAT match is tried before a name match,
        // and the user's answer to the question becomes the result of OK.
        if (id == null) {
            Customer similar = CustomerEntityHandler.findSimilarVat(this);
            if (similar == null) {
                similar = CustomerEntityHandler.findSimilar(this);
            }
            if (similar != null) {
                return Io.showQuestionDialog(getTitle(), MessageFormat.format(bundle.getString("CUSTOMER_EDITOR_SIMILAR"), similar.getName()));
            }
        }
        return true;
    }

    /**
     * Shows the message and switches to the tab holding the component, matched either directly or
     * as the view of a scroll pane; it always returns false so callers can return its result.
     */
    private boolean fail(JComponent tab, String key) {
        message.setText(bundle.getString(key));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getComponentAt(i) == tab || tabs.getComponentAt(i) instanceof JScrollPane && ((JScrollPane) tabs.getComponentAt(i)).getViewport().getView() == tab) {
                tabs.setSelectedIndex(i);
            }
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == taxpayerData) {
            // The button is laid out only when a provider was set at the last build of the panel.
            Address a = taxpayerDataProvider.getTaxpayerData(getVatNumber(), true);
            // A null result changes nothing; otherwise only name, city and street are copied into
            // the central address, and both flags are ticked.
            if (a != null) {
                AbstractAddressEditor central = addressEditors.get(AddressType.CENTRAL_ADDRESS);
                central.setAddressName(a.getAddressName());
                central.setCity(a.getCity());
                central.setStreet(a.getStreet());
                taxpayer.setSelected(true);
                domestic.setSelected(true);
            }
        } else if (e.getSource() == newField) {
            // The new column is placed after the existing ones; a null result leaves the table and
            // the panel unchanged.
            DataColumn c = DataColumn.create(new DataTableSet(Customer.TABLE_NAME), data.getColumns().size());
            if (c != null) {
                dataStructureChanged = true;
                // Typed values are read into the current columns before the table is rebuilt;
                // readData stops at the first wrong value, so edits in later columns are lost in
                // that case.
                readDataQuietly();
                data = new DataTable(data);
                buildDataPanel();
            }
        } else if (e.getSource() instanceof AbstractAddressEditor) {
            // A copy request from a non-central editor: the central address is copied into it, but
            // the target keeps its own id rather than the central address's id.
            AbstractAddressEditor target = (AbstractAddressEditor) e.getSource();
            Integer targetId = target.getId();
            target.setAddress(addressEditors.get(AddressType.CENTRAL_ADDRESS));
            target.setId(targetId);
        }
    }

    /**
     * Lays out VAT number, tax flags, discount and one editor per active data column.
     */
    private void buildDataPanel() {
        // Both maps are cleared along with the components, so readData only sees editors that are
        // on screen.
        dataPanel.removeAll();
        dataEditors.clear();
        reminders.clear();
        // Each optional block takes the next grid row, so the rows close up when a feature is
        // disabled.
        int row = 0;
        if (CustomerConfiguration.VAT_NUMBER_ENABLED) {
            JPanel vat = new JPanel(new BorderLayout(5, 0));
            vat.setOpaque(false);
            vat.add(vatNumber, BorderLayout.CENTER);
            if (hungarian && taxpayerDataProvider != null) {
                vat.add(taxpayerData, BorderLayout.EAST);
            }
            FormRows.addRow(dataPanel, row++, bundle.getString("CUSTOMER_VAT_NUMBER"), vat);
        }
        if (hungarian) {
            FormRows.addRow(dataPanel, row++, null, taxpayer);
            FormRows.addRow(dataPanel, row++, null, domestic);
        }
        if (CustomerConfiguration.DISCOUNT_ENABLED) {
            FormRows.addRow(dataPanel, row++, bundle.getString("CUSTOMER_DISCOUNT"), discount);
        }
        for (DataColumn c : data.getColumns()) {
            if (!c.isActive()) {
                continue;
            }
            JComponent editor = dataEditor(c);
            // An editor is enabled only when its column is editable both as a column and as a
            // field; readData still reads a disabled editor.
            editor.setEnabled(c.isEditable() && c.isFieldEditable());
            dataEditors.put(c, editor);
            // Date columns get a reminder box beside the editor, ticked from the column's deadline
            // flag.
            if (DataColumnType.DATE_TYPE.equals(c.getType())) {
                JCheckBox reminder = new JCheckBox(bundle.getString("CUSTOMER_REMINDER"), c.isDeadline());
                reminders.put(c, reminder);
                JPanel p = new JPanel(new BorderLayout(5, 0));
                p.setOpaque(false);
                p.add(editor, BorderLayout.CENTER);
                p.add(reminder, BorderLayout.EAST);
                editor = p;
            }
            // Required columns are marked with an asterisk after their name.
            FormRows.addRow(dataPanel, row++, c.getColumnName() + (c.isRequired() ? " *" : ""), editor);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        buttons.setOpaque(false);
        buttons.add(newField);
        FormRows.addRow(dataPanel, row++, null, buttons);
        // An empty label with weighty 1 in the last row takes the spare height, keeping the form
        // rows at the top.
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = row;
        g.weighty = 1;
        dataPanel.add(new JLabel(), g);
        dataPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Revalidates and repaints because the panel may already be showing when it is rebuilt.
        dataPanel.revalidate();
        dataPanel.repaint();
    }

    /**
     * A check box for yes/no columns, an editable list of the earlier values for list columns and a
     * text field otherwise, filled with the column's current value.
     */
    private JComponent dataEditor(DataColumn c) {
        if (DataColumnType.BOOLEAN_TYPE.equals(c.getType())) {
            // Yes/no values are held as the integer 1 or 0; any other value, including null, shows
            // unticked.
            return new JCheckBox("", Integer.valueOf(1).equals(c.getValue()));
        }
        // Dates use the application date format, so readData can parse the same text back.
        String text = c.getValue() == null ? ""
                : c.getValue() instanceof Date ? Format.getDateFormat().format(c.getValue())
                : c.getType().stringValue(c.getValue());
        // Date columns never get a list, even when they are marked as list columns.
        if (c.isList() && !DataColumnType.DATE_TYPE.equals(c.getType())) {
            JComboBox<String> combo = new JComboBox<>(c.getStringValueList().toArray(new String[0]));
            combo.setEditable(true);
            // On an editable combo this shows the text even when it is not among the earlier
            // values.
            combo.setSelectedItem(text);
            return combo;
        }
        JTextField field = new JTextField();
        // Barcode columns get their own document type; every other text column is capped at
        // DataColumn.TEXT_LENGTH.
        if (DataColumnType.BARCODE_TYPE.equals(c.getType())) {
            field.setDocument(new BarcodeDocument());
        } else {
            field.setDocument(new LimitedPlainDocument(DataColumn.TEXT_LENGTH));
        }
        field.setText(text);
        return field;
    }

    /**
     * Takes the edited values into the data columns.
     *
     * @throws IllegalArgumentException with the message key of the first wrong value
     */
    private void readData() {
        for (Map.Entry<DataColumn, JComponent> e : dataEditors.entrySet()) {
            DataColumn c = e.getKey();
            JComponent editor = e.getValue();
            Object value;
            if (editor instanceof JCheckBox) {
                // Check boxes give 1 or 0, never null, so the required check does not apply to
                // them.
                value = ((JCheckBox) editor).isSelected() ? 1 : 0;
            } else {
                // For a combo box the editor's item is read, which holds the typed text even when
                // it was never committed as the selection.
                String text = editor instanceof JComboBox ? String.valueOf(((JComboBox<?>) editor).getEditor().getItem()) : ((JTextField) editor).getText();
                text = text.trim();
                if (text.isEmpty()) {
                    value = null;
                } else if (DataColumnType.DATE_TYPE.equals(c.getType())) {
                    try {
                        // A parsed date is stored as a Timestamp.
                        value = new Timestamp(Format.getDateFormat().parse(text).getTime());
                    } catch (ParseException ex) {
                        throw new IllegalArgumentException("CUSTOMER_EDITOR_WRONG_DATA");
                    }
                } else {
                    // A null from valueOf marks text that the column type cannot parse.
                    value = c.getType().valueOf(text);
                    if (value == null) {
                        throw new IllegalArgumentException("CUSTOMER_EDITOR_WRONG_DATA");
                    }
                }
                // Reached with null only for an empty field, because every other null has already
                // thrown above.
                if (value == null && c.isRequired()) {
                    throw new IllegalArgumentException("CUSTOMER_EDITOR_REQUIRED_DATA");
                }
            }
            // Columns are written one at a time, so when a later column throws, the earlier ones
            // already hold their new values.
            c.setValue(value);
            if (reminders.containsKey(c)) {
                c.setDeadline(reminders.get(c).isSelected());
            }
        }
    }

    /**
     * Keeps the values that can be read when the panel is rebuilt.
     */
    private void readDataQuietly() {
        try {
            readData();
        } catch (IllegalArgumentException e) {
            // The first failure appears only in the message and nothing is thrown, so getData and
            // adding a column carry on with the values read so far.
            message.setText(bundle.getString(e.getMessage()));
        }
    }

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Without a customer id the addresses lose theirs too, so a copy stores new address rows.
     */
    @Override
    public void setId(Integer id) {
        this.id = id;
        // The data table gets the same id, so its values belong to this customer's record.
        data.setRecordId(id);
        if (id == null) {
            for (AbstractAddressEditor editor : addressEditors.values()) {
                editor.setId(null);
            }
        }
    }

    @Override
    public Category getCategory() {
        // With categories enabled, the tree's selection is returned rather than the held field.
        return categoryEnabled ? categoryTree.getSelectedCategory() : category;
    }

    @Override
    public void setCategory(Category category) {
        this.category = category;
        // Before initialize only the field is set; initialize then selects it in the tree.
        if (categoryEnabled && initialized) {
            categoryTree.setSelectedCategory(category);
        }
    }

    /**
     * One address for each editor; empty ones are dropped when stored.
     */
    @Override
    public Addresses getAddresses() {
        List<Address> list = new ArrayList<>();
        for (AbstractAddressEditor editor : addressEditors.values()) {
            Address a = new Address();
            a.set(editor);
            // Each address carries the current customer id, which is null for a new customer.
            a.setCustomerId(id);
            list.add(a);
        }
        Addresses addresses = new Addresses();
        addresses.setCustomerId(id);
        addresses.setAddresses(list);
        return addresses;
    }

    @Override
    public void setAddresses(Addresses addresses) {
        for (Map.Entry<AddressType, AbstractAddressEditor> e : addressEditors.entrySet()) {
            // A null Addresses clears every editor; the type is set again after setAddress, so
            // each editor keeps its tab's type whatever the address carried.
            e.getValue().setAddress(addresses == null ? null : addresses.getAddress(e.getKey()));
            e.getValue().setType(e.getKey());
        }
    }

    /**
     * The percentage typed, stored as a negative fraction (10 gives -0.10, as the customer table
     * and datasheet read it). Null for an empty or unparsable field or a percentage outside 0 to
     * 100.
     */
    @Override
    public BigDecimal getDiscountRate() {
        try {
            // A comma is accepted as the decimal separator: 12,5 gives 12.5, which is returned as
            // -0.125.
            BigDecimal d = new BigDecimal(discount.getText().trim().replace(',', '.'));
            // Negative input is rejected, so -5 gives null, as does anything above 100.
            return d.signum() < 0 || d.compareTo(BigDecimal.valueOf(100)) > 0 ? null : d.movePointLeft(2).negate();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void setDiscountRate(BigDecimal rate) {
        // Reverses getDiscountRate: -0.125 shows as 12.5, and -0.10 shows as 10 once trailing
        // zeros are stripped.
        discount.setText(rate == null ? "" : rate.movePointRight(2).negate().stripTrailingZeros().toPlainString());
    }

    @Override
    public String getNotes() {
        return notes.getText();
    }

    @Override
    public void setNotes(String text) {
        notes.setText(text == null ? "" : text);
    }

    @Override
    public DataTable getData() {
        // Reads the editors first, so callers, store included, get the values on screen.
        readDataQuietly();
        return data;
    }

    @Override
    public void setData(DataTable table) {
        // Null starts an empty customer table; otherwise a new DataTable is built from the given
        // one, and the panel is rebuilt for its columns.
        data = table == null ? new DataTable(Customer.TABLE_NAME) : new DataTable(table);
        data.setRecordId(id);
        buildDataPanel();
    }

    @Override
    public String getVatNumber() {
        // Trimmed, so surrounding spaces never reach the VAT check or storage.
        return vatNumber.getText().trim();
    }

    @Override
    public void setVatNumber(String vat) {
        vatNumber.setText(vat == null ? "" : vat);
    }

    /**
     * Outside the Hungarian locale the flags are not asked and stay unknown.
     */
    @Override
    public Boolean isTaxpayer() {
        return hungarian ? taxpayer.isSelected() : null;
    }

    @Override
    public void setTaxpayer(Boolean b) {
        // A null flag shows as unticked.
        taxpayer.setSelected(Boolean.TRUE.equals(b));
    }

    @Override
    public Boolean isDomestic() {
        return hungarian ? domestic.isSelected() : null;
    }

    @Override
    public void setDomestic(Boolean b) {
        // A null flag shows as unticked, though the next change of the central country sets this
        // box again.
        domestic.setSelected(Boolean.TRUE.equals(b));
    }
}
