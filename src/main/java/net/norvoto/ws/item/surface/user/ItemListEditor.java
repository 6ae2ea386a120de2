/*
 * Shows item lines of one direction in a table with add, edit and remove buttons, and keeps every
 * change in memory until store writes it. Adding and editing open the nested LineEditor in a
 * SuperDialog, which writes the accepted values into the Item object and may store a new master
 * item at once. Removing moves lines into a pending list that store later deletes or cancels.
 * Selling discount and tax rates can be pushed into all lines and optionally fixed for lines added
 * later. The direction in force when a line is added or edited decides its quantity sign and
 * price.
 */
package net.norvoto.ws.item.surface.user;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.item.exception.ItemException;
import net.norvoto.ws.item.logic.ItemLogic;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.item.structure.ItemState;
import net.norvoto.ws.item.structure.ItemType;
import net.norvoto.ws.item.structure.MasterItem;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.units.PriceEditor;
import net.norvoto.ws.units.TaxRate;

/**
 * Editable list of item movements of one direction. Lines are added from the item catalogue or
 * typed in, in which case a new master item is stored for them.
 */
public class ItemListEditor extends JPanel {

    /**
     * The Item objects in this table are the lines themselves: edits change them in place, and
     * store reads them from here.
     */
    protected final ItemTablePanel table = new ItemTablePanel();

    private ItemDirection direction = ItemDirection.OUTWARD;
    /**
     * Type of the lines typed in; set by the tabs that separate products and services.
     */
    ItemType defaultType = ItemType.PRODUCT;
    /**
     * With the default true, removing a stored line deletes its row unless a caller switches to
     * cancelling.
     */
    private boolean deleteByRemove = true;
    /**
     * Lines removed since the last store. Only those that already have an id reach the database;
     * the others are dropped when store clears the list.
     */
    private final List<Item> removed = new ArrayList<>();
    /**
     * Null means not fixed. With fix true, setSellingDiscountRate and setSellingTaxRate set these,
     * and they are applied to every line added afterwards.
     */
    private BigDecimal fixedDiscountRate;
    private TaxRate fixedTaxRate;

    private final JButton add = new JButton(InvoiceBundle.getString("ITEM_ADD"), TangoIcon.get("actions/list-add", 22));
    private final JButton edit = new JButton(InvoiceBundle.getString("ITEM_EDIT"), TangoIcon.get("actions/document-properties", 22));
    private final JButton remove = new JButton(InvoiceBundle.getString("ITEM_REMOVE"), TangoIcon.get("actions/list-remove", 22));

    public ItemListEditor() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(add);
        toolBar.add(edit);
        toolBar.add(remove);
        add.addActionListener(e -> addLine());
        edit.addActionListener(e -> editLine());
        remove.addActionListener(e -> removeLines());
        table.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double-click edits only while the list is editable. setEditable switches the
                // three buttons together, so the add button's state stands for all of them.
                if (e.getClickCount() == 2 && add.isEnabled()) {
                    editLine();
                }
            }
        });
        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    public void setDirection(ItemDirection direction) {
        this.direction = direction;
    }

    /**
     * True deletes removed stored items, false only cancels them.
     */
    public void setDeleteByRemove(boolean deleteByRemove) {
        this.deleteByRemove = deleteByRemove;
    }

    public void setEditable(boolean editable) {
        add.setEnabled(editable);
        edit.setEnabled(editable);
        remove.setEnabled(editable);
    }

    public ArrayList<Item> getList() {
        // A new list, so changing it leaves the table alone, though the Item objects inside are
        // shared.
        return new ArrayList<>(table.getObjects());
    }

    public void addItems(List<Item> items) {
        for (Item item : items) {
            applyFixedRates(item);
        }
        table.addObjects(items);
    }

    /**
     * Sets the selling discount rate of every line; with fix, lines added later get it as well.
     * Outward lines are sold at the selling price, so their price follows it.
     */
    public void setSellingDiscountRate(BigDecimal discountRate, boolean fix) {
        // Passing fix false clears any earlier fixed rate, while the given rate still goes into
        // the current lines. For example, 0.1 sets the selling discount of every line, but an
        // inward line's own price keeps its discount.
        fixedDiscountRate = fix ? discountRate : null;
        for (Item item : table.getObjects()) {
            item.sellingPrice.discountRate = discountRate;
            if (item.direction == ItemDirection.OUTWARD) {
                item.price.discountRate = discountRate;
            }
        }
        table.refresh();
    }

    /**
     * Sets the selling tax rate of every line; with fix, lines added later get it as well.
     */
    public void setSellingTaxRate(TaxRate taxRate, boolean fix) {
        // Same rule as for the discount: an inward line keeps its own tax rate, and only its
        // selling price follows.
        fixedTaxRate = fix ? taxRate : null;
        for (Item item : table.getObjects()) {
            item.sellingPrice.taxRate = taxRate;
            if (item.direction == ItemDirection.OUTWARD) {
                item.price.taxRate = taxRate;
            }
        }
        table.refresh();
    }

    private void applyFixedRates(Item item) {
        if (fixedDiscountRate != null) {
            item.sellingPrice.discountRate = fixedDiscountRate;
            if (item.direction == ItemDirection.OUTWARD) {
                item.price.discountRate = fixedDiscountRate;
            }
        }
        if (fixedTaxRate != null) {
            item.sellingPrice.taxRate = fixedTaxRate;
            if (item.direction == ItemDirection.OUTWARD) {
                item.price.taxRate = fixedTaxRate;
            }
        }
    }

    /**
     * Marks every line as carried out.
     */
    public void setAllDone() {
        // Changes only the objects; the new states reach the database with the next store.
        for (Item item : table.getObjects()) {
            item.state = ItemState.COMPLETED;
        }
    }

    /**
     * Stores the lines for the given record, then deletes or cancels the stored lines removed
     * from the list.
     */
    public void store(RecordConnection connection, Integer customerId, Integer invoiceId) throws ItemException {
        // Each line is tied to the record, customer and invoice before merge, which inserts or
        // updates it and creates a master item when it has none. If a write fails, the exception
        // leaves the loop: later lines and the removed list stay unprocessed, and removed is not
        // cleared.
        for (Item item : table.getObjects()) {
            item.connection = connection;
            item.setCustomerId(customerId);
            item.invoiceId = invoiceId;
            ItemLogic.merge(item);
        }
        for (Item item : removed) {
            if (item.id != null) {
                if (deleteByRemove) {
                    ItemLogic.delete(item);
                } else {
                    ItemLogic.cancel(item);
                }
            }
        }
        // Cleared only after every write succeeded, so a failed store can be repeated with the
        // same removals.
        removed.clear();
    }

    private void addLine() {
        Item item = new Item();
        item.type = defaultType;
        item.direction = direction;
        // Rates are applied before the editor opens so that the dialog shows them. The line enters
        // the table only if the dialog returns true.
        applyFixedRates(item);
        if (showEditor(item)) {
            table.addObjects(List.of(item));
        }
    }

    private void editLine() {
        List<Item> selected = table.getSelectedObjects();
        // Only a single selected line is edited; with none or several selected, the button does
        // nothing.
        if (selected.size() == 1 && showEditor(selected.get(0))) {
            table.refresh();
        }
    }

    private void removeLines() {
        List<Item> selected = table.getSelectedObjects();
        removed.addAll(selected);
        table.removeObjects(selected);
    }

    private boolean showEditor(Item item) {
        LineEditor editor = new LineEditor(item);
        // initialize loads the catalogue and fills the fields. deinitialize runs in finally, so
        // the price editor is released even if the dialog throws.
        editor.initialize();
        try {
            return new SuperDialog(editor).showDialog();
        } finally {
            editor.deinitialize();
        }
    }

    /**
     * Editor of one line. A line not taken from the catalogue is stored there as a new master
     * item when the editor is accepted.
     */
    private class LineEditor extends DialogPanel implements Initializer {

        private final Item item;
        private final JComboBox<MasterItem> master = new JComboBox<>();
        private final JComboBox<ItemType> type = new JComboBox<>(ItemType.values());
        private final JTextField name = new JTextField(30);
        private final JTextField code = new JTextField();
        private final JTextField itemNumber = new JTextField();
        private final JTextField classificationNumber = new JTextField();
        private final JTextField barcode = new JTextField();
        private final JTextField factoryNumber = new JTextField();
        private final JTextField erasingCode = new JTextField();
        private final JTextField unit = new JTextField();
        private final JTextField quantity = new JTextField();
        private final PriceEditor price = new PriceEditor();
        private final JTextField discount = new JTextField();
        private final JCheckBox deposit = new JCheckBox(InvoiceBundle.getString("ITEM_DEPOSIT"));
        private final JCheckBox intermediated = new JCheckBox(InvoiceBundle.getString("INTERMEDIATED_SHORT"));
        private final JTextField description = new JTextField();

        LineEditor(Item item) {
            this.item = item;
            setLayout(new GridBagLayout());
            addRow("ITEM_MASTER_ITEM", master);
            addRow("INVOICE_TYPE", type);
            addRow("INVOICE_DENOMINATION", name);
            addRow("INVOICE_IDENTIFIER", code);
            addRow("INVOICE_ITEM_NUMBER", itemNumber);
            addRow("INVOICE_CLASSIFICATION_NUMBER_SHORT", classificationNumber);
            addRow("ITEM_BARCODE", barcode);
            addRow("ITEM_FACTORY_NUMBER", factoryNumber);
            addRow("ERASING_CODE", erasingCode);
            addRow("INVOICE_QUANTITY_SHORT", quantity);
            addRow("INVOICE_UNIT_SHORT", unit);
            addRow("INVOICE_NET_PRICE_SHORT", price);
            addRow("INVOICE_DISCOUNT_SHORT", discount);
            addRow("INVOICE_DESCRIPTION", description);
            addRow(null, deposit);
            addRow(null, intermediated);
            master.addActionListener(e -> {
                // The blank first entry is null, so choosing it leaves the fields as they are.
                if (master.getSelectedItem() != null) {
                    fill((MasterItem) master.getSelectedItem());
                }
            });
            quantity.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    showQuantity();
                }
            });
        }

        /**
         * The sums of the price editor follow the quantity; one that is no number leaves them.
         */
        private void showQuantity() {
            try {
                price.setQuantity(parse(quantity.getText()));
            } catch (NumberFormatException ex) {
                Log.info("Quantity is no number: " + quantity.getText());
            }
        }

        private void addRow(String key, JComponent component) {
            GridBagConstraints c = new GridBagConstraints();
            // Each row adds exactly two components, a label and an editor, so half the count is
            // the next row index: before the third row there are 4 components, which gives gridy
            // 2.
            c.gridy = getComponentCount() / 2;
            c.insets = new Insets(2, 0, 2, 5);
            c.anchor = GridBagConstraints.LINE_END;
            // A null key still adds an empty label, which keeps two components per row so that the
            // row arithmetic stays right.
            add(key == null ? new JLabel() : new JLabel(InvoiceBundle.getString(key) + ":"), c);
            c.gridx = 1;
            c.anchor = GridBagConstraints.LINE_START;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            add(component, c);
        }

        @Override
        public void initialize() {
            price.initialize();
            DefaultComboBoxModel<MasterItem> model = new DefaultComboBoxModel<>();
            // A null first element lets the box start with no master item chosen. If loading
            // fails, it is the only entry and the error is only logged.
            model.addElement(null);
            try {
                for (MasterItem m : ItemLogic.loadMasterItems()) {
                    model.addElement(m);
                }
            } catch (ItemException ex) {
                Log.error("Load master items.", ex);
            }
            master.setModel(model);
            fill(item);
            BigDecimal q = item.getQuantityChange();
            // The field shows the quantity from the document's side and defaults to 1 when it is
            // zero or unset: an outward line holding -2.5000 shows 2.5.
            quantity.setText(q == null || q.signum() == 0 ? "1" : q.stripTrailingZeros().toPlainString());
            price.setNet(item.price.netPrice);
            price.setTax(item.price.taxRate);
            // Called after the quantity text, net price and tax are set, so the sums are computed
            // from all three.
            showQuantity();
            BigDecimal d = item.price.discountRate;
            // Discount rates are stored as negative fractions and shown as positive percents: a
            // stored -0.1000 shows 10, zero shows an empty field, and action turns 10 back into
            // -0.10.
            discount.setText(d == null || d.signum() == 0 ? "" : d.negate().movePointRight(2).stripTrailingZeros().toPlainString());
            factoryNumber.setText(item.factoryNumber);
            erasingCode.setText(item.erasingCode);
            description.setText(item.description);
        }

        @Override
        public void deinitialize() {
            price.deinitialize();
        }

        /**
         * Shows the catalogue data of a master item; a chosen master item also brings its price.
         */
        private void fill(MasterItem m) {
            type.setSelectedItem(m.type);
            name.setText(m.name);
            code.setText(m.code);
            itemNumber.setText(m.itemNumber);
            classificationNumber.setText(m.classificationNumber);
            barcode.setText(m.barcode);
            unit.setText(m.unit);
            deposit.setSelected(m.deposit);
            intermediated.setSelected(m.intermediated);
            // Identity check: at initialize the line itself is passed in and keeps its own price.
            // A chosen catalogue entry is turned into a temporary line by createItem, which takes
            // the selling price for outward lines and the cost price for inward ones, together
            // with the shared tax rate. The catalogue discount is not taken over here.
            if (m != item) {
                Item line = ItemLogic.createItem(m, direction);
                price.setNet(line.price.netPrice);
                price.setTax(line.price.taxRate);
            }
        }

        private BigDecimal parse(String text) {
            // Spaces are removed and a comma becomes the decimal point, so "1 234,5" parses as
            // 1234.5. Empty or other text throws NumberFormatException.
            return new BigDecimal(text.trim().replace(" ", "").replace(',', '.'));
        }

        @Override
        public boolean action(boolean okPressed) {
            if (!okPressed) {
                return true;
            }
            // The name and number checks run before any field is written, so failing them leaves
            // the line unchanged.
            if (name.getText().trim().isEmpty()) {
                Io.showWarningMessage(getTitle(), InvoiceBundle.getString("ITEM_NAME_NOT_SET"));
                name.requestFocusInWindow();
                return false;
            }
            BigDecimal q;
            BigDecimal d;
            try {
                q = parse(quantity.getText());
                // An empty field means zero. Otherwise the text is a percent: 10 becomes 0.10,
                // negated to -0.10.
                d = discount.getText().trim().isEmpty() ? BigDecimal.ZERO : parse(discount.getText()).movePointLeft(2).negate();
            } catch (NumberFormatException ex) {
                Io.showWarningMessage(getTitle(), InvoiceBundle.getString("ITEM_WRONG_NUMBER"));
                return false;
            }
            MasterItem chosen = (MasterItem) master.getSelectedItem();
            item.type = (ItemType) type.getSelectedItem();
            item.name = name.getText().trim();
            item.code = code.getText().trim();
            item.itemNumber = itemNumber.getText().trim();
            item.classificationNumber = classificationNumber.getText().trim();
            item.barcode = barcode.getText().trim();
            item.factoryNumber = factoryNumber.getText().trim();
            item.erasingCode = erasingCode.getText().trim();
            item.unit = unit.getText().trim();
            item.description = description.getText().trim();
            item.deposit = deposit.isSelected();
            item.intermediated = intermediated.isSelected();
            // The typed quantity is from the document's side; outward lines store it negated, so 3
            // becomes -3.
            item.quantity = direction == ItemDirection.OUTWARD ? q.negate() : q;
            item.price.netPrice = price.getNet();
            item.price.taxRate = price.getTax();
            item.price.discountRate = d;
            // The line price is also copied into the catalogue price of its direction, so that a
            // master item created from this line below carries it.
            if (direction == ItemDirection.OUTWARD) {
                item.sellingPrice.netPrice = item.price.netPrice;
                item.sellingPrice.discountRate = d;
            } else {
                item.costPrice.netPrice = item.price.netPrice;
            }
            // One tax rate for all three prices, because the row has a single TAX_RATE column.
            item.sellingPrice.taxRate = item.costPrice.taxRate = item.price.taxRate;
            // A chosen catalogue entry always wins. With none chosen, a line that already has a
            // master item keeps it, and its catalogue edits stay on the line only. A line without
            // a master item gets a new one stored right away.
            if (chosen != null) {
                item.masterItemId = chosen.id;
            } else if (item.masterItemId == null) {
                try {
                    ItemLogic.createMasterItem(item);
                } catch (ItemException ex) {
                    Log.error("Store master item.", ex);
                    Io.showErrorMessage(getTitle(), InvoiceBundle.getString("ITEM_STORE_ERROR"));
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getTitle() {
            return InvoiceBundle.getString("ITEM_ITEM");
        }

        @Override
        public Icon getLogo() {
            return (item.type == null ? ItemType.PRODUCT : item.type).getIcon(32);
        }
    }
}
