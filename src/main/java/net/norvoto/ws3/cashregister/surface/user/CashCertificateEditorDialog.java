/*
 * Builds the Swing form for entering or changing one cash certificate and keeps its working state:
 * the item list, a copy of the custom data table, the direction and an optional earlier balance.
 * Setters and getters pass values to and from the caller. initialize fills the number ranges and
 * the choosers, and action holds back OK until a range, a date the logic does not reject as old, a
 * customer and at least one item are present. setItems stores item values unsigned and getItems
 * signs them again by the direction. Every change to the items refreshes the balance line.
 */
package net.norvoto.ws3.cashregister.surface.user;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

import net.norvoto.swings.DateChooser;
import net.norvoto.ws.attachement.AttachementEditor;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerChooser;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.database.user.UserChooser;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.numberrange.logic.NumberRangeLogic;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.numberrange.structure.NumberRangeCategory;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.database.CashRegisterAttachementDataStructure;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.logic.CashTitleLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;
import net.norvoto.ws3.cashregister.structure.CashItem;
import net.norvoto.ws3.cashregister.structure.CashTitle;

/**
 * Editor of a cash certificate: number range, date, customer, cashier, items, custom data, notes
 * and attachments. Items are shown with unsigned values; getItems gives them signed by the
 * certificate's direction.
 */
public class CashCertificateEditorDialog extends DialogPanel implements Initializer {

    /**
     * Null while a new certificate is entered; it chooses the title text and is passed to the
     * old-date check.
     */
    private Integer id;
    /**
     * The direction. It decides the sign that getItems and getAmount give the values, and which
     * titles the add popup offers.
     */
    private CashCertificateType type = CashCertificateType.TAKE_IN;
    /**
     * Cash balance before this certificate; while it is null the balance label stays hidden.
     */
    private BigDecimal oldBalance;
    /**
     * Working copy of the custom fields. setData and addDataColumnActionPerformed replace the
     * reference, so the table model reads it through this field on each call.
     */
    private DataTable data = new DataTable("CASH_CERTIFICATE");
    /**
     * Values are held unsigned. The item table model indexes its rows straight into this list.
     */
    private final List<CashItem> items = new ArrayList<>();
    /**
     * Set once a data field has been added, so the caller can learn that the certificate data
     * structure changed.
     */
    private boolean dataStructureChanged = false;

    private final JComboBox<NumberRange> numberRange = new JComboBox<>();
    private final DateChooser date = new DateChooser();
    private final CustomerChooser customer = new CustomerChooser();
    private final UserChooser cashier = new UserChooser();
    private final JTextArea notes = new JTextArea(4, 40);
    private final ItemTableModel itemModel = new ItemTableModel();
    private final JTable itemTable = new JTable(itemModel);
    private final DataTableModel dataModel = new DataTableModel();
    private final AttachementEditor attachements = new AttachementEditor();
    private final JCheckBox print = new JCheckBox(CashRegisterBundle.getString("CASH_PRINT"));
    private final JLabel balance = new JLabel();

    public CashCertificateEditorDialog() {
        // The components must be laid out before anything else touches them; the attachment editor
        // is then bound once to the cash register attachment table.
        initComponents();
        attachements.setTableName(CashRegisterAttachementDataStructure.DATA_STRUCT);
    }

    @Override
    public void initialize() {
        // Emptied first, so calling initialize again does not list the ranges twice.
        numberRange.removeAllItems();
        for (NumberRange range : loadNumberRanges(CashCertificateNumberRangeCategory.getInstance())) {
            numberRange.addItem(range);
        }
        // Each initialize resets the date to now, so a date set before initialize is overwritten.
        date.setDate(new Date());
        customer.initialize();
        cashier.initialize();
        attachements.initialize();
        // Runs last, so the label shows an old balance set before initialize.
        updateBalance();
    }

    @Override
    public void deinitialize() {
        customer.deinitialize();
        cashier.deinitialize();
        attachements.deinitialize();
    }

    /**
     * The open ranges of the category. When there is none, a default range is created for it.
     */
    static List<NumberRange> loadNumberRanges(NumberRangeCategory category) {
        List<NumberRange> ranges = NumberRangeLogic.loadList(true, category);
        // With no open range, one default range is created and stored. If that fails, the error is
        // logged and the list comes back empty, and action then refuses OK with the no-range
        // warning.
        if (ranges.isEmpty()) {
            try {
                NumberRange range = NumberRangeLogic.createDefault(false, category, false);
                NumberRangeLogic.store(range);
                ranges.add(range);
            } catch (Exception e) {
                Log.error("Create default number range.", e);
            }
        }
        return ranges;
    }

    @Override
    public boolean action(boolean okPressed) {
        // Cancel closes without any check.
        if (!okPressed) {
            return true;
        }
        // Commits a document number still being typed, so it reaches the item before the checks
        // run and before the caller reads the items.
        if (itemTable.isEditing()) {
            itemTable.getCellEditor().stopCellEditing();
        }
        // The checks run in a fixed order and only the first failure is shown; with no customer
        // and no items, for example, only the customer warning appears.
        String warning = null;
        if (getNumberRange() == null) {
            warning = "CASH_NO_NUMBER_RANGE_WARNING";
        } else if (getDate() == null) {
            warning = "CASH_NO_DATE_WARNING";
        } else if (CashCertificateLogic.isCertificateDateOld(getDate(), id)) {
            warning = "CASH_OLD_DATE_WARNING";
        } else if (getCustomer() == null) {
            warning = "CASH_NO_CUSTOMER_WARNING";
        } else if (items.isEmpty()) {
            warning = "CASH_NO_ITEM_WARNING";
        }
        if (warning != null) {
            Io.showWarningMessage(getTitle(), CashRegisterBundle.getString(warning));
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        // For example, the take-in name, " - " and the bundle's new-certificate text while id is
        // null.
        return type.getName() + " - " + CashRegisterBundle.getString(id == null ? "CASH_NEW_CERTIFICATE" : "CASH_EDIT_CERTIFICATE");
    }

    @Override
    public Icon getLogo() {
        return CashCertificateLogic.getIcon(32);
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setType(CashCertificateType type) {
        this.type = type;
    }

    /**
     * Reaches the label at the next updateBalance, which initialize and every item change call.
     */
    public void setOldBalance(BigDecimal oldBalance) {
        this.oldBalance = oldBalance;
    }

    public NumberRange getNumberRange() {
        return (NumberRange) numberRange.getSelectedItem();
    }

    public Date getDate() {
        return date.getDate();
    }

    public void setDate(Date date) {
        this.date.setDate(date);
    }

    public Customer getCustomer() {
        return customer.getCustomer();
    }

    public void setCustomer(Customer customer) {
        this.customer.setCustomer(customer);
    }

    public User getCashier() {
        return cashier.getUser();
    }

    public void setCashier(User user) {
        cashier.setUser(user);
    }

    public String getNotes() {
        // Trimmed, so notes of blanks only come back as an empty string.
        return notes.getText().trim();
    }

    public void setNotes(String notes) {
        this.notes.setText(notes);
    }

    public DataTable getData() {
        return data;
    }

    /**
     * Works on a copy, so the given table is left as it is when the dialog is cancelled.
     */
    public void setData(DataTable data) {
        // A null table gives a fresh empty CASH_CERTIFICATE table.
        this.data = data == null ? new DataTable("CASH_CERTIFICATE") : new DataTable(data);
        dataModel.fireTableDataChanged();
    }

    /**
     * Copies of the items with values signed by the direction: negative on take-out certificates.
     */
    public List<CashItem> getItems() {
        List<CashItem> list = new ArrayList<>();
        for (CashItem item : items) {
            // Returned as copies, so changes the caller makes to them do not reach the table.
            list.add(copy(item, type == CashCertificateType.TAKE_OUT));
        }
        return list;
    }

    public void setItems(List<CashItem> items) {
        this.items.clear();
        if (items != null) {
            for (CashItem item : items) {
                // A negative value is negated on the way in, so a take-out item of -20 is held and
                // shown as 20. getItems signs values only by the type that was set, not by how
                // they came in.
                this.items.add(copy(item, item.value != null && item.value.signum() < 0));
            }
        }
        itemModel.fireTableDataChanged();
        // The total changed, so the new balance is shown again.
        updateBalance();
    }

    private static CashItem copy(CashItem item, boolean negate) {
        CashItem copy = new CashItem();
        // set copies the base-class state, then the id and each item field are assigned, and the
        // value is negated only when asked and not null.
        copy.set(item);
        copy.id = item.id;
        copy.certificateId = item.certificateId;
        copy.titleId = item.titleId;
        copy.titleType = item.titleType;
        copy.documentNumber = item.documentNumber;
        copy.description = item.description;
        copy.value = item.value == null || !negate ? item.value : item.value.negate();
        return copy;
    }

    public boolean isPrintSelected() {
        return print.isSelected();
    }

    public void setPrintSelected(boolean selected) {
        print.setSelected(selected);
    }

    public boolean isDataStructureChanged() {
        return dataStructureChanged;
    }

    /**
     * Shows the attachments of the certificate with the given id.
     */
    public void loadAttachements(Integer certificateId) {
        attachements.setObjectId(certificateId);
        attachements.load();
    }

    /**
     * Stores the attachments under the certificate. Attachments loaded from another certificate,
     * as when cloning, are copied to it.
     */
    public void storeAttachements(Integer certificateId) {
        Integer loadedId = attachements.getObjectId();
        // For example, attachments loaded for certificate 7 and stored for certificate 12 are
        // copied with storeAsNew; stored for 7 again, or with nothing loaded, they go through
        // store.
        if (loadedId != null && !loadedId.equals(certificateId)) {
            attachements.storeAsNew(certificateId);
        } else {
            attachements.store(certificateId);
        }
    }

    private BigDecimal getAmount() {
        // Adds up the unsigned values and negates the sum for take-out, which gives this
        // certificate's change to the cash: take-out items of 30 and 20 give -50.
        BigDecimal amount = BigDecimal.ZERO;
        for (CashItem item : items) {
            amount = amount.add(item.value);
        }
        return type == CashCertificateType.TAKE_OUT ? amount.negate() : amount;
    }

    private void updateBalance() {
        balance.setVisible(oldBalance != null);
        if (oldBalance != null) {
            // For example, an old balance of 100 and take-out items of 30 and 20 show an old
            // balance of 100 and a new one of 50, in currency format with its suffix.
            balance.setText(CashRegisterBundle.getString("CASH_OLD_BALANCE") + ": " + Format.getCurrencyFormat().format(oldBalance)
                    + "   " + CashRegisterBundle.getString("CASH_NEW_BALANCE") + ": " + Format.getCurrencyFormat().format(oldBalance.add(getAmount()))
                    + " " + Format.getCurrencySuffix());
        }
    }

    /**
     * Popup of the titles for this direction, followed by an entry for a new item.
     */
    private void addItemActionPerformed(Component invoker) {
        JPopupMenu popup = new JPopupMenu();
        // Only the titles for this certificate's direction, as given by the type's title type.
        for (CashTitle title : CashTitleLogic.loadTitles(type.getTitleType())) {
            JMenuItem menuItem = new JMenuItem(title.description, title.titleType.getIcon(16));
            menuItem.addActionListener(e -> {
                CashItem item = new CashItem();
                item.titleId = title.id;
                item.titleType = title.titleType;
                item.description = title.description;
                // A title without a default value starts the item at zero, so getAmount always has
                // a number to add.
                item.value = title.value == null ? BigDecimal.ZERO : title.value;
                addItem(item);
            });
            popup.add(menuItem);
        }
        // The separator is added only when titles are listed above the new-item entry.
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        JMenuItem newItem = new JMenuItem(CashRegisterBundle.getString("CASH_NEW_ITEM"), TangoIcon.get("actions/list-add", 16));
        newItem.addActionListener(e -> {
            CashItem item = new CashItem();
            // A new item starts with this direction's title type and no title id, and it is added
            // only if its editor dialog is confirmed.
            item.titleType = type.getTitleType();
            if (editItem(item)) {
                addItem(item);
            }
        });
        popup.add(newItem);
        // Opens just below the invoking button.
        popup.show(invoker, 0, invoker.getHeight());
    }

    private void addItem(CashItem item) {
        items.add(item);
        itemModel.fireTableDataChanged();
        // Selects the appended item, which is always the last row.
        itemTable.getSelectionModel().setSelectionInterval(items.size() - 1, items.size() - 1);
        updateBalance();
    }

    /**
     * Edits the item's type, description and value. A changed type or description unlinks the
     * item from its title; storing a new certificate then finds or creates the matching title.
     */
    private boolean editItem(CashItem item) {
        CashTitleEditorDialog editor = new CashTitleEditorDialog();
        try {
            editor.initialize();
            editor.setItem(item);
            editor.setId(item.id);
            if (new SuperDialog(editor).showDialog()) {
                // The type is compared by reference, which holds because types are the fixed
                // constants. A changed description, such as "Rent" to "Rent May", or a null
                // description on a new item, drops the title id.
                if (item.titleType != editor.getTitleType() || !editor.getDescription().equals(item.description)) {
                    item.titleId = null;
                }
                item.titleType = editor.getTitleType();
                item.description = editor.getDescription();
                item.value = editor.getValue();
                return true;
            }
        } finally {
            // Runs in finally, so the editor is released even if showing the dialog throws.
            editor.deinitialize();
        }
        return false;
    }

    private void editItemActionPerformed() {
        // -1 when nothing is selected. No row sorter is set on the table here, so view rows match
        // list indexes.
        int row = itemTable.getSelectedRow();
        if (row >= 0 && editItem(items.get(row))) {
            itemModel.fireTableRowsUpdated(row, row);
            updateBalance();
        }
    }

    private void removeItemActionPerformed() {
        int[] rows = itemTable.getSelectedRows();
        // Removes from the highest index down, so an earlier removal never shifts a row still to
        // be removed: selected rows 1 and 3 remove 3, then 1.
        for (int i = rows.length - 1; i >= 0; i--) {
            items.remove(rows[i]);
        }
        itemModel.fireTableDataChanged();
        updateBalance();
    }

    /**
     * Adds a data field to the certificates and keeps the values entered so far.
     */
    private void addDataColumnActionPerformed() {
        // create gets the tables and the current column count. A null result means nothing was
        // created and the data stays as it is.
        if (DataColumn.create(data.getTables(), data.getColumns().size()) != null) {
            dataStructureChanged = true;
            // A fresh table is loaded for the changed structure, and values are carried over by
            // matching column ids. Columns with no match in the old table keep what the fresh
            // table gave them.
            DataTable newData = new DataTable("CASH_CERTIFICATE");
            for (DataColumn column : data.getColumns()) {
                for (DataColumn newColumn : newData.getColumns()) {
                    if (newColumn.getId().equals(column.getId())) {
                        newColumn.setValue(column.getValue());
                    }
                }
            }
            data = newData;
            dataModel.fireTableDataChanged();
        }
    }

    private class ItemTableModel extends AbstractTableModel {

        /**
         * Bundle keys; getColumnName looks up their text.
         */
        private final String[] columns = { "CASH_DESCRIPTION", "CASH_DOCUMENT_NUMBER", "CASH_VALUE" };

        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return CashRegisterBundle.getString(columns[column]);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the document number can be typed in place; the description and value change
            // through the item editor.
            return column == 1;
        }

        @Override
        public Object getValueAt(int row, int column) {
            CashItem item = items.get(row);
            switch (column) {
                case 0:
                    return item.description;
                case 1:
                    return item.documentNumber;
                default:
                    // Formatted for display, so the cell holds text and not the BigDecimal.
                    return item.value == null ? null : Format.getCurrencyFormat().format(item.value);
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Every write goes to the document number, since only column 1 is editable. Blank
            // input becomes an empty string, not null.
            items.get(row).documentNumber = value == null ? null : value.toString().trim();
        }
    }

    /**
     * The active data columns with their values as editable text.
     */
    private class DataTableModel extends AbstractTableModel {

        private List<DataColumn> getActiveColumns() {
            // Rebuilt on each call, so rows follow the current data table and its active flags,
            // even after data was replaced.
            List<DataColumn> list = new ArrayList<>();
            for (DataColumn column : data.getColumns()) {
                if (column.isActive()) {
                    list.add(column);
                }
            }
            return list;
        }

        @Override
        public int getRowCount() {
            return getActiveColumns().size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return CashRegisterBundle.getString(column == 0 ? "CASH_DATA_NAME" : "CASH_VALUE");
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Inactive columns are not shown, and columns that are not editable are shown but
            // read-only.
            return column == 1 && getActiveColumns().get(row).isEditable();
        }

        @Override
        public Object getValueAt(int row, int column) {
            DataColumn dataColumn = getActiveColumns().get(row);
            return column == 0 ? dataColumn.getColumnName() : dataColumn.getStringValue();
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            getActiveColumns().get(row).setStringValue(value == null ? null : value.toString());
        }
    }

    private static JButton createButton(String textKey, Icon icon) {
        JButton button = new JButton(CashRegisterBundle.getString(textKey), icon);
        // Not focusable, so a click leaves keyboard focus where it was.
        button.setFocusable(false);
        return button;
    }

    /**
     * Adds a labelled row to a form with GridBagLayout.
     */
    static void addRow(JPanel panel, int row, String labelKey, Component component) {
        // The label goes in column 0, aligned to the end, and the component in column 1, aligned
        // to the start with weight 0.5. Both have 5 pixels of space below, and the label has 5
        // more to its right.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(0, 0, 5, 5);
        panel.add(new JLabel(CashRegisterBundle.getString(labelKey) + ":"), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.5;
        c.insets = new Insets(0, 0, 5, 0);
        panel.add(component, c);
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 10));
        setPreferredSize(new Dimension(760, 560));

        JPanel header = new JPanel(new GridBagLayout());
        addRow(header, 0, "CASH_NUMBER_RANGE", numberRange);
        addRow(header, 1, "CASH_DATE", date);
        addRow(header, 2, "CASH_CUSTOMER", customer);
        addRow(header, 3, "CASHIER", cashier);
        add(header, BorderLayout.NORTH);

        JPanel itemPanel = new JPanel(new BorderLayout(0, 5));
        itemPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        itemPanel.add(new JScrollPane(itemTable), BorderLayout.CENTER);
        JPanel itemButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JButton add = createButton("CASH_NEW", TangoIcon.get("actions/list-add", 22));
        // The button is passed as the invoker, so the title popup opens under it.
        add.addActionListener(e -> addItemActionPerformed(add));
        JButton edit = createButton("CASH_EDIT", OnebitIcon.get("onebit_20", 22));
        edit.addActionListener(e -> editItemActionPerformed());
        JButton remove = createButton("CASH_DELETE", TangoIcon.get("actions/edit-delete", 22));
        remove.addActionListener(e -> removeItemActionPerformed());
        itemButtons.add(add);
        itemButtons.add(edit);
        itemButtons.add(remove);
        itemPanel.add(itemButtons, BorderLayout.NORTH);

        JPanel dataPanel = new JPanel(new BorderLayout(0, 5));
        dataPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        dataPanel.add(new JScrollPane(new JTable(dataModel)), BorderLayout.CENTER);
        JButton addColumn = createButton("CASH_NEW_DATA_FIELD", TangoIcon.get("actions/list-add", 22));
        addColumn.addActionListener(e -> addDataColumnActionPerformed());
        JPanel dataButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        dataButtons.add(addColumn);
        dataPanel.add(dataButtons, BorderLayout.NORTH);

        notes.setLineWrap(true);
        notes.setWrapStyleWord(true);

        JTabbedPane tabs = new JTabbedPane();
        // The items tab borrows its icon from the items table panel's type label.
        tabs.addTab(CashRegisterBundle.getString("CASH_CERTIFICATE_ITEMS"), CashCertificateItemsTablePanel.TYPE_LABEL.getIcon(), itemPanel);
        tabs.addTab(CashRegisterBundle.getString("CASH_DATA"), DataTable.getIcon(22), dataPanel);
        tabs.addTab(CashRegisterBundle.getString("CASH_NOTES"), new JScrollPane(notes));
        tabs.addTab(CashRegisterBundle.getString("CASH_ATTACHEMENTS"), attachements);
        add(tabs, BorderLayout.CENTER);

        JPanel footer = new JPanel(new BorderLayout());
        footer.add(balance, BorderLayout.WEST);
        // Balance text sits on the left and the print choice on the right.
        footer.add(print, BorderLayout.EAST);
        add(footer, BorderLayout.SOUTH);
    }
}
