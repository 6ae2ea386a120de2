/*
 * Defines the columns of a table of customer addresses. It turns each visible column into SQL
 * select fields and joins, then into cell values read either from a JDBC result row or from a
 * loaded Address object. installColumns builds fixed columns from the COLUMNS enum plus one column
 * per active field of the customer data table, keyed by that field's integer id in columnMap.
 * queryColumn and both fillColumn methods branch on whether a column identifier is a COLUMNS
 * constant or such an Integer. One Customer instance acts as a cache for the object-based
 * fillColumn, and clearTemporaryData resets it so the next lookup reloads.
 */
package net.norvoto.ws.customer.address;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.category.Category;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

public class AddressTable extends IntegratedTable<Address> {
    /**
     * Identifiers of the built-in columns; customer data fields use Integer identifiers instead,
     * so every dispatch below checks the identifier's type first.
     */
    public enum COLUMNS {

        ID, DATA_TYPE, CUSTOMER_ID, CATEGORY, TYPE, NAME, STATE, POSTCODE, CITY, STREET, VAT_NUMBER, SYSTEM_CREATION_TIME,
        SYSTEM_CREATOR;
    }

    /**
     * Shared label returned as the DATA_TYPE value by both fillColumn methods, so every row shows
     * the same text with a 22-pixel icon.
     */
    public static final JLabel TYPE_LABEL = new ComparableLabel(CustomerBundle.getString("CUSTOMER_ADDRESS"),
            Address.getIcon(22), JLabel.LEFT);
    /**
     * Customer data column definitions keyed by their id; installColumns refills it, and
     * queryColumn and the ResultSet fillColumn read it for Integer-identified columns, so
     * installColumns must have run before either of them.
     */
    private final Map<Integer, DataColumn> columnMap = new HashMap<>();
    /**
     * Reused cache of the customer behind the current address row; updateCustomer reloads it only
     * when the customer id changes, so consecutive rows of the same customer cost one load.
     */
    private final Customer customer = new Customer();

    /**
     * Sets only class, title and table name; no columns exist until installColumns is called.
     */
    public AddressTable() {
        setObjectClass(Address.class);
        setTitle(CustomerBundle.getString("CUSTOMER_ADDRESSES"));
        setTableName(Address.TABLE_NAME);
    }

    /**
     * Adds columns in display order: address columns, STATE for some locales only, the active
     * customer data fields, then the two hidden system columns. columnMap is cleared and refilled
     * from the same DataTable that supplies the dynamic columns, so their ids stay in step.
     */
    public void installColumns() {
        DataTable tableData = new DataTable("CUSTOMER");
        columnMap.clear();

        for (DataColumn c : tableData.getColumns()) {
            columnMap.put(c.getId(), c);
        }

        IntegratedColumn c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(true);
        c.setIdentifier(COLUMNS.ID);
        c.setTitle(CustomerBundle.getString("CUSTOMER_ID"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.RIGHT));
        c.setFilterClass(NumberTableFilter.class);
        c.setWeight(-1);
        c.setFixWidth(100);
        // Filter and order expressions prefixed T. refer to the address table itself; CITY.,
        // CUSTOMER. and CUSTOMER_CATEGORY. refer to the joins added in queryColumn.
        c.setFilterOrderField("T.ADDRESS_ID");
        c.setSqlType(Types.INTEGER);
        c.setSearchingEnabled(true);

        addIntegratedColumn(c);

        // DATA_TYPE has no filter, SQL type or query field; its value is the constant TYPE_LABEL,
        // and queryColumn adds nothing for it.
        c = new IntegratedColumn();
        c.setDefaultVisibility(WsConfig.simple);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.DATA_TYPE);
        c.setTitle(CustomerBundle.getString("CUSTOMER_DATA_TYPE"));
        c.setCellRenderer(new FormattedComponentCellRenderer());
        c.setFixWidth(120);

        addIntegratedColumn(c);
        
        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.CUSTOMER_ID);
        c.setTitle(CustomerBundle.getString("CUSTOMER_CUSTOMER_ID"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.RIGHT));
        c.setWeight(-1);
        c.setFixWidth(100);
        c.setFilterOrderField("T.CUSTOMER_ID");
        c.setSqlType(Types.INTEGER);
        c.setSearchingEnabled(true);

        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setFixed(false);
        c.setIdentifier(COLUMNS.CATEGORY);
        c.setTitle(CustomerBundle.getString("CUSTOMER_CATEGORY"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.LEFT));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("CUSTOMER_CATEGORY.NAME");
        // The query field names the result label the value comes from; CATEGORY_NAME matches the
        // alias selected under the ID case of queryColumn.
        c.setQueryFiled("CATEGORY_NAME");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(5);

        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.TYPE);
        c.setTitle(CustomerBundle.getString("CUSTOMER_ADDRESS_TYPE"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.LEFT));
        // Type filtering offers a popup of address types and compares the stored SMALLINT code,
        // not the localized name.
        c.setFilterClass(AddressTypeTableFilter.class);
        c.setFixWidth(120);
        c.setFilterOrderField("T.TYPE");
        c.setSqlType(Types.SMALLINT);

        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.NAME);
        c.setTitle(CustomerBundle.getString("CUSTOMER_NAME"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.LEFT));
        c.setFilterClass(StringTableFilter.class);
        c.setFilterOrderField("T.NAME");
        c.setQueryFiled("ADDRESS_NAME");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);
        c.setWeight(4);

        addIntegratedColumn(c);

        // The STATE column is created only when the default locale is US, CA, AU or IN; in any
        // other locale STATE never reaches queryColumn or fillColumn.
        if (Language.US.equals(Language.getDefaultLocale())
                || Language.CA.equals(Language.getDefaultLocale())
                || Language.AU.equals(Language.getDefaultLocale())
                || Language.IN.equals(Language.getDefaultLocale())) {
            c = new IntegratedColumn();
            c.setDefaultVisibility(true);
            c.setFixed(true);
            c.setIdentifier(COLUMNS.STATE);
            c.setTitle(CustomerBundle.getString("CUSTOMER_STATE"));
            c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.RIGHT));
            c.setFilterClass(StringTableFilter.class);
            c.setWeight(-1);
            c.setFixWidth(100);
            c.setFilterOrderField("CITY.STATE_NAME");
            c.setSqlType(Types.VARCHAR);
            c.setSearchingEnabled(true);

            addIntegratedColumn(c);
        }

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.POSTCODE);
        c.setTitle(CustomerBundle.getString("CUSTOMER_ZIP"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.RIGHT));
        c.setFilterClass(StringTableFilter.class);
        c.setWeight(-1);
        c.setFixWidth(100);
        c.setFilterOrderField("CITY.POSTCODE");
        c.setQueryFiled("POSTCODE");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);

        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.CITY);
        c.setTitle(CustomerBundle.getString("CUSTOMER_CITY"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.LEFT));
        c.setFilterClass(StringTableFilter.class);
        c.setWeight(4);
        c.setFilterOrderField("CITY.NAME");
        c.setQueryFiled("CITY_NAME");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);

        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.STREET);
        c.setTitle(CustomerBundle.getString("CUSTOMER_ADDRESS"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.LEFT));
        c.setWeight(10);
        c.setFilterOrderField("T.STREET_ADDRESS");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);

        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(true);
        c.setIdentifier(COLUMNS.VAT_NUMBER);
        c.setTitle(CustomerBundle.getString("CUSTOMER_VAT_NUMBER"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.LEFT));
        c.setWeight(10);
        c.setFilterOrderField("CUSTOMER.VAT_NUMBER");
        c.setQueryFiled("CUSTOMER_VAT_NUMBER");
        c.setSqlType(Types.VARCHAR);
        c.setSearchingEnabled(true);

        addIntegratedColumn(c);

        List<DataColumn> columns = tableData.getColumns();
        int i = 0;

        // Each active customer data field becomes a column identified by its integer id; its
        // filter and order expression reads the field's main column through the CUSTOMER join.
        for (DataColumn column : columns) {

            if (column.isActive()) {
                c = new IntegratedColumn();
                // Only the first three active fields are visible by default: i is 0, 1 and 2 for
                // them (true) and 3 for the fourth (false); inactive fields do not advance i.
                c.setDefaultVisibility(i++ < 3);
                c.setIdentifier(column.getId());
                c.setTitle(column.getColumnName());
                c.setCellRenderer(column.getRenderer());
                c.setFilterClass(column.getType().getFilterClass());
                c.setFilterOrderField("CUSTOMER." + column.getMainColumnName());
                c.setQueryFiled(column.getMainColumnName());
                c.setSumEnabled(column.isSumEnabled());
                c.setSqlType(column.getType().getSqlType());
                c.setSearchingEnabled(column.isSearchingEnabled());
                c.setWeight(1);

                addIntegratedColumn(c);
            }
        }

        // The two system columns start hidden and read the _RESULT aliases that queryColumn
        // selects.
        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATION_TIME);
        c.setTitle(CustomerBundle.getString("CUSTOMER_CREATED"));
        c.setCellRenderer(new IntegratedTableCellRenderer(JLabel.CENTER));
        c.setFilterClass(TimestampTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATION_TIME");
        c.setQueryFiled("SYSTEM_CREATION_TIME_RESULT");
        c.setSqlType(Types.TIMESTAMP);
        c.setSearchingEnabled(true);
        c.setWeight(5);

        addIntegratedColumn(c);

        c = new IntegratedColumn();
        c.setDefaultVisibility(false);
        c.setIdentifier(COLUMNS.SYSTEM_CREATOR);
        c.setTitle(CustomerBundle.getString("CUSTOMER_CREATOR"));
        // The creator is stored as a user id; the ResultSet fillColumn turns it into the value of
        // the user handler's getUser before this renderer draws it.
        c.setCellRenderer(new UserTableCellRenderer(16));
        c.setFilterClass(UserTableFilter.class);
        c.setFilterOrderField("T.SYSTEM_CREATOR");
        c.setQueryFiled("SYSTEM_CREATOR_RESULT");
        c.setSqlType(Types.SMALLINT);
        c.setWeight(5);

        addIntegratedColumn(c);
    }

    /**
     * Adds the select fields and join clauses a visible column needs. Both go into sets, so a join
     * requested by several columns, such as the CITY join used by STATE, POSTCODE and CITY,
     * appears once.
     */
    protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
        if (col.getIdentifier() instanceof COLUMNS) {
            String cityConnection = "LEFT OUTER JOIN CITY ON T.CITY_ID = CITY.CITY_ID";

            switch ((COLUMNS) col.getIdentifier()) {

                // The CUSTOMER and CUSTOMER_CATEGORY joins and the category fields are added here
                // under ID, not under CATEGORY or VAT_NUMBER. CATEGORY_NAME, CUSTOMER.VAT_NUMBER
                // and the CUSTOMER fields of dynamic columns therefore only resolve when the ID
                // column is in the query.
                case ID:
                    fields.add("T.ADDRESS_ID");
                    connections.add("LEFT OUTER JOIN CUSTOMER ON CUSTOMER.CUSTOMER_ID = T.CUSTOMER_ID");
                    connections.add("LEFT OUTER JOIN CUSTOMER_CATEGORY ON CUSTOMER_CATEGORY.CUSTOMER_CATEGORY_ID = CUSTOMER.CUSTOMER_CATEGORY_ID");
                    fields.add("CUSTOMER_CATEGORY.PATH AS CATEGORY_PATH");
                    fields.add("CUSTOMER_CATEGORY.NAME AS CATEGORY_NAME");
                    break;
                case CUSTOMER_ID:
                    fields.add("T.CUSTOMER_ID");
                    break;
                case TYPE:
                    fields.add("T.TYPE");
                    break;
                case NAME:
                    fields.add("T.NAME AS ADDRESS_NAME");
                    break;
                case STATE:
                    connections.add(cityConnection);
                    fields.add("CITY.STATE_NAME");
                    break;
                case POSTCODE:
                    connections.add(cityConnection);
                    fields.add("CITY.POSTCODE");
                    break;
                case CITY:
                    connections.add(cityConnection);
                    fields.add("CITY.NAME AS CITY_NAME");
                    break;
                case STREET:
                    fields.add("T.STREET_ADDRESS");
                    break;
                case VAT_NUMBER:
                    fields.add("CUSTOMER.VAT_NUMBER AS CUSTOMER_VAT_NUMBER");
                    break;
                case SYSTEM_CREATION_TIME:
                    fields.add("T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT");
                    break;
                case SYSTEM_CREATOR:
                    fields.add("T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT");
                    break;
            }
        } else if (col.getIdentifier() instanceof Integer) {
            // A data field may span several table columns; each is selected from the CUSTOMER join
            // so that loadValueFromResults in fillColumn can read them back.
            for (String columnName : columnMap.get((Integer) col.getIdentifier()).getTableColumnNames()) {
                fields.add("CUSTOMER." + columnName);
            }
        }
    }

    /**
     * Converts one JDBC row into the cell value of a column, reading the labels and aliases that
     * queryColumn selected; an identifier of any other type gives null.
     */
    public Object fillColumn(TableColumn col, ResultSet r) throws SQLException {

        if (col.getIdentifier() instanceof COLUMNS) {
            switch ((COLUMNS) col.getIdentifier()) {

                case ID:
                    return r.getInt("ADDRESS_ID");
                case CUSTOMER_ID:
                    return r.getObject("CUSTOMER_ID");
                case CATEGORY:
                    return r.getString("CATEGORY_NAME");
                case NAME:
                    return r.getString("ADDRESS_NAME");
                case TYPE:
                    // The stored type code is used as a position in AddressType.TYPES, whose
                    // positions equal the ids 0 to 4, so code 3 yields the name of
                    // SHIPMENT_ADDRESS.
                    Integer i = (Integer) r.getObject("TYPE");

                    if (i != null) {
                        return AddressType.TYPES.get(i).getName();
                    }

                    return r.getString("ADDRESS_NAME");
                case STATE:
                    return r.getString("STATE_NAME");
                case POSTCODE:
                    return r.getString("POSTCODE");
                case CITY:
                    return r.getString("CITY_NAME");
                case STREET:
                    return r.getString("STREET_ADDRESS");
                case VAT_NUMBER:
                    return r.getString("CUSTOMER_VAT_NUMBER");
                case SYSTEM_CREATION_TIME:
                    return r.getTimestamp("SYSTEM_CREATION_TIME_RESULT");
                case SYSTEM_CREATOR:
                    // The creator id is resolved through the database's user handler, so the cell
                    // holds what getUser returns for it.
                    return Database.getInstance().getUserHandler()
                            .getUser((Integer) r.getObject("SYSTEM_CREATOR_RESULT"));
                case DATA_TYPE:
                    return TYPE_LABEL;
            }

        } else if (col.getIdentifier() instanceof Integer) {
            // Values of dynamic fields are decoded by the field's own DataColumn definition taken
            // from columnMap.
            return columnMap.get((Integer) col.getIdentifier()).loadValueFromResults(r);
        }

        return null;
    }

    /**
     * Builds the same cell values from an in-memory Address; the customer-derived cells (CATEGORY,
     * VAT_NUMBER and dynamic fields) go through updateCustomer and the shared customer cache.
     */
    @Override
    public Object fillColumn(TableColumn col, Address x) {

        if (col.getIdentifier() instanceof COLUMNS) {
            Object id = col.getIdentifier();

            switch ((COLUMNS) id) {
                case ID:
                    return x.getId();
                case CUSTOMER_ID:
                    return x.getCustomerId();
                case CATEGORY:
                    updateCustomer(x);
                    Category category = customer.getCategory();

                    // A customer without a category gives a null cell.
                    if (category != null) {
                        return category.getCategoryName();
                    }

                    return null;
                case NAME:
                    return x.getAddressName();
                case TYPE:
                    return x.getType().getName();
                case STATE:
                    return x.getCity().getState();
                case POSTCODE:
                    return x.getCity().getPostcode();
                case CITY:
                    return x.getCity().getCityName();
                case STREET:
                    return x.getStreet();
                case VAT_NUMBER:
                    updateCustomer(x);
                    return customer.getVatNumber();
                case SYSTEM_CREATION_TIME:
                    return x.getCreationTime();
                case SYSTEM_CREATOR:
                    return x.getCreator();
                case DATA_TYPE:
                    return TYPE_LABEL;
            }
        } else if (col.getIdentifier() instanceof Integer) {
            // Dynamic fields are found by comparing the column id with each field of the loaded
            // customer's own data table; a customer with no data table, or no field with that id,
            // gives null.
            updateCustomer(x);
            DataTable data = customer.getData();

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

    /**
     * Reloads the cached customer only when its id differs from the address's customer id.
     * Objects.equals treats two null ids as equal, so they trigger no load. Example: rows for
     * customers 7, 7, 9 cause loads for the first and third rows only.
     */
    private void updateCustomer(Address address) {
        if (!Objects.equals(customer.getId(), address.getCustomerId())) {
            customer.setId(address.getCustomerId());
            Database.getInstance().getEntityHandler().load(customer);
        }
    }

    public void clearTemporaryData() {
        // Clearing the id makes the next updateCustomer call reload, unless that address's
        // customer id is itself null.
        customer.id = null;
    }
}
