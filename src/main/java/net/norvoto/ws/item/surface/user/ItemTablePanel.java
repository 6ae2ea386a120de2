/*
 * Shows a list of items held in memory in a sortable JTable whose columns map one-to-one onto the
 * COLUMNS constants, in ordinal order. The anonymous model reads rows straight from the items list
 * and computes every cell on request through getValue, so no sum is stored. Methods that change
 * the list fire a full data-changed event afterwards. Code that changes the list from getObjects,
 * or the items in it, must call refresh itself. Hiding a column takes it out of the view only and
 * keeps it in hiddenColumns so it can be added back.
 */
package net.norvoto.ws.item.surface.user;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.item.structure.Item;

/**
 * Table of items held in memory. Quantities are shown as the documents show them, so an outward
 * stock change of -3 appears as 3.
 */
public class ItemTablePanel extends JPanel {

    /**
     * Constant order is the model column order: getColumnName and getValueAt index values() by
     * column number, and TYPE's ordinal is used as a column index, so reordering constants
     * reorders the model.
     */
    public static enum COLUMNS {
        TYPE("INVOICE_TYPE"), CODE("INVOICE_IDENTIFIER"), BARCODE("ITEM_BARCODE"), NAME("INVOICE_DENOMINATION"),
        QUANTITY("INVOICE_QUANTITY_SHORT"), UNIT("INVOICE_UNIT_SHORT"), NET_PRICE("INVOICE_NET_PRICE_SHORT"),
        TAX_RATE("INVOICE_TAX_RATE_SHORT"), DISCOUNT("INVOICE_DISCOUNT_SHORT"), NET_SUM("INVOICE_NET_SUM_SHORT"),
        GROSS_SUM("INVOICE_GROSS_SUM_SHORT");

        private final String title;

        private COLUMNS(String key) {
            // The title is read from the bundle once, when the enum is first initialised.
            title = InvoiceBundle.getString(key);
        }
    }

    private final List<Item> items = new ArrayList<>();
    /**
     * Keeps the very TableColumn objects taken out of the view, so showing a column again brings
     * back its width and renderer.
     */
    private final Map<COLUMNS, TableColumn> hiddenColumns = new EnumMap<>(COLUMNS.class);
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.values().length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS.values()[column].title;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Declaring Icon for TYPE makes JTable draw the cell with its default icon renderer;
            // the other columns show their value's text.
            return column == COLUMNS.TYPE.ordinal() ? Icon.class : Object.class;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return getValue(items.get(row), COLUMNS.values()[column]);
        }
    };
    private final JTable table = new JTable(model);

    public ItemTablePanel() {
        // With a sorter, view rows differ from model rows, which is why getSelectedObjects
        // converts each index.
        table.setAutoCreateRowSorter(true);
        // The TYPE ordinal works as a view index here only because no column has been hidden or
        // moved yet.
        table.getColumnModel().getColumn(COLUMNS.TYPE.ordinal()).setMaxWidth(30);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    private static Object getValue(Item item, COLUMNS column) {
        BigDecimal quantity = item.getQuantityChange();
        BigDecimal net = item.price.netPrice;
        BigDecimal discount = item.price.discountRate == null ? BigDecimal.ZERO : item.price.discountRate;
        // Net sum is price × quantity × (1 + discount rate), with discounts stored as negative
        // rates: price 100, quantity 3, discount -0.1 gives 100 × 3 × 0.9 = 270. A missing
        // discount counts as zero, and a missing price or quantity makes the sum null.
        BigDecimal netSum = net == null || quantity == null ? null : net.multiply(quantity).multiply(discount.add(BigDecimal.ONE));
        switch (column) {
            case TYPE:
                return item.type == null ? null : item.type.getIcon(16);
            case CODE:
                return item.code;
            case BARCODE:
                return item.barcode;
            case NAME:
                return item.name;
            case QUANTITY:
                return quantity;
            case UNIT:
                return item.unit;
            case NET_PRICE:
                return net;
            case TAX_RATE:
                return item.price.taxRate;
            // A zero discount gives null, so the cell stays blank; -0.125 becomes 0.125, then
            // 12.5, then "12.5%".
            case DISCOUNT:
                // Discounts are stored as negative rates: -0.1 is shown as 10.
                return discount.signum() == 0 ? null : discount.negate().movePointRight(2).stripTrailingZeros().toPlainString() + "%";
            case NET_SUM:
                // Rounding happens only for display, two places half up, so 12.345 shows as 12.35.
                return netSum == null ? null : netSum.setScale(2, RoundingMode.HALF_UP);
            case GROSS_SUM:
                // If getTaxRateValue gives 0.27, a net sum of 270 becomes 270 × 1.27 = 342.90; a
                // missing tax rate leaves the cell blank.
                return netSum == null || item.price.taxRate == null ? null
                        : netSum.multiply(BigDecimal.ONE.add(item.price.taxRate.getTaxRateValue())).setScale(2, RoundingMode.HALF_UP);
            default:
                return null;
        }
    }

    /**
     * Hides or shows the column. Hidden columns keep their place in the model.
     */
    public void setDefaultVisibility(COLUMNS column, boolean visible) {
        // Removing first keeps the map holding only columns hidden right now, since a hide request
        // puts the entry back.
        TableColumn hidden = hiddenColumns.remove(column);
        if (visible && hidden != null) {
            // addColumn appends at the right end of the view, so a column shown again need not
            // return to its old place.
            table.addColumn(hidden);
        } else if (!visible) {
            // An already hidden column is not in the view any more, so the stored object is reused
            // instead of looking it up.
            if (hidden == null) {
                // The model index is converted because earlier hides or user drags shift view
                // positions.
                hidden = table.getColumnModel().getColumn(table.convertColumnIndexToView(column.ordinal()));
                table.removeColumn(hidden);
            }
            hiddenColumns.put(column, hidden);
        }
    }

    /**
     * The live list of the shown items.
     */
    public List<Item> getObjects() {
        // The list is handed out as is, with no copy.
        return items;
    }

    public void addObjects(Collection<Item> list) {
        // Duplicates are kept, so an item added twice shows as two rows.
        items.addAll(list);
        model.fireTableDataChanged();
    }

    public void setObjects(Collection<Item> list) {
        items.clear();
        // Going through addObjects fires one change event for the clear and the add together.
        addObjects(list);
    }

    public List<Item> getSelectedObjects() {
        List<Item> selected = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            selected.add(items.get(table.convertRowIndexToModel(row)));
        }
        return selected;
    }

    public void removeObjects(Collection<Item> list) {
        // removeAll drops every element equal to one in the list, using Item's equals.
        items.removeAll(list);
        model.fireTableDataChanged();
    }

    /**
     * Shows changes made to the items themselves.
     */
    public void refresh() {
        // Needed after editing fields of items in place, since the model has no other way to learn
        // of it.
        model.fireTableDataChanged();
    }

    public JTable getTable() {
        return table;
    }
}
