/*
 * Shows invoice items from all invoices in one table, with fields of each item's parent invoice
 * alongside the item's own fields. installColumns decides which columns exist. queryColumn
 * registers the SQL fields and the INVOICE join that each column needs, and the ResultSet overload
 * of fillColumn turns those fields into cell values, computing discounted prices and sums with
 * BigDecimal. The InvoiceItem overload fills cells from loaded entities instead, reading invoice
 * data through a one-invoice cache held in the invoice field. fillTable invalidates that cache
 * before each refill and clearTemporaryData drops it. initialize sets a static filter that hides
 * other users' items from users without the privilege to view others' invoices.
 */
package net.norvoto.ws.invoice;

import icon.onebit.OnebitIcon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.TableColumn;

import net.norvoto.ws.customer.CustomerModule;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IconTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws.table.renderer.PercentTableCellRenderer;
import net.norvoto.ws.type.ColoredTypeTableCellRenderer;
import net.norvoto.ws.type.IconTypeTableCellRenderer;
import net.norvoto.ws.units.TaxRate;

/**
 * Implementation of a database table of all invoice items independently of invoices.
 * 
 */
public class AllInvoiceItemsTable extends IntegratedTable<InvoiceItem> {

    /**
     * Shared by all instances and used for most column titles, while several columns call
     * InvoiceBundle.getString directly for theirs.
     */
    private static final ResourceBundle bundle = InvoiceBundle.getResource();
    /**
     * Formats quantity cells with at least one integer digit and exactly two decimals, grouped by
     * the locale's separators; 1234.5 shows as 1,234.50 with English symbols. It is a per-instance
     * field because the constructor changes its rounding mode and the quantity renderer keeps a
     * reference to it.
     */
    private final DecimalFormat fractionFormat = new DecimalFormat("###,##0.00");
    /**
     * Cache of the parent invoice last loaded by updateInvoice, so consecutive cells and rows of
     * the same invoice cost one load. fillTable nulls its id to force a reload, and
     * clearTemporaryData discards it.
     */
    private Invoice invoice;

    /**
     * Constants representing the JTable column identifiers.
     */
    public static enum COLUMNS {

        /**
         * Identifiers stored on each IntegratedColumn and cast back in queryColumn and in both
         * fillColumn methods. Enum order is not column order, since installColumns adds NAME
         * before CODE. DELETE has no case in any switch, so it gets only the join and a null cell
         * value.
         */
        ID, INVOICE_REFERENCE_NUMBER, INVOICE_TYPE, INVOICE_CUSTOMER, INVOICE_ADDRESS, INVOICE_VAT_NUMBER, INVOICE_CREATION_TIME, INVOICE_DELIVERY_TIME, INVOICE_DEADLINE, INVOICE_PAYMENT_TYPE, TYPE, CODE, ITEM_NUMBER, CLASSIFICATION_NUMBER, ERASING_CODE, NAME, QUANTITY, UNIT, DISCOUNT, TAX_RATE, NET_PRICE, GROSS_PRICE, NET_SUM, TAX_SUM, GROSS_SUM, DELETE, SYSTEM_CREATION_TIME, SYSTEM_CREATOR
    }

    /**
     * Creates a table of invoice items. Sets the object class, the title and the table name.
     */
    public AllInvoiceItemsTable() {
        // Must run before installColumns hands this format to the quantity renderer. HALF_UP
        // replaces DecimalFormat's default HALF_EVEN, so 0.125 displays as 0.13 rather than 0.12.
        fractionFormat.setRoundingMode(RoundingMode.HALF_UP);
        setObjectClass(InvoiceItem.class);
        setTitle(bundle.getString("INVOICE_ITEMS"));
        setTableName(InvoiceItem.TABLE_NAME);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Without authentication every user sees all rows. With it, a user lacking
        // VIEW_OTHERS_INVOICES sees only the items they created, matched on the creator field of
        // the item table; for user id 7 the filter text is T.SYSTEM_CREATOR=7.
        if (DatabaseConfiguration.isAuthenticationEnabled() && !Database.getInstance().getUserHandler().getUser().hasPrivilege(InvoicePrivilege.VIEW_OTHERS_INVOICES)) {
            setStaticFilter("T." + DatabaseSystemFields.SYSTEM_CREATOR + "=" + Database.getInstance().getUserHandler().getUser().getId());
        } else {
            // Null removes any static filter left by an earlier call, so a privileged user is not
            // restricted.
            setStaticFilter(null);
        }
    }

    /**
     * Columns are added one by one in the order written here, not in COLUMNS order. Which ones
     * exist depends on the inherited type value, on the customer module being active, on the
     * default locale and on whether authentication is on. Because of this, queryColumn and
     * fillColumn carry cases for identifiers that may never be installed.
     */
    public void installColumns() {

        // Initialize and add table columns.
        IntegratedColumn column;
        // When the inherited type is 2 or 3 the item ID column is left out; otherwise it is a
        // fixed, always visible column. It has no filter class but can be searched on
        // T.INVOICE_ITEM_ID.
        if (type != 2 && type != 3) {
            column = new IntegratedColumn();
            column.setDefaultVisibility(true);
            column.setFixed(true);
            column.setIdentifier(COLUMNS.ID);
            column.setTitle(bundle.getString("INVOICE_ID"));
            column.setCellRenderer(new IntegratedTableCellRenderer(4));
            column.setFilterClass(null);
            column.setWeight(-1);
            column.setFixWidth(100);
            column.setFilterOrderField("T.INVOICE_ITEM_ID");
            column.setSqlType(Types.INTEGER);
            column.setSearchingEnabled(true);
            addIntegratedColumn(column);
        }

        // Reference number
        column = new IntegratedColumn();
        // The query field name must equal the alias INVOICE_REFERENCE_NUMBER given in queryColumn
        // and read in fillColumn, while the filter and order field names the joined column
        // I.REFERENCE_NUMBER, which exists only through the INVOICE join.
        column.setDefaultVisibility(true);
        column.setFixed(false);
        column.setIdentifier(COLUMNS.INVOICE_REFERENCE_NUMBER);
        column.setTitle(bundle.getString("INVOICE_REFERENCE_NUMBER"));
        column.setCellRenderer(new IntegratedTableCellRenderer(2));
        column.setFilterClass(StringTableFilter.class);
        column.setFixWidth(180);
        column.setFilterOrderField("I.REFERENCE_NUMBER");
        column.setQueryFiled("INVOICE_REFERENCE_NUMBER");
        column.setSqlType(Types.VARCHAR);
        column.setSearchingEnabled(true);
        addIntegratedColumn(column);

        // Invoice type.
        column = new IntegratedColumn();
        // The invoice type is stored as a SMALLINT code; both fillColumn paths turn it into an
        // InvoiceType object, which the colored renderer draws.
        column.setDefaultVisibility(true);
        column.setFixed(false);
        column.setIdentifier(COLUMNS.INVOICE_TYPE);
        column.setTitle(bundle.getString("INVOICE_INVOICE_TYPE"));
        column.setCellRenderer(new ColoredTypeTableCellRenderer());
        column.setFilterClass(InvoiceTypeTableFilter.class);
        column.setFilterOrderField("I.TYPE");
        column.setQueryFiled("INVOICE_TYPE");
        column.setSqlType(Types.SMALLINT);
        column.setWeight(5);
        addIntegratedColumn(column);

        // Customer name.
        if (Modules.getInstance().isModuleActive(CustomerModule.class)) {
            // The three customer columns are added only while the customer module is active. Name
            // and VAT number start visible and address starts hidden; all three are searchable
            // text columns.
            column = new IntegratedColumn();
            column.setFixed(false);
            column.setDefaultVisibility(true);
            column.setIdentifier(COLUMNS.INVOICE_CUSTOMER);
            column.setTitle(InvoiceBundle.getString("INVOICE_CUSTOMER"));
            column.setCellRenderer(new IntegratedTableCellRenderer(2));
            column.setFilterClass(StringTableFilter.class);
            column.setFilterOrderField("I.CUSTOMER_NAME");
            // The alias CUSTOMER_NAME drops the INVOICE_ prefix that most other invoice fields
            // use, and the ResultSet label in fillColumn uses the same name.
            column.setQueryFiled("CUSTOMER_NAME");
            column.setSqlType(Types.VARCHAR);
            column.setSearchingEnabled(true);
            // Weight 10, twice the 5 that most other text columns get.
            column.setWeight(10);
            addIntegratedColumn(column);

            // Customer address.
            column = new IntegratedColumn();
            column.setFixed(false);
            column.setDefaultVisibility(false);
            column.setIdentifier(COLUMNS.INVOICE_ADDRESS);
            column.setTitle(InvoiceBundle.getString("INVOICE_ADDRESS"));
            column.setCellRenderer(new IntegratedTableCellRenderer(2));
            column.setFilterClass(StringTableFilter.class);
            column.setFilterOrderField("I.CUSTOMER_ADDRESS");
            column.setQueryFiled("CUSTOMER_ADDRESS");
            column.setSqlType(Types.VARCHAR);
            column.setSearchingEnabled(true);
            column.setWeight(10);
            addIntegratedColumn(column);

            // VAT number.
            column = new IntegratedColumn();
            column.setDefaultVisibility(true);
            column.setFixed(false);
            column.setIdentifier(COLUMNS.INVOICE_VAT_NUMBER);
            column.setTitle(InvoiceBundle.getString("INVOICE_VAT_NUMBER"));
            column.setCellRenderer(new IntegratedTableCellRenderer(2));
            column.setFilterClass(StringTableFilter.class);
            column.setFilterOrderField("I.CUSTOMER_VAT_NUMBER");
            column.setQueryFiled("CUSTOMER_VAT_NUMBER");
            column.setSqlType(Types.VARCHAR);
            column.setSearchingEnabled(true);
            column.setWeight(10);
            addIntegratedColumn(column);
        }

        // Creation date.
        column = new IntegratedColumn();
        // This is the invoice's own creation time from the joined table. SYSTEM_CREATION_TIME near
        // the end of this method is read from the item table instead.
        column.setFixed(false);
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.INVOICE_CREATION_TIME);
        column.setTitle(InvoiceBundle.getString("INVOICE_CREATION_TIME"));
        column.setCellRenderer(new IntegratedTableCellRenderer(0));
        column.setFilterClass(TimestampTableFilter.class);
        column.setFilterOrderField("I.CREATION_TIME");
        column.setQueryFiled("INVOICE_CREATION_TIME");
        column.setSqlType(Types.TIMESTAMP);
        column.setSearchingEnabled(true);
        column.setFixWidth(80);
        addIntegratedColumn(column);

        // Delivery time.
        column = new IntegratedColumn();
        column.setFixed(false);
        // Delivery time and deadline start hidden but can still be filtered as timestamps and
        // searched.
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.INVOICE_DELIVERY_TIME);
        column.setTitle(InvoiceBundle.getString("INVOICE_FULFILL_TIME_SHORT"));
        column.setCellRenderer(new IntegratedTableCellRenderer(0));
        column.setFilterClass(TimestampTableFilter.class);
        column.setFilterOrderField("I.DELIVERY_TIME");
        column.setQueryFiled("INVOICE_DELIVERY_TIME");
        column.setSqlType(Types.TIMESTAMP);
        column.setSearchingEnabled(true);
        column.setFixWidth(80);
        addIntegratedColumn(column);

        // Deadline
        column = new IntegratedColumn();
        column.setFixed(false);
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.INVOICE_DEADLINE);
        column.setTitle(InvoiceBundle.getString("INVOICE_DEADLINE"));
        column.setCellRenderer(new IntegratedTableCellRenderer(0));
        column.setFilterClass(TimestampTableFilter.class);
        column.setFilterOrderField("I.DEADLINE");
        column.setQueryFiled("INVOICE_DEADLINE");
        column.setSqlType(Types.TIMESTAMP);
        column.setSearchingEnabled(true);
        column.setFixWidth(80);
        addIntegratedColumn(column);

        // Payment method
        column = new IntegratedColumn();
        // Payment type is filtered as free text on I.PAYMENT_TYPE, and both fillColumn paths
        // return it as read, with no mapping to a type object.
        column.setFixed(false);
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.INVOICE_PAYMENT_TYPE);
        column.setTitle(InvoiceBundle.getString("INVOICE_PAYMENT_METHOD_SHORT"));
        column.setCellRenderer(new IntegratedTableCellRenderer(2));
        column.setFilterClass(StringTableFilter.class);
        column.setFilterOrderField("I.PAYMENT_TYPE");
        column.setQueryFiled("INVOICE_PAYMENT_TYPE");
        column.setSqlType(Types.VARCHAR);
        column.setSearchingEnabled(true);
        column.setWeight(5);
        addIntegratedColumn(column);

        // Item type.
        column = new IntegratedColumn();
        // The item's own type comes from T.TYPE, is resolved through InvoiceItemType.TYPES and
        // drawn with an icon renderer. setTypeFilter restricts rows on the same field.
        column.setDefaultVisibility(true);
        column.setFixed(false);
        column.setIdentifier(COLUMNS.TYPE);
        column.setTitle(bundle.getString("INVOICE_TYPE"));
        column.setCellRenderer(new IconTypeTableCellRenderer());
        column.setFilterClass(InvoiceItemTypeTableFilter.class);
        column.setFilterOrderField("T.TYPE");
        column.setQueryFiled("TYPE");
        column.setSqlType(Types.SMALLINT);
        column.setFixWidth(180);
        addIntegratedColumn(column);

        // Denomination.
        column = new IntegratedColumn();
        // Name is fixed like the ID column, while code, item number and classification number
        // below leave the fixed flag at its default.
        column.setFixed(true);
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.NAME);
        column.setTitle(bundle.getString("INVOICE_DENOMINATION"));
        column.setCellRenderer(new IntegratedTableCellRenderer(2));
        column.setFilterClass(StringTableFilter.class);
        column.setFilterOrderField("T.NAME");
        column.setQueryFiled("NAME");
        column.setSqlType(Types.VARCHAR);
        column.setSearchingEnabled(true);
        column.setWeight(10);
        addIntegratedColumn(column);

        // Identifier code.
        column = new IntegratedColumn();
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.CODE);
        column.setTitle(bundle.getString("INVOICE_IDENTIFIER"));
        column.setCellRenderer(new IntegratedTableCellRenderer(2));
        column.setFilterClass(StringTableFilter.class);
        column.setFilterOrderField("T.CODE");
        column.setQueryFiled("CODE");
        column.setSqlType(Types.VARCHAR);
        column.setSearchingEnabled(true);
        column.setWeight(5);
        addIntegratedColumn(column);

        // Item number.
        column = new IntegratedColumn();
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.ITEM_NUMBER);
        column.setTitle(bundle.getString("INVOICE_ITEM_NUMBER"));
        column.setCellRenderer(new IntegratedTableCellRenderer(2));
        column.setFilterClass(StringTableFilter.class);
        column.setFilterOrderField("T.ITEM_NUMBER");
        column.setQueryFiled("ITEM_NUMBER");
        column.setSqlType(Types.VARCHAR);
        column.setSearchingEnabled(true);
        column.setWeight(5);
        addIntegratedColumn(column);

        // Classification number.
        column = new IntegratedColumn();
        // Classification number starts hidden, unlike code and item number, but stays searchable.
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.CLASSIFICATION_NUMBER);
        column.setTitle(bundle.getString("INVOICE_CLASSIFICATION_NUMBER_SHORT"));
        column.setCellRenderer(new IntegratedTableCellRenderer(2));
        column.setFilterClass(StringTableFilter.class);
        column.setFilterOrderField("T.CLASSIFICATION_NUMBER");
        column.setQueryFiled("CLASSIFICATION_NUMBER");
        column.setSqlType(Types.VARCHAR);
        column.setSearchingEnabled(true);
        column.setWeight(5);
        addIntegratedColumn(column);

        // The erasing code column is offered only when the default locale is Language.HU; the
        // switches below keep its cases either way.
        if (Language.getDefaultLocale() == Language.HU) {
            // Erasing code.
            column = new IntegratedColumn();
            column.setIdentifier(COLUMNS.ERASING_CODE);
            column.setDefaultVisibility(false);
            column.setTitle(InvoiceBundle.getString("ERASING_CODE"));
            column.setCellRenderer(new IntegratedTableCellRenderer(2));
            column.setFilterClass(StringTableFilter.class);
            column.setFilterOrderField("T.ERASING_CODE");
            column.setQueryFiled("ERASING_CODE");
            column.setSqlType(Types.VARCHAR);
            column.setSearchingEnabled(true);
            column.setWeight(5);
            addIntegratedColumn(column);
        }

        // Quantity.
        column = new IntegratedColumn();
        // Quantity uses the two-decimal fractionFormat rather than the currency format used by the
        // price columns, and no filter class is set for it.
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.QUANTITY);
        column.setTitle(bundle.getString("INVOICE_QUANTITY_SHORT"));
        column.setCellRenderer(new DecimalTableCellRenderer(fractionFormat, 4));
        column.setFilterOrderField("T.QUANTITY");
        column.setQueryFiled("QUANTITY");
        column.setFixWidth(100);
        column.setSqlType(Types.DECIMAL);
        addIntegratedColumn(column);

        // Unit.
        column = new IntegratedColumn();
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.UNIT);
        column.setTitle(bundle.getString("INVOICE_UNIT"));
        column.setCellRenderer(new IntegratedTableCellRenderer(2));
        column.setFilterClass(StringTableFilter.class);
        column.setFilterOrderField("T.UNIT");
        column.setQueryFiled("UNIT");
        column.setFixWidth(80);
        column.setSqlType(Types.VARCHAR);
        addIntegratedColumn(column);

        // Discount.
        column = new IntegratedColumn();
        // Because the prices below multiply by DISCOUNT_RATE plus one, a reduction is stored as a
        // negative rate. The cell shows it negated: -0.1 shows as 0.1, and a zero rate gives an
        // empty cell.
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.DISCOUNT);
        column.setTitle(bundle.getString("INVOICE_DISCOUNT_SHORT"));
        column.setCellRenderer(new PercentTableCellRenderer(4));
        column.setFilterClass(InvoiceItemDiscountFilter.class);
        column.setFilterOrderField("T.DISCOUNT_RATE");
        column.setQueryFiled("DISCOUNT_RATE");
        column.setSqlType(Types.DECIMAL);
        column.setFixWidth(70);
        addIntegratedColumn(column);

        // Tax rate.
        column = new IntegratedColumn();
        // No filter class is set. The cell value is a TaxRate object on the ResultSet path but a
        // string on the InvoiceItem path.
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.TAX_RATE);
        column.setTitle(bundle.getString("INVOICE_TAX_RATE_SHORT"));
        column.setCellRenderer(new IntegratedTableCellRenderer(4));
        column.setFilterClass(null);
        column.setFilterOrderField("T.TAX_RATE");
        column.setQueryFiled("TAX_RATE");
        column.setSqlType(Types.DECIMAL);
        column.setFixWidth(70);
        addIntegratedColumn(column);

        // Net price column.
        column = new IntegratedColumn();
        // Unit price after discount, matching NET_PRICE in fillColumn: price 100 with
        // DISCOUNT_RATE -0.1 gives 100 * 0.9 = 90. The order expression mixes the prefixed T.PRICE
        // with the bare DISCOUNT_RATE.
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.NET_PRICE);
        column.setTitle(bundle.getString("INVOICE_NET_PRICE_SHORT"));
        column.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        column.setFilterClass(null);
        column.setFilterOrderField("T.PRICE*(DISCOUNT_RATE+1.0)");
        column.setSqlType(Types.DECIMAL);
        column.setFixWidth(120);
        addIntegratedColumn(column);

        // Gross price.
        column = new IntegratedColumn();
        // Applies tax, then discount; price 100, TAX_RATE 0.25 and DISCOUNT_RATE -0.1 give 100 *
        // 1.25 * 0.9 = 112.5.
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.GROSS_PRICE);
        column.setTitle(bundle.getString("INVOICE_GROSS_PRICE_SHORT"));
        column.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        column.setFilterClass(null);
        column.setFilterOrderField("T.PRICE*(T.TAX_RATE+1.0)*(DISCOUNT_RATE+1.0)");
        column.setSqlType(Types.DECIMAL);
        column.setFixWidth(120);
        addIntegratedColumn(column);

        // Net sum column.
        column = new IntegratedColumn();
        // Line total before tax: quantity 3 at price 100 with DISCOUNT_RATE -0.1 gives 3 * 100 *
        // 0.9 = 270. Sums are enabled on this column and the next two, not on the unit price
        // columns.
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.NET_SUM);
        column.setTitle(bundle.getString("INVOICE_NET_SUM_SHORT"));
        column.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        column.setFilterClass(null);
        column.setFixWidth(120);
        column.setFilterOrderField("(T.PRICE*T.QUANTITY*(DISCOUNT_RATE+1.0))");
        column.setSqlType(Types.DECIMAL);
        column.setSumEnabled(true);
        addIntegratedColumn(column);

        // Tax sum.
        column = new IntegratedColumn();
        // Tax portion of the line. With the same numbers and TAX_RATE 0.25 it gives 3 * 100 * 0.25
        // * 0.9 = 67.5, so net sum plus tax sum equals gross sum.
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.TAX_SUM);
        column.setTitle(bundle.getString("INVOICE_TAX_SUM_SHORT"));
        column.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        column.setFilterClass(null);
        column.setFixWidth(100);
        column.setFilterOrderField("(T.PRICE*T.QUANTITY*T.TAX_RATE*(DISCOUNT_RATE+1.0))");
        column.setSqlType(Types.DECIMAL);
        column.setSumEnabled(true);
        addIntegratedColumn(column);

        // Gross sum column.
        column = new IntegratedColumn();
        // Same example: 3 * 100 * 1.25 * 0.9 = 337.5, which is 270 + 67.5. Unlike the net and tax
        // sums, this one starts visible.
        column.setDefaultVisibility(true);
        column.setIdentifier(COLUMNS.GROSS_SUM);
        column.setTitle(bundle.getString("INVOICE_GROSS_SUM_SHORT"));
        column.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        column.setFilterClass(null);
        column.setFixWidth(120);
        column.setFilterOrderField("(T.PRICE*T.QUANTITY*(T.TAX_RATE+1.0)*(DISCOUNT_RATE+1.0))");
        column.setSqlType(Types.DECIMAL);
        column.setSumEnabled(true);
        addIntegratedColumn(column);

        // Creation time.
        column = new IntegratedColumn();
        // The query field is the alias SYSTEM_CREATION_TIME_RESULT set in queryColumn, and both
        // must stay identical to the label fillColumn reads.
        column.setDefaultVisibility(false);
        column.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        column.setTitle(bundle.getString("INVOICE_CREATED"));
        column.setCellRenderer(new IntegratedTableCellRenderer(0));
        column.setFilterClass(TimestampTableFilter.class);
        column.setFilterOrderField("T.SYSTEM_CREATION_TIME");
        column.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        column.setSqlType(Types.TIMESTAMP);
        column.setSearchingEnabled(true);
        column.setWeight(5);
        addIntegratedColumn(column);

        // Creator.
        if (DatabaseConfiguration.isAuthenticationEnabled()) {
            // The creator column exists only with authentication enabled. The ResultSet fillColumn
            // checks the same flag again before turning the stored id into a user.
            column = new IntegratedColumn();
            column.setDefaultVisibility(false);
            column.setIdentifier(COLUMNS.SYSTEM_CREATOR);
            column.setTitle(bundle.getString("INVOICE_CREATOR"));
            column.setCellRenderer(new UserTableCellRenderer(16));
            column.setFilterClass(UserTableFilter.class);
            column.setFilterOrderField("T.SYSTEM_CREATOR");
            column.setQueryFiled("SYSTEM_CREATOR_RESULT");
            column.setSqlType(Types.SMALLINT);
            column.setWeight(5);
            addIntegratedColumn(column);
        }

        // For type 2 a fixed, untitled delete column of width 32 is appended last. No switch has a
        // DELETE case, so its cell value is null on both fill paths.
        if (type == 2) {
            // Delete button.
            column = new IntegratedColumn();
            column.setDefaultVisibility(true);
            column.setFixed(true);
            column.setIdentifier(COLUMNS.DELETE);
            column.setTitle("");
            column.setCellRenderer(new IconTableCellRenderer(OnebitIcon.get("onebit_33", 16)));
            column.setFilterClass(null);
            column.setFixWidth(32);
            addIntegratedColumn(column);
        }
    }

    /**
     * Registers the required columns and table connections (JOINs) needed for the query represented by the specified column.
     *
     * @param col a column in which the the query fields must be registered
     */
    protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {

        // Every identifier set in installColumns is a COLUMNS constant, so this cast cannot fail
        // for installed columns.
        // The join to INVOICE (alias I) is registered for every column, because every INVOICE_*
        // field and every I.* order field depends on it.
        connections.add("LEFT OUTER JOIN INVOICE AS I ON T.INVOICE_ID=I.INVOICE_ID");
        // Both parameters are Sets, so fields requested by several columns, such as
        // T.DISCOUNT_RATE and T.PRICE, and the join added on every call are each kept once.
        switch ((COLUMNS) col.getIdentifier()) {

            // ID
            case ID:
                // The join is LEFT OUTER, so an item without a matching invoice still appears with
                // null invoice fields.
                fields.add("T.INVOICE_ITEM_ID");
                break;

            case INVOICE_REFERENCE_NUMBER:
                // This alias must match the query field set in installColumns and the label read
                // in fillColumn; renaming only one of them breaks the lookup.
                fields.add("I.REFERENCE_NUMBER AS INVOICE_REFERENCE_NUMBER");
                break;

            case INVOICE_TYPE:
                fields.add("I.TYPE AS INVOICE_TYPE");
                break;

            case INVOICE_CUSTOMER:
                fields.add("I.CUSTOMER_NAME AS CUSTOMER_NAME");
                break;

            case INVOICE_ADDRESS:
                fields.add("I.CUSTOMER_ADDRESS AS CUSTOMER_ADDRESS");
                break;

            case INVOICE_VAT_NUMBER:
                fields.add("I.CUSTOMER_VAT_NUMBER AS CUSTOMER_VAT_NUMBER");
                break;
            case INVOICE_CREATION_TIME:
                fields.add("I.CREATION_TIME AS INVOICE_CREATION_TIME");
                break;

            case INVOICE_DELIVERY_TIME:
                fields.add("I.DELIVERY_TIME AS INVOICE_DELIVERY_TIME");
                break;

            case INVOICE_DEADLINE:
                fields.add("I.DEADLINE AS INVOICE_DEADLINE");
                break;
            case INVOICE_PAYMENT_TYPE:
                fields.add("I.PAYMENT_TYPE AS INVOICE_PAYMENT_TYPE");
                break;
            case TYPE:
                // Item fields get no alias, so fillColumn reads them by their bare column names
                // such as TYPE and CODE.
                fields.add("T.TYPE");
                break;

            case CODE:
                fields.add("T.CODE");
                break;

            case ITEM_NUMBER:
                fields.add("T.ITEM_NUMBER");
                break;
            case CLASSIFICATION_NUMBER:
                fields.add("T.CLASSIFICATION_NUMBER");
                break;
            case ERASING_CODE:
                fields.add("T.ERASING_CODE");
                break;
            case NAME:
                fields.add("T.NAME");
                break;
            case QUANTITY:
                fields.add("T.QUANTITY");
                break;
            case UNIT:
                fields.add("T.UNIT");
                break;
            case DISCOUNT:
                fields.add("T.DISCOUNT_RATE");
                break;
            case TAX_RATE:
                // Both the rate type and the value are needed because fillColumn builds the
                // TaxRate from the pair.
                fields.add("T.TAX_RATE_TYPE");
                fields.add("T.TAX_RATE");
                break;
            case NET_PRICE:
                // Derived columns request their input fields rather than a computed expression;
                // the arithmetic happens in fillColumn, so each derived case must list every input
                // its formula reads.
                fields.add("T.DISCOUNT_RATE");
                fields.add("T.PRICE");
                break;
            case GROSS_PRICE:
                fields.add("T.DISCOUNT_RATE");
                fields.add("T.PRICE");
                fields.add("T.TAX_RATE");
                break;
            case NET_SUM:
                fields.add("T.DISCOUNT_RATE");
                fields.add("T.PRICE");
                fields.add("T.QUANTITY");
                break;
            case TAX_SUM:
            // TAX_SUM falls through to GROSS_SUM because both formulas need the same four inputs.
            case GROSS_SUM:
                fields.add("T.DISCOUNT_RATE");
                fields.add("T.PRICE");
                fields.add("T.QUANTITY");
                fields.add("T.TAX_RATE");
                break;
            case SYSTEM_CREATION_TIME:
                // fillColumn reads these two system fields under their _RESULT aliases, not under
                // the plain column names.
                fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
                break;
            case SYSTEM_CREATOR:
                fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
                break;
        }
    }

    /**
     * For the database query represented by the specified column, fills a cell of the current row
     * of the result set.
     *
     * @param col JTable tabel column where the result must be filled
     * @param resultSet the set of results returned by the executed query
     * @return the value of the cell of the current row
     * @throws SQLException from the ResultSet.
     */
    public Object fillColumn(TableColumn col, ResultSet resultSet) throws SQLException {

        // Each case reads only the labels that queryColumn registers for the same identifier, so
        // the two switches have to be changed together.
        switch ((COLUMNS) col.getIdentifier()) {

            // ID
            case ID:
                // T.INVOICE_ITEM_ID is selected without an alias, so its label is the bare column
                // name.
                return resultSet.getInt("INVOICE_ITEM_ID");

            case INVOICE_REFERENCE_NUMBER:
                return resultSet.getString("INVOICE_REFERENCE_NUMBER");

            case INVOICE_TYPE: {
                // getObject keeps a missing value as null where getInt would give 0, so an item
                // whose invoice the LEFT OUTER JOIN could not match shows an empty cell rather
                // than type 0.
                Integer invoiceType = (Integer) resultSet.getObject("INVOICE_TYPE");
                return invoiceType == null ? null : InvoiceType.TYPES.get(invoiceType.intValue());
            }

            case INVOICE_CUSTOMER:
                return resultSet.getString("CUSTOMER_NAME");
            case INVOICE_ADDRESS:
                return resultSet.getString("CUSTOMER_ADDRESS");
            case INVOICE_VAT_NUMBER:
                return resultSet.getString("CUSTOMER_VAT_NUMBER");
            case INVOICE_CREATION_TIME:
                return resultSet.getTimestamp("INVOICE_CREATION_TIME");
            case INVOICE_DELIVERY_TIME:
                return resultSet.getTimestamp("INVOICE_DELIVERY_TIME");
            case INVOICE_DEADLINE:
                return resultSet.getTimestamp("INVOICE_DEADLINE");
            case INVOICE_PAYMENT_TYPE:
                return resultSet.getString("INVOICE_PAYMENT_TYPE");
            case TYPE: {
                // Same null-preserving read, here for the item's own type code.
                Integer itemType = (Integer) resultSet.getObject("TYPE");
                return itemType == null ? null : InvoiceItemType.TYPES.get(itemType.intValue());
            }
            case CODE:
                return resultSet.getString("CODE");
            case ITEM_NUMBER:
                return resultSet.getString("ITEM_NUMBER");
            case CLASSIFICATION_NUMBER:
                return resultSet.getString("CLASSIFICATION_NUMBER");
            case ERASING_CODE:
                return resultSet.getString("ERASING_CODE");
            case NAME:
                return resultSet.getString("NAME");
            case QUANTITY:
                return resultSet.getBigDecimal("QUANTITY");
            case UNIT:
                return resultSet.getString("UNIT");
            case DISCOUNT: {

                BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                // compareTo is used rather than equals, so 0 and 0.00 both count as zero and give
                // an empty cell. Any other rate is shown negated, so -0.15 becomes 0.15.
                return BigDecimal.ZERO.compareTo(discount) == 0 ? null : discount.negate();
            }
            case TAX_RATE:
                // TAX_RATE_TYPE is read with getObject so that a null type reaches
                // TaxRate.getInstance as null rather than 0.
                return TaxRate.getInstance((Integer) resultSet.getObject("TAX_RATE_TYPE"), resultSet.getBigDecimal("TAX_RATE"));
            case NET_PRICE: {
                BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                BigDecimal price = resultSet.getBigDecimal("PRICE");
                // A null price gives an empty cell; otherwise the result is price times
                // DISCOUNT_RATE plus one, e.g. 100 * 0.9 = 90.
                return price == null ? null : price.multiply(discount.add(BigDecimal.ONE));
            }
            case GROSS_PRICE: {
                BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                BigDecimal price = resultSet.getBigDecimal("PRICE");
                // Here the TaxRate is built from the value alone, and its getTaxRateValue feeds
                // the formula; a null TaxRate gives an empty cell.
                TaxRate tax = TaxRate.getInstance(resultSet.getBigDecimal("TAX_RATE"));
                // Example: 100 * (0.25 + 1) * (-0.1 + 1) = 112.5.
                return price == null || tax == null ? null : price.multiply(tax.getTaxRateValue().add(BigDecimal.ONE)).multiply(discount.add(BigDecimal.ONE));
            }
            case NET_SUM: {
                BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                BigDecimal quantity = resultSet.getBigDecimal("QUANTITY");
                BigDecimal price = resultSet.getBigDecimal("PRICE");
                // Example: quantity 3, price 100 and rate -0.1 give 270. A null price or quantity
                // gives an empty cell.
                return price == null || quantity == null ? null : price.multiply(quantity).multiply(discount.add(BigDecimal.ONE));
            }
            case TAX_SUM: {
                BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                BigDecimal quantity = resultSet.getBigDecimal("QUANTITY");
                BigDecimal price = resultSet.getBigDecimal("PRICE");
                TaxRate tax = TaxRate.getInstance(resultSet.getBigDecimal("TAX_RATE"));
                // Multiplies by the tax value itself, not by tax plus one, so the example gives 3
                // * 100 * 0.25 * 0.9 = 67.5.
                return price == null || tax == null || quantity == null ? null : price.multiply(quantity).multiply(tax.getTaxRateValue()).multiply(discount.add(BigDecimal.ONE));
            }
            case GROSS_SUM: {
                BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                BigDecimal quantity = resultSet.getBigDecimal("QUANTITY");
                BigDecimal price = resultSet.getBigDecimal("PRICE");
                TaxRate tax = TaxRate.getInstance(resultSet.getBigDecimal("TAX_RATE"));
                // For the same inputs this equals net sum plus tax sum: 3 * 100 * 1.25 * 0.9 =
                // 337.5.
                return price == null || tax == null || quantity == null ? null : price.multiply(quantity).multiply(tax.getTaxRateValue().add(BigDecimal.ONE)).multiply(discount.add(BigDecimal.ONE));
            }
            case SYSTEM_CREATION_TIME:
                return resultSet.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
            case SYSTEM_CREATOR:
                // Without authentication the cell is empty. With it, the user handler turns the
                // stored creator id into a user object for the user renderer set in
                // installColumns.
                return DatabaseConfiguration.isAuthenticationEnabled() ? Database.getInstance().getUserHandler().getUser((Integer) resultSet.getObject("SYSTEM_CREATOR_RESULT")) : null;
        }

        // Reached for identifiers without a case, such as DELETE.
        return null;
    }

    /**
     * Fills a cell of a JTable row depending on the value of the InvoiceItem represented by this row.
     *
     * @param col JTable column where the result must be filled
     * @param item Invoice item represented by the current row
     * @return the value of the cell of the current row
     */
    @Override
    public Object fillColumn(TableColumn col, InvoiceItem item) {

        // Unlike the ResultSet overload, invoice fields come from a separately loaded Invoice and
        // derived amounts from the item's getReduced methods, so a change to the formulas in one
        // path does not reach the other.
        switch ((COLUMNS) col.getIdentifier()) {

            case ID:
                return item.getId();

            case INVOICE_REFERENCE_NUMBER:
                // updateInvoice has to run before invoice is read: it replaces the cache when this
                // item belongs to another invoice, which is why every invoice case repeats the
                // call.
                updateInvoice(item.getInvoiceId());
                return invoice.getReferenceNumber();

            case INVOICE_TYPE:
                updateInvoice(item.getInvoiceId());
                return invoice.getType();

            case INVOICE_CUSTOMER:
                updateInvoice(item.getInvoiceId());
                return invoice.getCustomerName();
            case INVOICE_ADDRESS:
                updateInvoice(item.getInvoiceId());
                return invoice.getCustomerAddress();

            case INVOICE_VAT_NUMBER:
                updateInvoice(item.getInvoiceId());
                return invoice.getCustomerVatNumber();

            case INVOICE_CREATION_TIME:
                updateInvoice(item.getInvoiceId());
                // getInvoiceDate fills the INVOICE_CREATION_TIME column, whose ResultSet
                // counterpart reads I.CREATION_TIME.
                return invoice.getInvoiceDate();

            case INVOICE_DELIVERY_TIME:
                updateInvoice(item.getInvoiceId());
                return invoice.getDeliverTime();

            case INVOICE_DEADLINE:
                updateInvoice(item.getInvoiceId());
                return invoice.getDeadline();

            case INVOICE_PAYMENT_TYPE:
                updateInvoice(item.getInvoiceId());
                return invoice.getPaymentType();

            case TYPE:
                return item.getType();

            case CODE:
                return item.getCode();

            case ITEM_NUMBER:
                return item.getItemNumber();

            case CLASSIFICATION_NUMBER:
                return item.getClassificationNumber();

            case ERASING_CODE:
                return item.getErasingCode();

            case NAME:
                return item.getDenomination();

            case QUANTITY:
                return item.getQuantity();

            case UNIT:
                return item.getUnit();

            case DISCOUNT: {
                BigDecimal rate = item.getDiscountRate();
                // Same display rule as the ResultSet path, plus a null check: a null or zero rate
                // gives an empty cell, and -0.1 shows as 0.1.
                return rate == null || BigDecimal.ZERO.compareTo(rate) == 0 ? null : rate.negate();
            }

            case TAX_RATE:
                // The ResultSet path returns a TaxRate object, while this returns its string form,
                // or null when the item has no tax rate.
                return item.getTaxRate() == null ? null : item.getTaxRate().toString();

            case NET_PRICE:
                // Discounted amounts come from InvoiceItem itself rather than being computed here.
                return item.getReducedNetPrice();

            case GROSS_PRICE:
                return item.getReducedGrossPrice();

            case NET_SUM:
                return item.getReducedNetSum();

            case TAX_SUM:
                return item.getReducedTaxSum();

            case GROSS_SUM:
                return item.getReducedGrossSum();

            case SYSTEM_CREATION_TIME:
                return item.getCreationTime();

            case SYSTEM_CREATOR:
                // Returns the item's creator as stored, without the authentication check that the
                // ResultSet path makes.
                return item.getCreator();
        }

        // Reached for DELETE and for any identifier without a case.
        return null;
    }

    /**
     * Loads an invoice only when the cache is empty, invalidated or holds a different id. Rows of
     * invoices 5, 5 and 8 in a row cause two loads. Each load creates a new Invoice rather than
     * reusing the cached object.
     */
    private void updateInvoice(Integer id) {
        if (invoice == null || invoice.getId() == null || !invoice.getId().equals(id)) {
            invoice = new Invoice();
            invoice.setId(id);
            Database.getInstance().getEntityHandler().load(invoice);
        }
    }

    /**
     * Restricts the table to the invoice items of the specified type.
     *
     * @param type the type of an invoice item
     */
    public void setTypeFilter(InvoiceItemType type) {
        // The type must not be null, since its id is read directly. An id of 3 gives the filter
        // T.TYPE = 3.
        setFilter("T.TYPE = " + type.getId());
    }

    /**
     * Restricts the table to the items of the specified invoice. Does nothing if the ID is null.
     *
     * @param invoiceId an ID of an invoice
     */
    public void setInvoiceFilter(Integer invoiceId) {
        // A null id leaves the current filter unchanged instead of clearing it.
        if (invoiceId != null) {
            super.setFilter("T.INVOICE_ID = " + invoiceId);
        }
    }

    @Override
    public void fillTable(int startIndex, int recordCount, boolean storeSelection, boolean action, boolean selectionChange) {
        // Invalidate the cached invoice so it is reloaded for the new rows.
        if (invoice != null) {
            // Nulling the id rather than the field keeps the object but makes updateInvoice reload
            // it even for the same invoice, so changes made since the last fill show up.
            invoice.setId(null);
        }
        super.fillTable(startIndex, recordCount, storeSelection, action, selectionChange);
    }

    public void clearTemporaryData() {
        // Drops the cached invoice entirely; the next updateInvoice call creates and loads a new
        // one.
        invoice = null;
    }
}
