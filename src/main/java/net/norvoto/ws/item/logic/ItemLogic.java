/*
 * Moves master items and item movements between Java objects and the MASTER_ITEM and ITEM tables.
 * Every read goes through load, which runs a query under the database's retry helper and fills
 * fresh objects with read. Every write goes through write, which binds parameters through a Binder
 * and, for an insert, stores the generated key as the object's id. setCatalogueData and
 * setItemData bind strictly by position, so the column strings, the placeholder counts and these
 * two methods must change together.
 */
package net.norvoto.ws.item.logic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.item.exception.ItemException;
import net.norvoto.ws.item.structure.Item;
import net.norvoto.ws.item.structure.ItemDirection;
import net.norvoto.ws.item.structure.ItemState;
import net.norvoto.ws.item.structure.ItemType;
import net.norvoto.ws.item.structure.MasterItem;
import net.norvoto.ws.units.TaxRate;

/**
 * Reads and writes master items and item movements.
 */
public class ItemLogic {

    /**
     * The catalogue columns, bound by setCatalogueData in this order.
     */
    private static final String CATALOGUE_COLUMNS = "TYPE,NAME,CODE,ITEM_NUMBER,CLASSIFICATION_NUMBER,BARCODE,UNIT,TAX_RATE_TYPE,TAX_RATE,SELLING_PRICE,SELLING_DISCOUNT_RATE,COST_PRICE,DEPOSIT,INTERMEDIATED";
    /**
     * Thirteen movement columns followed by the fourteen catalogue ones, 27 in all. setItemData
     * binds them in this order, and merge's insert uses placeholders(27).
     */
    private static final String ITEM_COLUMNS = "MASTER_ITEM_ID,INVOICE_ID,CUSTOMER_ID,CONNECTION_KEY,CONNECTION_ID,DIRECTION,STATE,FACTORY_NUMBER,ERASING_CODE,DESCRIPTION,QUANTITY,PRICE,DISCOUNT_RATE," + CATALOGUE_COLUMNS;

    private ItemLogic() {
    }

    public static List<MasterItem> loadMasterItems() throws ItemException {
        return load("Load master items.", "SELECT * FROM MASTER_ITEM ORDER BY NAME", MasterItem.class, pse -> { });
    }

    /**
     * Items belonging to the given record, in the order they were stored.
     */
    public static List<Item> loadList(RecordConnection connection) throws ItemException {
        // Both the condition text and connection::bind come from RecordConnection, which fills the
        // condition's parameters.
        return load("Load items.", "SELECT * FROM ITEM WHERE " + RecordConnection.PARAMETER_CONDITION + " ORDER BY ITEM_ID", Item.class, connection::bind);
    }

    /**
     * Items billed by the given invoice but belonging to another record.
     */
    public static List<Item> loadExternalList(Integer invoiceId) throws ItemException {
        // The invoice id is bound first for INVOICE_ID=?. A connection to the INVOICE record with
        // the same id then fills the negated condition, which leaves the items that point at the
        // invoice but are connected to another record.
        return load("Load external items.", "SELECT * FROM ITEM WHERE INVOICE_ID=? AND NOT (" + RecordConnection.PARAMETER_CONDITION + ") ORDER BY ITEM_ID", Item.class, pse -> {
            pse.setInt(invoiceId);
            new RecordConnection("INVOICE", invoiceId).bind(pse);
        });
    }

    /**
     * Builds one instance of c per row through its no-argument constructor and fills it with read;
     * Item and MasterItem both have such a constructor. A null result from queryWithRetry becomes
     * an ItemException carrying the task text, so callers get either a list, possibly empty, or an
     * exception.
     */
    private static <T extends MasterItem> List<T> load(String task, String query, Class<T> c, Binder binder) throws ItemException {
        Object result = Database.getInstance().queryWithRetry(task, () -> {
            List<T> list = new ArrayList<>();
            try (PreparedStatement p = Database.getInstance().prepareStatement(query)) {
                binder.bind(new PreparedStatementExtension(p));
                ResultSet r = p.executeQuery();
                while (r.next()) {
                    T x = c.newInstance();
                    read(r, x);
                    list.add(x);
                }
            }
            return list;
        });
        if (result == null) {
            throw new ItemException(task);
        }
        return (List<T>) result;
    }

    private static void read(ResultSet r, MasterItem x) throws SQLException {
        // Enum columns hold ordinals, so reordering ItemType, ItemDirection or ItemState changes
        // the meaning of stored rows. An ordinal past the end of the enum throws
        // ArrayIndexOutOfBoundsException.
        x.type = ItemType.values()[r.getInt("TYPE")];
        x.name = r.getString("NAME");
        x.code = r.getString("CODE");
        x.itemNumber = r.getString("ITEM_NUMBER");
        x.classificationNumber = r.getString("CLASSIFICATION_NUMBER");
        x.barcode = r.getString("BARCODE");
        x.unit = r.getString("UNIT");
        BigDecimal rate = r.getBigDecimal("TAX_RATE");
        // A row holds one tax rate. Without a TAX_RATE value every price gets a null rate,
        // whatever TAX_RATE_TYPE says. The same TaxRate object goes into the selling price, the
        // cost price and, for items, the movement price.
        TaxRate taxRate = rate == null ? null : TaxRate.getInstance((Integer) r.getObject("TAX_RATE_TYPE"), rate);
        x.sellingPrice.netPrice = r.getBigDecimal("SELLING_PRICE");
        x.sellingPrice.discountRate = r.getBigDecimal("SELLING_DISCOUNT_RATE");
        x.sellingPrice.taxRate = x.costPrice.taxRate = taxRate;
        x.costPrice.netPrice = r.getBigDecimal("COST_PRICE");
        // On the SMALLINT flag columns, 0 reads as false and 1 as true, the two values
        // setCatalogueData writes.
        x.deposit = r.getBoolean("DEPOSIT");
        x.intermediated = r.getBoolean("INTERMEDIATED");
        if (x instanceof Item) {
            Item i = (Item) x;
            // An Item's own key is ITEM_ID, and MASTER_ITEM_ID is its link to the catalogue. For a
            // plain master item that column is the key itself.
            i.id = (Integer) r.getObject("ITEM_ID");
            i.masterItemId = (Integer) r.getObject("MASTER_ITEM_ID");
            i.invoiceId = (Integer) r.getObject("INVOICE_ID");
            i.setCustomerId((Integer) r.getObject("CUSTOMER_ID"));
            i.connection = RecordConnection.load(r);
            i.direction = ItemDirection.values()[r.getInt("DIRECTION")];
            i.state = ItemState.values()[r.getInt("STATE")];
            i.factoryNumber = r.getString("FACTORY_NUMBER");
            i.erasingCode = r.getString("ERASING_CODE");
            i.description = r.getString("DESCRIPTION");
            i.quantity = r.getBigDecimal("QUANTITY");
            i.price.netPrice = r.getBigDecimal("PRICE");
            i.price.discountRate = r.getBigDecimal("DISCOUNT_RATE");
            i.price.taxRate = taxRate;
        } else {
            x.id = (Integer) r.getObject("MASTER_ITEM_ID");
        }
    }

    /**
     * Stores the catalogue data of the item as a new master item and links the item to it.
     */
    public static void createMasterItem(Item item) throws ItemException {
        // The new master item has no id, so storeMasterItem inserts it and write sets the
        // generated key, which is then copied to the item. Only catalogue fields are copied; the
        // movement price, quantity and state stay on the item.
        MasterItem master = new MasterItem();
        copyCatalogueData(item, master);
        storeMasterItem(master);
        item.masterItemId = master.id;
    }

    private static void storeMasterItem(MasterItem x) throws ItemException {
        // Without an id this is an INSERT of the 14 catalogue columns, otherwise an UPDATE. The
        // replace turns "TYPE,NAME" into "TYPE=?,NAME", and the appended =? closes the last
        // column, giving one placeholder per column plus one for the trailing id.
        String query = x.id == null
                ? "INSERT INTO MASTER_ITEM (" + CATALOGUE_COLUMNS + ") VALUES (" + placeholders(14) + ")"
                : "UPDATE MASTER_ITEM SET " + CATALOGUE_COLUMNS.replace(",", "=?,") + "=? WHERE MASTER_ITEM_ID=?";
        write("Store master item.", query, x, pse -> {
            setCatalogueData(pse, x, x.sellingPrice.taxRate);
            if (x.id != null) {
                pse.setInt(x.id);
            }
        });
    }

    /**
     * Stores the item: a new one is inserted, a stored one updated. An item without a master item
     * first gets one made of its own catalogue data.
     */
    public static void merge(Item item) throws ItemException {
        // Creating the master item first means the item row is written with a MASTER_ITEM_ID. This
        // also happens for an already stored item that has no master item.
        if (item.masterItemId == null) {
            createMasterItem(item);
        }
        if (item.id == null) {
            // write stores the generated ITEM_ID in item.id, so a second merge of the same object
            // updates the row instead of inserting it again.
            write("Insert item.", "INSERT INTO ITEM (" + ITEM_COLUMNS + ") VALUES (" + placeholders(27) + ")", item, pse -> setItemData(pse, item));
        } else {
            update(item);
        }
    }

    public static void update(Item item) throws ItemException {
        // Checked first, because with a null id write would treat the update as an insert and try
        // to read a generated key.
        if (item.id == null) {
            throw new ItemException("Update of an item without id.");
        }
        write("Update item.", "UPDATE ITEM SET " + ITEM_COLUMNS.replace(",", "=?,") + "=? WHERE ITEM_ID=?", item, pse -> {
            setItemData(pse, item);
            pse.setInt(item.id);
        });
    }

    public static void cancel(Item item) throws ItemException {
        item.state = ItemState.CANCELLED;
        update(item);
    }

    public static void delete(Item item) throws ItemException {
        // x is null, so write runs a plain update and reads no key. The id is cleared only after
        // success, so merging the same object later inserts it as a new row.
        write("Delete item.", "DELETE FROM ITEM WHERE ITEM_ID=?", null, pse -> pse.setInt(item.id));
        item.id = null;
    }

    public static void deleteAll(RecordConnection connection) throws ItemException {
        write("Delete items.", "DELETE FROM ITEM WHERE " + RecordConnection.PARAMETER_CONDITION, null, connection::bind);
    }

    private interface Binder {
        void bind(PreparedStatementExtension pse) throws SQLException;
    }

    /**
     * Runs an insert, update or delete; an insert sets the generated id on the object (null for a delete).
     */
    private static void write(String task, String query, MasterItem x, Binder binder) throws ItemException {
        // Decided once before running, from whether the object has an id yet, so the branch inside
        // does not depend on the id that executeStore sets.
        boolean insert = x != null && x.id == null;
        boolean done = Database.getInstance().updateWithRetry(task, () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                binder.bind(pse);
                if (insert) {
                    x.id = pse.executeStore(null);
                } else {
                    p.executeUpdate();
                }
            }
            return true;
        });
        if (!done) {
            throw new ItemException(task);
        }
    }

    private static void setItemData(PreparedStatementExtension pse, Item x) throws SQLException {
        pse.setInt(x.masterItemId);
        pse.setInt(x.invoiceId);
        pse.setInt(x.getCustomerId());
        pse.setString(x.connection == null ? null : x.connection.getKey(), false);
        pse.setInt(x.connection == null ? null : x.connection.getId());
        pse.setShort((short) x.direction.ordinal());
        pse.setShort((short) x.state.ordinal());
        pse.setString(x.factoryNumber, false);
        pse.setString(x.erasingCode, false);
        pse.setString(x.description, false);
        pse.setBigDecimal(x.quantity);
        pse.setBigDecimal(x.price.netPrice);
        pse.setBigDecimal(x.price.discountRate == null ? BigDecimal.ZERO : x.price.discountRate);
        // The movement's own tax rate goes into the shared TAX_RATE column; when the row is read
        // back, this rate is put into all three prices.
        setCatalogueData(pse, x, x.price.taxRate);
    }

    private static void setCatalogueData(PreparedStatementExtension pse, MasterItem x, TaxRate taxRate) throws SQLException {
        // A missing type is stored as PRODUCT, whose ordinal 0 is also the column default.
        pse.setShort((short) (x.type == null ? ItemType.PRODUCT : x.type).ordinal());
        pse.setString(x.name, false);
        pse.setString(x.code, false);
        pse.setString(x.itemNumber, false);
        pse.setString(x.classificationNumber, false);
        pse.setString(x.barcode, false);
        pse.setString(x.unit, false);
        // TAX_RATE_TYPE is NOT NULL, so without a rate the type is written as 0 and TAX_RATE as
        // null, and read then yields a null rate. Likewise a missing discount is written as zero
        // for the NOT NULL discount column.
        pse.setInt(taxRate == null ? 0 : taxRate.getType());
        pse.setBigDecimal(taxRate == null ? null : taxRate.getTaxRateValue());
        pse.setBigDecimal(x.sellingPrice.netPrice);
        pse.setBigDecimal(x.sellingPrice.discountRate == null ? BigDecimal.ZERO : x.sellingPrice.discountRate);
        pse.setBigDecimal(x.costPrice.netPrice);
        pse.setShort((short) (x.deposit ? 1 : 0));
        pse.setShort((short) (x.intermediated ? 1 : 0));
    }

    private static String placeholders(int count) {
        // For example placeholders(3) gives "?,?,?"; a count of zero gives an empty string.
        return String.join(",", Collections.nCopies(count, "?"));
    }

    private static void copyCatalogueData(MasterItem from, MasterItem to) {
        // Copies field values into the target's own Price objects instead of sharing them, so
        // later changes to one object's prices do not reach the other.
        to.type = from.type;
        to.name = from.name;
        to.code = from.code;
        to.itemNumber = from.itemNumber;
        to.classificationNumber = from.classificationNumber;
        to.barcode = from.barcode;
        to.unit = from.unit;
        to.sellingPrice.netPrice = from.sellingPrice.netPrice;
        to.sellingPrice.taxRate = from.sellingPrice.taxRate;
        to.sellingPrice.discountRate = from.sellingPrice.discountRate;
        to.costPrice.netPrice = from.costPrice.netPrice;
        to.costPrice.taxRate = from.costPrice.taxRate;
        to.deposit = from.deposit;
        to.intermediated = from.intermediated;
    }

    /**
     * A new movement of the master item, one unit, priced at the selling price when outward and
     * at the cost price when inward.
     */
    public static Item createItem(MasterItem master, ItemDirection direction) {
        Item item = new Item();
        copyCatalogueData(master, item);
        item.masterItemId = master.id;
        item.direction = direction;
        // The quantity is the stock change: one piece going out is -1, one coming in is +1.
        item.quantity = direction == ItemDirection.OUTWARD ? BigDecimal.ONE.negate() : BigDecimal.ONE;
        // Outward lines take the selling price and its discount. Inward lines take the cost price,
        // and their discount stays at the zero set by Item's constructor. In both cases the tax
        // rate comes from the selling price, the one both prices share.
        if (direction == ItemDirection.OUTWARD) {
            item.price.netPrice = master.sellingPrice.netPrice;
            item.price.discountRate = master.sellingPrice.discountRate;
        } else {
            item.price.netPrice = master.costPrice.netPrice;
        }
        item.price.taxRate = master.sellingPrice.taxRate;
        return item;
    }

    /**
     * One outward deposit service line worth the given gross value at the tax rate; a deduction
     * line has a negative price.
     */
    public static Item createDepositItem(TaxRate taxRate, BigDecimal grossValue, boolean deduction) {
        Item item = new Item();
        item.type = ItemType.SERVICE;
        item.deposit = true;
        item.name = InvoiceBundle.getString(deduction ? "ITEM_DEPOSIT_DEDUCTION" : "ITEM_DEPOSIT");
        item.direction = ItemDirection.OUTWARD;
        item.quantity = BigDecimal.ONE.negate();
        // Net is derived from gross at four decimals, rounding half up, to match the DECIMAL(13,4)
        // columns. With a rate value of 0.27, a gross of 127 gives 100.0000, and a gross of 100
        // gives 78.7402 (100/1.27 = 78.74015...).
        BigDecimal net = grossValue.divide(BigDecimal.ONE.add(taxRate.getTaxRateValue()), 4, RoundingMode.HALF_UP);
        // A deduction only flips the sign of the price; the quantity stays -1.
        item.price.netPrice = item.sellingPrice.netPrice = deduction ? net.negate() : net;
        item.price.taxRate = item.sellingPrice.taxRate = taxRate;
        return item;
    }
}
