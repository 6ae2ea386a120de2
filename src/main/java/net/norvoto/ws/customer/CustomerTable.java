/*
 * Defines the customer list as a table over address rows, keeping only central addresses and
 * joining the customer record as C. installColumns builds the columns: some are always added, some
 * depend on configuration flags or the default locale, and some come from the customer DataTable
 * definition with Integer identifiers. For each column, queryColumn adds the SQL joins and select
 * fields it needs. fillColumn then reads the cell value either from a query row or from a loaded
 * Customer. columnMap is filled by installColumns and looked up by queryColumn and the ResultSet
 * fillColumn for Integer identifiers, so installColumns has to run before them.
 */
package net.norvoto.ws.customer;

import icon.onebit.OnebitIcon;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.locale.ExtendedLocale;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.BooleanTableFilter;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.BooleanTableCellRenderer;
import net.norvoto.ws.table.renderer.IconTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws.table.renderer.PercentTableCellRenderer;

public class CustomerTable extends IntegratedTable<Customer> {

    /**
     * One label instance shared by every row's DATA_TYPE cell; both fillColumn methods return it
     * unchanged.
     */
    public static final JLabel TYPE_LABEL = new ComparableLabel(CustomerBundle.getString("CUSTOMER"), Customer.getIcon(22), JLabel.LEFT);
    /**
     * Maps each DataColumn id of the customer DataTable to its definition. It is refilled on every
     * installColumns call and read whenever a column identifier is an Integer rather than a
     * COLUMNS constant.
     */
    private final Map<Integer, DataColumn> columnMap = new HashMap<>();
    /**
     * Scratch Address reused by the ResultSet fillColumn for the ADDRESS cell; each row only
     * replaces its street, so its city stays the one set in the constructor.
     */
    private final Address address = new Address();

    /**
     * Identifiers of the built-in columns. Columns from the DataTable definition use their Integer
     * id instead, and the switches below first branch on which of the two kinds an identifier is.
     */
    public static enum COLUMNS {
        ID, DATA_TYPE, CATEGORY, NAME, STATE, POSTCODE, CITY, ADDRESS, COUNTRY, DOMESTIC, TAXPAYER, VAT_NUMBER, DISCOUNT, NOTES, DELETE, SYSTEM_CREATION_TIME, SYSTEM_CREATOR;
    }

    /**
     * Points the table at the address table and adds a static filter that keeps only rows of the
     * central address type; the SQL fragments in queryColumn refer to that table as T.
     */
    public CustomerTable() {
        setObjectClass(Customer.class);
        setTitle(CustomerBundle.getString("CUSTOMERS"));
        setTableName(Address.TABLE_NAME);
        setStaticFilter("T.TYPE = " + AddressType.CENTRAL_ADDRESS.getId());
        // The scratch address gets its City object here once; fillColumn never replaces it.
        address.setCity(new City());
    }

    /**
     * Matches the result column name that the ResultSet fillColumn reads for the ID cell.
     */
    public String getObjectId() {
        return "CUSTOMER_ID";
    }

    @Override
    public void initialize() {
        // The superclass is initialized first, then the view-others flag is set on top of it.
        super.initialize();
        // With authentication on, seeing other users' customers depends on the current user
        // holding VIEW_OTHERS_CUSTOMERS; with authentication off, it is always allowed.
        if (DatabaseConfiguration.isAuthenticationEnabled()) {
            setViewOthers(Database.getInstance().getUserHandler().getUser().hasPrivilege(CustomerPrivilege.VIEW_OTHERS_CUSTOMERS));
        } else {
            setViewOthers(true);
        }
    }

    /**
     * Adds columns in this order: ID, data type, category, name, the locale's address columns,
     * country, the HU-only flags, VAT number, discount, the active DataTable columns, notes,
     * creation time, creator and, for type 2, the delete column. Most built-in columns name a
     * query field that matches the alias queryColumn selects and fillColumn reads.
     */
    public void installColumns() {
        DataTable tableData = new DataTable("CUSTOMER");
        // Cleared first so a repeated call keeps no ids from an earlier DataTable definition.
        columnMap.clear();
        for (DataColumn c : tableData.getColumns()) {
            columnMap.put(c.getId(), c);
        }

        IntegratedColumn c;
        // The ID column is left out when type is 2 or 3, and otherwise added as a fixed, visible
        // column.
        if (!(type == 2 || type == 3)) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(true);
            c.setIdentifier(COLUMNS.ID);
            c.setTitle(CustomerBundle.getString("CUSTOMER_ID"));
            c.setCellRenderer(new IntegratedTableCellRenderer(4));
            c.setFilterClass(NumberTableFilter.class);
            c.setWeight(-1);
            c.setFixWidth(100);
            // Filtering and ordering go through the customer alias C, whose join queryColumn adds
            // for every column.
            c.setFilterOrderField("C.CUSTOMER_ID");
            c.setSqlType(Types.INTEGER);
            c.setSearchingEnabled(true);
            addIntegratedColumn(c);
        }

        c = new IntegratedColumn();
        // Visible by default only in the simple configuration; unlike most columns it sets no
        // filter class, SQL type or query field.
        c.setDefaultVisibility(WsConfig.simple);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.DATA_TYPE);
        c.setTitle(CustomerBundle.getString("CUSTOMER_DATA_TYPE"));
        c.setCellRenderer(new FormattedComponentCellRenderer());
        c.setFixWidth(120);
        addIntegratedColumn(c);

        // Category is offered only outside the simple configuration and with categories enabled;
        // queryColumn and fillColumn check CATEGORY_ENABLED again because the ID column can bring
        // in the category join on its own.
        if (!WsConfig.simple && CustomerConfiguration.CATEGORY_ENABLED) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(false);
            c.setIdentifier(COLUMNS.CATEGORY);
            c.setTitle(CustomerBundle.getString("CUSTOMER_CATEGORY"));
            c.setCellRenderer(new IntegratedTableCellRenderer(2));
            c.setFilterClass(StringTableFilter.class);
            // Filters and sorts on the joined category table's name, while the cell value comes
            // back under the CATEGORY_NAME alias.
            c.setFilterOrderField("CUSTOMER_CATEGORY.NAME");
            c.setQueryFiled("CATEGORY_NAME");
            c.setSqlType(Types.VARCHAR);
            c.setSearchingEnabled(true);
            c.setWeight(5);
            addIntegratedColumn(c);
        }

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.NAME);
        c.setTitle(CustomerBundle.getString("CUSTOMER_NAME"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setFilterClass(StringTableFilter.class);
        c.setWeight(10);
        // Filters on the address row's own name through T and reads it back as ADDRESS_NAME, the
        // alias queryColumn gives T.NAME.
        c.setFilterOrderField("T.NAME");
        c.setQueryFiled("ADDRESS_NAME");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        addIntegratedColumn(c);

        // Address columns follow the usual address layout of the default locale
        ExtendedLocale locale = Language.getDefaultLocale();
        // Default locales outside the four groups below get no street, city, state or postcode
        // columns at all; the state column is added only for the US, CA, AU and IN group, between
        // city and postcode.
        if (locale == Language.HU) {
            addIntegratedColumn(new PostcodeColumn());
            addIntegratedColumn(new CityColumn());
            addIntegratedColumn(new AddressColumn());
        } else if (locale == Language.GB || locale == Language.ZA || locale == Language.AE || locale == Language.IE) {
            addIntegratedColumn(new AddressColumn());
            addIntegratedColumn(new CityColumn());
            addIntegratedColumn(new PostcodeColumn());
        } else if (locale == Language.US || locale == Language.CA || locale == Language.AU || locale == Language.IN) {
            addIntegratedColumn(new AddressColumn());
            addIntegratedColumn(new CityColumn());
            addIntegratedColumn(new StateColumn());
            addIntegratedColumn(new PostcodeColumn());
        } else if (locale == Language.SR) {
            addIntegratedColumn(new AddressColumn());
            addIntegratedColumn(new PostcodeColumn());
            addIntegratedColumn(new CityColumn());
        }

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.COUNTRY);
        c.setTitle(CustomerBundle.getString("COUNTRY"));
        c.setCellRenderer(new IntegratedTableCellRenderer(0));
        // Hidden by default and excluded from searching, but filterable with the country filter;
        // an empty stored country is shown as the default locale's country.
        c.setFilterClass(CountryTableFilter.class);
        c.setWeight(5);
        c.setFilterOrderField("T.COUNTRY");
        c.setQueryFiled("COUNTRY");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(false);
        addIntegratedColumn(c);

        // The domestic and taxpayer flags are added only for the HU default locale, with fixed
        // titles instead of bundle strings, and are rendered and filtered as booleans.
        if (Language.getDefaultLocale().equals(Language.HU)) {
            c = new IntegratedColumn();
            c.setFixed(false);
            c.setDefaultVisibility(true);
            c.setIdentifier(COLUMNS.DOMESTIC);
            c.setTitle("Belföldi");
            c.setCellRenderer(new BooleanTableCellRenderer());
            c.setFilterClass(BooleanTableFilter.class);
            c.setFixWidth(80);
            c.setFilterOrderField("C.DOMESTIC");
            c.setQueryFiled("DOMESTIC");
            addIntegratedColumn(c);

            c = new IntegratedColumn();
            c.setFixed(false);
            c.setDefaultVisibility(true);
            c.setIdentifier(COLUMNS.TAXPAYER);
            c.setTitle("Adóalany");
            c.setCellRenderer(new BooleanTableCellRenderer());
            c.setFilterClass(BooleanTableFilter.class);
            c.setFixWidth(80);
            c.setFilterOrderField("C.TAXPAYER");
            c.setQueryFiled("TAXPAYER");
            addIntegratedColumn(c);
        }

        // Shown only when VAT numbers are enabled; the value comes from the C.VAT_NUMBER field
        // that queryColumn selects.
        if (CustomerConfiguration.VAT_NUMBER_ENABLED) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setIdentifier(COLUMNS.VAT_NUMBER);
            c.setTitle(CustomerBundle.getString("CUSTOMER_VAT_NUMBER"));
            c.setCellRenderer(new IntegratedTableCellRenderer(2));
            c.setWeight(10);
            c.setFilterOrderField("VAT_NUMBER");
            c.setQueryFiled("VAT_NUMBER");
            c.setSqlType(Types.VARCHAR);
            c.setSearchingEnabled(true);
            addIntegratedColumn(c);
        }

        // Discount is read from C.DISCOUNT_RATE and shown with the percent renderer; fillColumn
        // turns zero into an empty cell and negates any other rate.
        if (CustomerConfiguration.DISCOUNT_ENABLED) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(false);
            c.setIdentifier(COLUMNS.DISCOUNT);
            c.setTitle(CustomerBundle.getString("CUSTOMER_DISCOUNT_SHORT"));
            c.setCellRenderer(new PercentTableCellRenderer(4));
            c.setFilterClass(CustomerDiscountFilter.class);
            c.setFilterOrderField("C.DISCOUNT_RATE");
            c.setQueryFiled("DISCOUNT_RATE");
            c.setSqlType(Types.DECIMAL);
            c.setSearchingEnabled(false);
            c.setWeight(5);
            addIntegratedColumn(c);
        }

        List<DataColumn> columns = tableData.getColumns();
        int i = 0;
        // Adds one column per active DataTable column, identified by its Integer id so queryColumn
        // and fillColumn resolve it through columnMap; inactive columns are skipped entirely.
        for (DataColumn column : columns) {
            if (column.isActive()) {
                c = new IntegratedColumn();
                // The counter advances only for active columns, so the first three active ones are
                // visible by default: with active columns a, b, c and d, i is 0, 1, 2, 3 and only
                // d starts hidden.
                c.setDefaultVisibility(i++ < 3);
                c.setIdentifier(column.getId());
                c.setTitle(column.getColumnName());
                c.setCellRenderer(column.getRenderer());
                c.setFilterClass(column.getType().getFilterClass());
                // Filtering, ordering and the query field all use the column's main table column
                // under alias C, while queryColumn selects every table column the definition
                // lists.
                c.setFilterOrderField("C." + column.getMainColumnName());
                c.setQueryFiled(column.getMainColumnName());
                c.setSumEnabled(column.isSumEnabled());
                c.setSqlType(column.getType().getSqlType());
                c.setSearchingEnabled(column.isSearchingEnabled());
                c.setWeight(1);
                addIntegratedColumn(c);
            }
        }

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.NOTES);
        c.setTitle(CustomerBundle.getString("CUSTOMER_NOTES"));
        c.setCellRenderer(new IntegratedTableCellRenderer(2));
        c.setWeight(5);
        c.setFilterOrderField("C.NOTES");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        c.setTitle(CustomerBundle.getString("CUSTOMER_CREATED"));
        c.setCellRenderer(new IntegratedTableCellRenderer(0));
        c.setFilterClass(TimestampTableFilter.class);
        c.setFilterOrderField("C.SYSTEM_CREATION_TIME");
        c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        c.setSqlType(Types.TIMESTAMP);
        c.setSearchingEnabled(true);
        c.setWeight(5);
        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        // The creator id is selected as SYSTEM_CREATOR_RESULT and turned into a user object by
        // fillColumn.
        c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
        c.setTitle(CustomerBundle.getString("CUSTOMER_CREATOR"));
        c.setCellRenderer(new UserTableCellRenderer(16));
        c.setFilterClass(UserTableFilter.class);
        c.setFilterOrderField("C.SYSTEM_CREATOR");
        c.setQueryFiled("SYSTEM_CREATOR_RESULT");
        c.setSqlType(Types.SMALLINT);
        c.setWeight(5);
        addIntegratedColumn(c);

        // The delete column exists only for type 2; it has no filter, a fixed width of 32 and the
        // same icon in every row, and neither fillColumn has a case for it, so its cell value is
        // null.
        if (type == 2) {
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
     * The address-part columns below filter and order on a field of the joined CITY or of the
     * address row T and read back the name queryColumn selects; the CITY fields depend on the CITY
     * join that queryColumn adds for these identifiers.
     */
    private final class StateColumn extends IntegratedColumn {

        public StateColumn() {
            setDefaultVisibility(true);
            setIdentifier(COLUMNS.STATE);
            setTitle(CustomerBundle.getString("CUSTOMER_STATE"));
            setCellRenderer(new IntegratedTableCellRenderer(2));
            setFilterClass(StringTableFilter.class);
            setWeight(5);
            setFilterField("CITY.STATE_NAME");
            setOrderField("CITY.STATE_NAME");
            setQueryFiled("STATE_NAME");
            setSqlType(Types.VARCHAR);
            setSearchingEnabled(true);
        }
    }

    /**
     * Postcode is stored on the city rather than on the address row, so filtering, ordering and
     * the value all go through the CITY join.
     */
    private final class PostcodeColumn extends IntegratedColumn {

        public PostcodeColumn() {
            setDefaultVisibility(true);
            setIdentifier(COLUMNS.POSTCODE);
            setTitle(CustomerBundle.getString("CUSTOMER_POSTCODE_ZIP_SHORT"));
            setCellRenderer(new IntegratedTableCellRenderer(2));
            setFilterClass(StringTableFilter.class);
            setWeight(5);
            setFilterField("CITY.POSTCODE");
            setOrderField("CITY.POSTCODE");
            setQueryFiled("POSTCODE");
            setSqlType(Types.VARCHAR);
            setSearchingEnabled(true);
        }
    }

    /**
     * Selected as CITY_NAME, which keeps it apart from T.NAME, read by the name column as
     * ADDRESS_NAME.
     */
    private final class CityColumn extends IntegratedColumn {

        public CityColumn() {
            setDefaultVisibility(true);
            setIdentifier(COLUMNS.CITY);
            setTitle(CustomerBundle.getString("CUSTOMER_CITY"));
            setCellRenderer(new IntegratedTableCellRenderer(2));
            setFilterClass(StringTableFilter.class);
            setWeight(5);
            setFilterField("CITY.NAME");
            setOrderField("CITY.NAME");
            setQueryFiled("CITY_NAME");
            setSqlType(Types.VARCHAR);
            setSearchingEnabled(true);
        }
    }

    /**
     * The street column sets no filter class and no query field; fillColumn reads STREET_ADDRESS
     * directly and formats it through the scratch Address.
     */
    private final class AddressColumn extends IntegratedColumn {

        public AddressColumn() {
            setDefaultVisibility(true);
            setIdentifier(COLUMNS.ADDRESS);
            setTitle(CustomerBundle.getString("CUSTOMER_ADDRESS"));
            setCellRenderer(new IntegratedTableCellRenderer(2));
            setWeight(5);
            setFilterField("T.STREET_ADDRESS");
            setOrderField("T.STREET_ADDRESS");
            setSqlType(Types.VARCHAR);
            setSearchingEnabled(true);
        }
    }

    /**
     * Adds into connections and fields the joins and select expressions one column needs. Because
     * both are Sets, a join added by several columns appears once only if its text is exactly the
     * same each time, so the CITY and category join strings below must be kept identical across
     * cases.
     */
    protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
        // Many columns read through the C alias, so its join is added for every column. The Set
        // keeps one copy.
        connections.add("RIGHT OUTER JOIN CUSTOMER AS C ON"
                + " T.CUSTOMER_ID = C.CUSTOMER_ID");
        // Identifiers are either COLUMNS constants or Integer DataTable ids; DATA_TYPE and DELETE
        // have no case, so they add only the C join.
        if (col.getIdentifier() instanceof COLUMNS) {
            switch ((COLUMNS) col.getIdentifier()) {
                case ID:
                    fields.add("C.CUSTOMER_ID");
                    // The category join and CATEGORY_NAME are added with the ID column and with
                    // the CATEGORY column. fillColumn for CATEGORY reads that
                    // alias.
                    if (CustomerConfiguration.CATEGORY_ENABLED) {
                        connections.add("LEFT OUTER JOIN CUSTOMER_CATEGORY ON"
                                + " CUSTOMER_CATEGORY.CUSTOMER_CATEGORY_ID = C.CUSTOMER_CATEGORY_ID");
                        // CATEGORY_PATH is selected only here, not by the CATEGORY column.
                        fields.add("CUSTOMER_CATEGORY.PATH AS CATEGORY_PATH");
                        fields.add("CUSTOMER_CATEGORY.NAME AS CATEGORY_NAME");
                    }
                    break;
                case CATEGORY:
                    if (CustomerConfiguration.CATEGORY_ENABLED) {
                        connections.add("LEFT OUTER JOIN CUSTOMER_CATEGORY ON"
                                + " CUSTOMER_CATEGORY.CUSTOMER_CATEGORY_ID = C.CUSTOMER_CATEGORY_ID");
                        fields.add("CUSTOMER_CATEGORY.NAME AS CATEGORY_NAME");
                    }
                    break;
                case NAME:
                    // The NAME column also adds the CITY join, though the field it selects is
                    // T.NAME.
                    connections.add("LEFT OUTER JOIN CITY ON T.CITY_ID = CITY.CITY_ID");
                    fields.add("T.NAME AS ADDRESS_NAME");
                    break;
                case STATE:
                    connections.add("LEFT OUTER JOIN CITY ON T.CITY_ID = CITY.CITY_ID");
                    fields.add("CITY.STATE_NAME");
                    break;
                case POSTCODE:
                    connections.add("LEFT OUTER JOIN CITY ON T.CITY_ID = CITY.CITY_ID");
                    fields.add("CITY.POSTCODE");
                    break;
                case CITY:
                    connections.add("LEFT OUTER JOIN CITY ON T.CITY_ID = CITY.CITY_ID");
                    fields.add("CITY.NAME AS CITY_NAME");
                    break;
                case ADDRESS:
                    // ADDRESS and COUNTRY read plain fields of the address row T and need no join.
                    fields.add("T.STREET_ADDRESS");
                    break;
                case COUNTRY:
                    fields.add("T.COUNTRY");
                    break;
                case DOMESTIC:
                    fields.add("C.DOMESTIC");
                    break;
                case TAXPAYER:
                    fields.add("C.TAXPAYER");
                    break;
                case VAT_NUMBER:
                    fields.add("C.VAT_NUMBER");
                    break;
                case DISCOUNT:
                    fields.add("C.DISCOUNT_RATE");
                    break;
                case NOTES:
                    fields.add("C.NOTES");
                    break;
                case SYSTEM_CREATION_TIME:
                    // Aliased so the column's query field and fillColumn both use
                    // SYSTEM_CREATION_TIME_RESULT.
                    fields.add("C.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
                    break;
                case SYSTEM_CREATOR:
                    fields.add("C.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
                    break;
            }
        } else if (col.getIdentifier() instanceof Integer) {
            // A DataTable column can list several table columns, and each is selected through C
            // under its own name. The id must already be in columnMap, so installColumns has to
            // have run with the same definition.
            for (String columnName : columnMap.get((Integer) col.getIdentifier()).getTableColumnNames()) {
                fields.add("C." + columnName);
            }
        }
    }

    /**
     * Turns one query row into the cell value for a column, reading the names and aliases
     * queryColumn selected. Integer ids are delegated to the stored DataColumn, and DELETE or an
     * identifier of any other kind gives null.
     */
    public Object fillColumn(TableColumn col, ResultSet resultSet) throws SQLException {
        if (col.getIdentifier() instanceof COLUMNS) {
            switch ((COLUMNS) col.getIdentifier()) {
                case ID:
                    return resultSet.getInt("CUSTOMER_ID");
                case CATEGORY:
                    // With categories disabled no CATEGORY_NAME was selected, so the row is not
                    // asked for it and the cell is null.
                    if (CustomerConfiguration.CATEGORY_ENABLED) {
                        return resultSet.getString("CATEGORY_NAME");
                    } else {
                        return null;
                    }
                case NAME:
                    return resultSet.getString("ADDRESS_NAME");
                case STATE:
                    return resultSet.getString("STATE_NAME");
                case POSTCODE:
                    return resultSet.getString("POSTCODE");
                case CITY:
                    return resultSet.getString("CITY_NAME");
                case ADDRESS:
                    // Only the street changes per row; the shared scratch Address is updated and
                    // formatted on each call.
                    address.setStreet(resultSet.getString("STREET_ADDRESS"));
                    return address.toString(false);
                case COUNTRY:
                    String country = resultSet.getString("COUNTRY");
                    // A null or empty stored country falls back to the default locale's country
                    // code, so such rows show that country instead of a blank.
                    return country == null || country.isEmpty() ? Language.getDefaultLocale().getLocale().getCountry() : country;
                case DOMESTIC:
                    return resultSet.getObject("DOMESTIC");
                case TAXPAYER:
                    return resultSet.getObject("TAXPAYER");
                case VAT_NUMBER:
                    return resultSet.getString("VAT_NUMBER");
                case DISCOUNT:
                    // A zero discount is shown empty, others with reversed sign
                    BigDecimal discount = resultSet.getBigDecimal("DISCOUNT_RATE");
                    // Worked values: 5 becomes -5, -2.5 becomes 2.5, and both null and 0.00 give
                    // null; compareTo ignores scale, so 0.00 counts as zero where equals would
                    // not.
                    discount = discount == null ? BigDecimal.ZERO : discount;
                    return BigDecimal.ZERO.compareTo(discount) == 0 ? null : discount.negate();
                case NOTES:
                    return resultSet.getString("NOTES");
                case SYSTEM_CREATION_TIME:
                    return resultSet.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
                case SYSTEM_CREATOR:
                    // The creator id read through its alias is handed to the user handler, so the
                    // cell holds the user it returns rather than the number.
                    return Database.getInstance().getUserHandler().getUser((Integer) resultSet.getObject("SYSTEM_CREATOR_RESULT"));
                case DATA_TYPE:
                    return TYPE_LABEL;
            }
        } else if (col.getIdentifier() instanceof Integer) {
            // Delegates to the DataColumn stored under this id by installColumns.
            return columnMap.get((Integer) col.getIdentifier()).loadValueFromResults(resultSet);
        }

        return null;
    }

    @Override
    public Object fillColumn(TableColumn col, Customer x) {
        if (col.getIdentifier() instanceof COLUMNS) {
            switch ((COLUMNS) col.getIdentifier()) {
                case ID:
                    return x.getId();
                case CATEGORY:
                    if (CustomerConfiguration.CATEGORY_ENABLED) {
                        return x.getCategory() == null ? null : x.getCategory().getCategoryName();
                    } else {
                        return null;
                    }
                case NAME:
                    // Address-based cells come from the customer's central address; a missing
                    // address list, central address or city gives null rather than an exception.
                    Address d = x.getAddresses() == null ? null : x.getAddresses().getCentralAddress();
                    return d == null ? null : d.getAddressName();
                case STATE:
                    d = x.getAddresses() == null ? null : x.getAddresses().getCentralAddress();
                    return d == null ? null : d.getCity() == null ? null : d.getCity().getState();
                case POSTCODE:
                    d = x.getAddresses() == null ? null : x.getAddresses().getCentralAddress();
                    return d == null ? null : d.getCity() == null ? null : d.getCity().getPostcode();
                case CITY:
                    d = x.getAddresses() == null ? null : x.getAddresses().getCentralAddress();
                    return d == null ? null : d.getCity() == null ? null : d.getCity().getCityName();
                case ADDRESS:
                    d = x.getAddresses() == null ? null : x.getAddresses().getCentralAddress();
                    // Unlike the ResultSet version, the street is returned as stored, without
                    // formatting through an Address.
                    return d == null ? null : d.street;
                case COUNTRY:
                    d = x.getAddresses() == null ? null : x.getAddresses().getCentralAddress();
                    // With no central address, or a null or empty country, the default locale's
                    // country is shown, as in the ResultSet version.
                    String country = d == null ? null : d.country;
                    return country == null || country.isEmpty() ? Language.getDefaultLocale().getLocale().getCountry() : country;
                case DOMESTIC:
                    return x.domestic;
                case TAXPAYER:
                    return x.taxpayer;
                case VAT_NUMBER:
                    return x.getVatNumber();
                case DISCOUNT:
                    BigDecimal discount = x.getDiscountRate();
                    discount = discount == null ? BigDecimal.ZERO : discount;
                    // Same rule as the ResultSet version: null or zero gives null, any other rate
                    // is negated.
                    return BigDecimal.ZERO.compareTo(discount) == 0 ? null : discount.negate();
                case NOTES:
                    return x.getNotes();
                case SYSTEM_CREATION_TIME:
                    return x.getCreationTime();
                case SYSTEM_CREATOR:
                    return x.getCreator();
                case DATA_TYPE:
                    return TYPE_LABEL;
            }
        } else if (col.getIdentifier() instanceof Integer) {
            // DataTable columns are found by scanning the customer's own DataTable for a column
            // with the same id; the first match's value is returned, and a null DataTable or no
            // match gives null.
            DataTable data = x.getData();
            if (data != null) {
                for (DataColumn c : data.getColumns()) {
                    if (col.getIdentifier().equals(c.getId())) {
                        return c.getValue();
                    }
                }
            }
        }

        return null;
    }

    public void clearTemporaryData() {
    }
}
