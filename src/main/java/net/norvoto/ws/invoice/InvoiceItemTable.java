/*
 * Lists invoice items in a Swing table: it declares the columns, names the SQL fields each visible
 * column needs, and turns each row into cell values, either from a JDBC result set or from an
 * InvoiceItem object. installColumns registers per-column metadata, including the SQL expression
 * used for filtering and ordering and the result-set label the values come back under. queryColumn
 * adds the needed fields to the select set. The result-set fillColumn then reads them back by the
 * same labels or aliases, so those three places must stay in step. Net and gross prices and sums
 * have no stored column; they are computed in Java from price, quantity, tax rate and discount
 * rate, and the same formulas appear as SQL filter/order expressions. initialize restricts rows to
 * the current user's items when needed, the inherited type field decides whether the ID and DELETE
 * columns exist, and setTypeFilter and setInvoiceFilter narrow the rows further.
 */
package net.norvoto.ws.invoice;

import icon.onebit.OnebitIcon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Set;

import javax.swing.table.TableColumn;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.BooleanTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.CheckTableCellRenderer;
import net.norvoto.ws.table.renderer.DecimalTableCellRenderer;
import net.norvoto.ws.table.renderer.IconTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws.table.renderer.PercentTableCellRenderer;
import net.norvoto.ws.type.IconTypeTableCellRenderer;
import net.norvoto.ws.units.TaxRate;

/**
 * Typed on InvoiceItem, so the object-based fillColumn receives items directly. Every column
 * identifier is a COLUMNS constant, which queryColumn and both fillColumn methods cast back from
 * TableColumn.getIdentifier().
 */
public class InvoiceItemTable extends IntegratedTable<InvoiceItem> {
    /**
     * Two fixed fraction digits with grouping, used only by the quantity renderer; for example
     * 1234.5 shows as 1,234.50 under an English default locale.
     */
    private final DecimalFormat fractionFormat = new DecimalFormat("###,##0.00");
    /**
     * Constant order does not set display order; columns appear in the order installColumns adds
     * them. DELETE has no case in queryColumn or either fillColumn, so it selects nothing and
     * yields null.
     */
    public static enum COLUMNS {ID, TYPE, INTERMEDIATED, CODE, ITEM_NUMBER, CLASSIFICATION_NUMBER, ERASING_CODE, NAME, DESCRIPTION, QUANTITY, UNIT, DISCOUNT, TAX_RATE, NET_PRICE, GROSS_PRICE, NET_SUM, TAX_SUM, GROSS_SUM, DELETE, SYSTEM_CREATION_TIME, SYSTEM_CREATOR};

    public InvoiceItemTable() {
        // DecimalFormat rounds HALF_EVEN by default; with HALF_UP a quantity of 0.125 shows as
        // 0.13 rather than 0.12. The mode is set here, before any renderer built in installColumns
        // uses the format.
        fractionFormat.setRoundingMode(RoundingMode.HALF_UP);
        setObjectClass(InvoiceItem.class);
        setTitle(InvoiceBundle.getString("INVOICE_ITEMS"));
        setTableName(InvoiceItem.TABLE_NAME);
    }
    
    @Override
    public void initialize() {
        // Base initialization runs first, then the static filter is assigned on every call in both
        // branches, so a value from an earlier initialize is replaced rather than kept.
        super.initialize();
        // Without the privilege only the user's own items are listed
        if(DatabaseConfiguration.isAuthenticationEnabled() && !Database.getInstance().getUserHandler().getUser().hasPrivilege(InvoicePrivilege.VIEW_OTHERS_INVOICES)) {
            // The filter is a raw SQL condition on the T alias built from the current user's id;
            // for a user with id 7 it reads "T." plus the creator field name, then "=7".
            setStaticFilter("T."+DatabaseSystemFields.SYSTEM_CREATOR + "=" + Database.getInstance().getUserHandler().getUser().getId());
        } else {
            // With authentication off, or with the privilege, no creator restriction applies.
            setStaticFilter(null);
        }
    }

    /**
     * Each IntegratedColumn pairs a renderer and filter class with a filter/order SQL expression
     * and, for stored fields, the result-set label that fillColumn reads. Four columns are
     * conditional: ID (absent for types 2 and 3), ERASING_CODE (Language.HU only), SYSTEM_CREATOR
     * (authentication only) and DELETE (type 2 only).
     */
    public void installColumns() {
        IntegratedColumn c;
        // The ID column is left out for table types 2 and 3
        if(type != 2 && type != 3) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(true);
            c.setIdentifier(COLUMNS.ID);
            c.setTitle(InvoiceBundle.getString("INVOICE_ID"));
            c.setCellRenderer(new IntegratedTableCellRenderer(4));
            c.setFilterClass(null);
            c.setWeight(-1);
            c.setFixWidth(100);
            c.setFilterOrderField("T.INVOICE_ITEM_ID");
            c.setSqlType(Types.INTEGER);
            c.setSearchingEnabled(true);
            addIntegratedColumn(c);
        }

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.TYPE);
        c.setTitle(InvoiceBundle.getString("INVOICE_TYPE"));
        c.setCellRenderer(new IconTypeTableCellRenderer());
        c.setFilterClass(InvoiceItemTypeTableFilter.class);
        c.setFilterOrderField("T.TYPE");
        // The query field must equal the label fillColumn reads, here "TYPE", which queryColumn
        // selects as T.TYPE.
        c.setQueryFiled("TYPE");
        c.setFixWidth(180);
        c.setSqlType(Types.INTEGER);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.INTERMEDIATED);
        c.setTitle(InvoiceBundle.getString("INTERMEDIATED_SHORT"));
        c.setCellRenderer(new CheckTableCellRenderer());
        c.setFilterClass(BooleanTableFilter.class);
        c.setFilterOrderField("T.INTERMEDIATED");
        c.setQueryFiled("INTERMEDIATED");
        c.setSqlType(Types.BOOLEAN);
        c.setSearchingEnabled(false);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setFixed(true);
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.NAME);
        c.setTitle(InvoiceBundle.getString("INVOICE_DENOMINATION"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.NAME");
        c.setQueryFiled("NAME");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(10);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.DESCRIPTION);
        c.setTitle(InvoiceBundle.getString("INVOICE_DESCRIPTION"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterOrderField("T.DESCRIPTION");
        c.setQueryFiled("DESCRIPTION");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(15);
        addIntegratedColumn(c);
        
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.CODE);
        c.setTitle(InvoiceBundle.getString("INVOICE_IDENTIFIER"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.CODE");
        c.setQueryFiled("CODE");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.ITEM_NUMBER);
        c.setTitle(InvoiceBundle.getString("INVOICE_ITEM_NUMBER"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.ITEM_NUMBER");
        c.setQueryFiled("ITEM_NUMBER");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.CLASSIFICATION_NUMBER);
        c.setTitle(InvoiceBundle.getString("INVOICE_CLASSIFICATION_NUMBER_SHORT"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.CLASSIFICATION_NUMBER");
        c.setQueryFiled("CLASSIFICATION_NUMBER");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        // Only under the Language.HU default locale is this column added; elsewhere no column
        // carries the ERASING_CODE identifier, even though queryColumn and fillColumn still handle
        // it.
        if(Language.getDefaultLocale() == Language.HU) {
            c = new IntegratedColumn();
            c.setIdentifier(COLUMNS.ERASING_CODE);
            c.setDefaultVisibility(false);
            c.setTitle(InvoiceBundle.getString("ERASING_CODE"));
            c.setCellRenderer(new IntegratedTableCellRenderer(2));
            c.setFilterClass(StringTableFilter.class);
            c.setFilterOrderField("T.ERASING_CODE");
            c.setQueryFiled("ERASING_CODE");
            c.setSqlType(Types.VARCHAR);
            c.setSearchingEnabled(true);
            c.setWeight(5);
            addIntegratedColumn(c);
        }

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.QUANTITY);
        c.setTitle(InvoiceBundle.getString("INVOICE_QUANTITY_SHORT"));
        // Quantity is shown through fractionFormat, so it is rounded HALF_UP to two decimals on
        // display while the stored value keeps its full scale.
        c.setCellRenderer(new DecimalTableCellRenderer(fractionFormat, 4));
        c.setFilterOrderField("T.QUANTITY");
        c.setQueryFiled("QUANTITY");
        c.setSqlType(Types.DECIMAL);
        c.setFixWidth(100);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.UNIT);
        c.setTitle(InvoiceBundle.getString("INVOICE_UNIT_SHORT"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.UNIT");
        c.setQueryFiled("UNIT");
        c.setSqlType(Types.VARCHAR);
        c.setFixWidth(80);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.DISCOUNT);
        c.setTitle(InvoiceBundle.getString("INVOICE_DISCOUNT_SHORT"));
        // Rendered as a percentage of the value fillColumn returns, which is the stored discount
        // negated.
        c.setCellRenderer(new PercentTableCellRenderer(4));
        c.setFilterClass(InvoiceItemDiscountFilter.class);
        c.setFilterOrderField("T.DISCOUNT_RATE");
        c.setQueryFiled("DISCOUNT_RATE");
        c.setSqlType(Types.DECIMAL);
        c.setFixWidth(70);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.TAX_RATE);
        c.setTitle(InvoiceBundle.getString("INVOICE_TAX_RATE_SHORT"));
        c.setCellRenderer(new IntegratedTableCellRenderer(4));
        c.setFilterClass(null);
        c.setFilterOrderField("T.TAX_RATE");
        c.setQueryFiled("TAX_RATE");
        c.setSqlType(Types.DECIMAL);
        c.setFixWidth(70);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.NET_PRICE);
        c.setTitle(InvoiceBundle.getString("INVOICE_NET_PRICE_SHORT"));
        c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        c.setFilterClass(null);
        // No query field is set because the value is computed in fillColumn; this expression only
        // feeds filtering and ordering. With PRICE 200 and DISCOUNT_RATE -0.10 it gives 200*0.9 =
        // 180.
        c.setFilterOrderField("T.PRICE*(T.DISCOUNT_RATE+1.0)");
        c.setSqlType(Types.DECIMAL);
        c.setFixWidth(120);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.GROSS_PRICE);
        c.setTitle(InvoiceBundle.getString("INVOICE_GROSS_PRICE_SHORT"));
        c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        c.setFilterClass(null);
        // With PRICE 200, TAX_RATE 0.25 and DISCOUNT_RATE -0.10 this gives 200*1.25*0.9 = 225.
        c.setFilterOrderField("T.PRICE*(T.TAX_RATE+1.0)*(T.DISCOUNT_RATE+1.0)");
        c.setSqlType(Types.DECIMAL);
        c.setFixWidth(120);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.NET_SUM);
        c.setTitle(InvoiceBundle.getString("INVOICE_NET_SUM_SHORT"));
        c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        c.setFilterClass(null);
        c.setFixWidth(120);
        // Summing is enabled for this and the next two columns. With PRICE 200, QUANTITY 3 and
        // DISCOUNT_RATE -0.10 the expression gives 200*3*0.9 = 540.
        c.setFilterOrderField("(T.PRICE*T.QUANTITY*(T.DISCOUNT_RATE+1.0))");
        c.setSqlType(Types.DECIMAL);
        c.setSumEnabled(true);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.TAX_SUM);
        c.setTitle(InvoiceBundle.getString("INVOICE_TAX_SUM_SHORT"));
        c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        c.setFilterClass(null);
        c.setFixWidth(100);
        // Same inputs with TAX_RATE 0.25: 200*3*0.25*0.9 = 135.
        c.setFilterOrderField("(T.PRICE*T.QUANTITY*T.TAX_RATE*(T.DISCOUNT_RATE+1.0))");
        c.setSqlType(Types.DECIMAL);
        c.setSumEnabled(true);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.GROSS_SUM);
        c.setTitle(InvoiceBundle.getString("INVOICE_GROSS_SUM_SHORT"));
        c.setCellRenderer(new DecimalTableCellRenderer(Format.getCurrencyFormat(), 4));
        c.setFilterClass(null);
        c.setFixWidth(120);
        // Same inputs: 200*3*1.25*0.9 = 675, which equals net sum 540 plus tax sum 135.
        c.setFilterOrderField("(T.PRICE*T.QUANTITY*(T.TAX_RATE+1.0)*(T.DISCOUNT_RATE+1.0))");
        c.setSqlType(Types.DECIMAL);
        c.setSumEnabled(true);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        c.setTitle(InvoiceBundle.getString("INVOICE_CREATED"));
        c.setCellRenderer(new IntegratedTableCellRenderer(0));
        c.setFilterClass(TimestampTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
        // The label is the alias queryColumn gives T.SYSTEM_CREATION_TIME, and the result-set
        // fillColumn reads it under the same name.
        c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        c.setSqlType(Types.TIMESTAMP);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        // Added only when authentication is enabled, matching the guard in the result-set
        // fillColumn.
        if(DatabaseConfiguration.isAuthenticationEnabled()) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(false);
            c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
            c.setTitle(InvoiceBundle.getString("INVOICE_CREATOR"));
            c.setCellRenderer(new UserTableCellRenderer(16));
            c.setFilterClass(UserTableFilter.class);
            c.setFilterOrderField("T.SYSTEM_CREATOR");
            c.setQueryFiled("SYSTEM_CREATOR_RESULT");
            c.setSqlType(Types.SMALLINT);
            c.setWeight(5);
            addIntegratedColumn(c);
        }

        // Table type 2 gets a delete button column
        if(type == 2) {
            // The column has no query field or filter/order field and only shows an icon; both
            // fillColumn methods return null for DELETE.
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(true);
            c.setIdentifier(COLUMNS.DELETE);
            c.setTitle("");
            c.setCellRenderer(new IconTableCellRenderer(OnebitIcon.get("onebit_33", 16)));
            c.setFilterClass(null);
            c.setFixWidth(32);
            addIntegratedColumn(c);
        }
    }

    /**
     * Adds, for one visible column, the select expressions that the result-set fillColumn later
     * reads. Because fields is a Set, an expression requested by several columns, such as
     * T.DISCOUNT_RATE, is selected once.
     */
    protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
        // A non-COLUMNS identifier makes this cast throw ClassCastException.
        switch((COLUMNS)col.getIdentifier()) {
            case ID: {
                fields.add("T.INVOICE_ITEM_ID");
                break;
            }
            case TYPE: {
                fields.add("T.TYPE");
                break;
            }
            case INTERMEDIATED: {
                fields.add("T.INTERMEDIATED");
                break;
            }
            case CODE: {
                fields.add("T.CODE");
                break;
            }
            case ITEM_NUMBER: {
                fields.add("T.ITEM_NUMBER");
                break;
            }
            case CLASSIFICATION_NUMBER: {
                fields.add("T.CLASSIFICATION_NUMBER");
                break;
            }
            case ERASING_CODE: {
                fields.add("T.ERASING_CODE");
                break;
            }
            case NAME: {
                fields.add("T.NAME");
                break;
            }
            case DESCRIPTION: {
                fields.add("T.DESCRIPTION");
                break;
            }
            case QUANTITY: {
                fields.add("T.QUANTITY");
                break;
            }
            case UNIT: {
                fields.add("T.UNIT");
                break;
            }
            case DISCOUNT: {
                fields.add("T.DISCOUNT_RATE");
                break;
            }
            case TAX_RATE: {
                // Both the type and the rate are selected because fillColumn builds the value with
                // TaxRate.getInstance(type, rate).
                fields.add("T.TAX_RATE_TYPE");
                fields.add("T.TAX_RATE");
                break;
            }
            case NET_PRICE: {
                // The discount is needed alongside the price because the net price is
                // price*(discount+1), computed in fillColumn.
                fields.add("T.DISCOUNT_RATE");
                fields.add("T.PRICE");
                break;
            }
            case GROSS_PRICE: {
                fields.add("T.DISCOUNT_RATE");
                fields.add("T.PRICE");
                // Only T.TAX_RATE is selected here, not the rate type, since fillColumn uses the
                // one-argument TaxRate.getInstance.
                fields.add("T.TAX_RATE");
                break;
            }
            case NET_SUM: {
                fields.add("T.DISCOUNT_RATE");
                fields.add("T.PRICE");
                fields.add("T.QUANTITY");
                break;
            }
            // Both sums need the same four inputs and differ only in the formula applied in
            // fillColumn.
            case TAX_SUM:
            case GROSS_SUM: {
                fields.add("T.DISCOUNT_RATE");
                fields.add("T.PRICE");
                fields.add("T.QUANTITY");
                fields.add("T.TAX_RATE");
                break;
            }
            case SYSTEM_CREATION_TIME: {
                // The alias is the label given as this column's query field and read back by
                // fillColumn.
                fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
                break;
            }
            case SYSTEM_CREATOR: {
                fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
                break;
            }
        }
    }

    /**
     * Reads one cell by column label; every label must be among the fields queryColumn selected
     * for that column, or the ResultSet lookup throws SQLException.
     */
    public Object fillColumn(TableColumn col, ResultSet resultSet) throws SQLException {
        switch((COLUMNS)col.getIdentifier()) {
            case ID: {
                // JDBC getInt returns 0 for SQL NULL.
                return resultSet.getInt("INVOICE_ITEM_ID");
            }
            case TYPE: {
                // getObject with a cast keeps SQL NULL as null instead of the 0 that getInt would
                // give, and a null type yields a null cell.
                Integer typeId = (Integer)resultSet.getObject("TYPE");
                return typeId == null ? null : InvoiceItemType.TYPES.get(typeId.intValue());
            }
            case INTERMEDIATED: {
                // JDBC getBoolean returns false for SQL NULL.
                return resultSet.getBoolean("INTERMEDIATED");
            }
            case CODE: {
                return resultSet.getString("CODE");
            }
            case ITEM_NUMBER: {
                return resultSet.getString("ITEM_NUMBER");
            }
            case CLASSIFICATION_NUMBER: {
                return resultSet.getString("CLASSIFICATION_NUMBER");
            }
            case ERASING_CODE: {
                return resultSet.getString("ERASING_CODE");
            }
            case NAME: {
                return resultSet.getString("NAME");
            }
            case DESCRIPTION: {
                return resultSet.getString("DESCRIPTION");
            }
            case QUANTITY: {
                return resultSet.getBigDecimal("QUANTITY");
            }
            case UNIT: {
                return resultSet.getString("UNIT");
            }
            case DISCOUNT: {
                // The discount rate is stored negated; zero means no discount
                final BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                // compareTo ignores scale, so 0 and 0.00 both count as no discount, while equals
                // would not match them. A stored -0.15 is shown as 0.15.
                return BigDecimal.ZERO.compareTo(discount) == 0 ? null : discount.negate();
            }
            case TAX_RATE: {
                // Combines the rate type and rate into one TaxRate for display.
                return TaxRate.getInstance((Integer)resultSet.getObject("TAX_RATE_TYPE"), resultSet.getBigDecimal("TAX_RATE"));
            }
            case NET_PRICE: {
                final BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                final BigDecimal price = resultSet.getBigDecimal("PRICE");
                // Mirrors the filter/order expression: PRICE 200 with DISCOUNT_RATE -0.10 returns
                // 180.0. BigDecimal multiplication is exact, with the scales added, so any
                // rounding happens only in the renderer.
                return price == null ? null : price.multiply(discount.add(BigDecimal.ONE));
            }
            case GROSS_PRICE: {
                final BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                final BigDecimal price = resultSet.getBigDecimal("PRICE");
                final TaxRate tax = TaxRate.getInstance(resultSet.getBigDecimal("TAX_RATE"));
                // A null price or tax rate gives a null cell. Otherwise the tax value is taken
                // from the TaxRate instance, so 200, 0.25 and -0.10 give 200*1.25*0.9 = 225.
                return price == null || tax == null ? null : price.multiply(tax.getTaxRateValue().add(BigDecimal.ONE)).multiply(discount.add(BigDecimal.ONE));
            }
            case NET_SUM: {
                final BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                final BigDecimal quantity = resultSet.getBigDecimal("QUANTITY");
                final BigDecimal price = resultSet.getBigDecimal("PRICE");
                // A null price or quantity gives a null cell; 200, 3 and -0.10 give 540.
                return price == null || quantity == null ? null : price.multiply(quantity).multiply(discount.add(BigDecimal.ONE));
            }
            case TAX_SUM: {
                final BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                final BigDecimal quantity = resultSet.getBigDecimal("QUANTITY");
                final BigDecimal price = resultSet.getBigDecimal("PRICE");
                final TaxRate tax= TaxRate.getInstance(resultSet.getBigDecimal("TAX_RATE"));
                // 200*3*0.25*0.9 = 135; null if price, quantity or tax rate is null.
                return price == null || tax == null || quantity == null ? null : price.multiply(quantity).multiply(tax.getTaxRateValue()).multiply(discount.add(BigDecimal.ONE));
            }
            case GROSS_SUM: {
                final BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                final BigDecimal quantity = resultSet.getBigDecimal("QUANTITY");
                final BigDecimal price = resultSet.getBigDecimal("PRICE");
                final TaxRate tax= TaxRate.getInstance(resultSet.getBigDecimal("TAX_RATE"));
                // 200*3*1.25*0.9 = 675, the same value as the filter/order expression on the
                // GROSS_SUM column.
                return price == null || tax == null || quantity == null ? null : price.multiply(quantity).multiply(tax.getTaxRateValue().add(BigDecimal.ONE)).multiply(discount.add(BigDecimal.ONE));
            }
            case SYSTEM_CREATION_TIME: {
                return resultSet.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
            }
            case SYSTEM_CREATOR: {
                // With authentication off this case does nothing and control falls out of the
                // switch to the final return null.
                if(DatabaseConfiguration.isAuthenticationEnabled()) return Database.getInstance().getUserHandler().getUser((Integer) resultSet.getObject("SYSTEM_CREATOR_RESULT"));
            }
        }
        // Reached for DELETE and for SYSTEM_CREATOR without authentication.
        return null;
    }

    /**
     * Gives the same columns from an in-memory item rather than a result set. The derived prices
     * and sums come from the item's getReduced methods instead of being computed here.
     */
    @Override
    public Object fillColumn(TableColumn col, InvoiceItem x) {
        switch((COLUMNS)col.getIdentifier()) {
            case ID: {
                return x.getId();
            }
            case TYPE: {
                return x.getType();
            }
            case INTERMEDIATED: {
                return x.isIntermediated();
            }
            case CODE: {
                return x.getCode();
            }
            case ITEM_NUMBER: {
                return x.getItemNumber();
            }
            case CLASSIFICATION_NUMBER: {
                return x.getClassificationNumber();
            }
            case ERASING_CODE: {
                return x.getErasingCode();
            }
            case NAME: {
                return x.getDenomination();
            }
            case DESCRIPTION: {
                return x.getDescription();
            }
            case QUANTITY: {
                return x.getQuantity();
            }
            case UNIT: {
                return x.getUnit();
            }
            case DISCOUNT: {
                final BigDecimal d = x.getDiscountRate();
                // A null or zero discount, compared without regard to scale, gives an empty cell;
                // otherwise the sign is flipped, so -0.15 shows as 0.15.
                return d == null || BigDecimal.ZERO.compareTo(d) == 0 ? null : d.negate();
            }
            case TAX_RATE: {
                // Yields the tax rate's string form, whereas the result-set variant returns the
                // TaxRate object itself.
                return x.getTaxRate() == null ? null : x.getTaxRate().toString();
            }
            case NET_PRICE: {
                return x.getReducedNetPrice();
            }
            case GROSS_PRICE: {
                return x.getReducedGrossPrice();
            }
            case NET_SUM: {
                return x.getReducedNetSum();
            }
            case TAX_SUM: {
                return x.getReducedTaxSum();
            }
            case GROSS_SUM: {
                return x.getReducedGrossSum();
            }
            case SYSTEM_CREATION_TIME: {
                return x.getCreationTime();
            }
            case SYSTEM_CREATOR: {
                return x.getCreator();
            }
        }
        return null;
    }

    /**
     * No temporary data is held by this table, so there is nothing to clear.
     */
    public void clearTemporaryData() {
    }
    
    public void setTypeFilter(InvoiceItemType itemType) {
        // Builds a raw SQL condition from the type's id; for id 3 it is "T.TYPE = 3". A null
        // itemType throws NullPointerException.
        setFilter("T.TYPE = " + itemType.getId());
    }
    
    public void setInvoiceFilter(Integer invoiceId) {
        // A null id leaves the filter as it was; id 42 sets "T.INVOICE_ID = 42".
        if(invoiceId != null) super.setFilter("T.INVOICE_ID = " + invoiceId);
    }
}
