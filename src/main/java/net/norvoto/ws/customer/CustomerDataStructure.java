/*
 * Defines and maintains the customer module's database content: the CUSTOMER, ADDRESS and CITY
 * tables, their indexes, upgrades from older stored versions, and optional sample content. build
 * declares the tables, and afterRepair fills an empty CITY table from CityReader in fixed-size
 * batches before recreating the indexes. convert applies every upgrade step whose threshold lies
 * above the stored version, keeps going after a failed step, and reports failures through its
 * boolean result. installSampleStructure adds five extra data columns and three email templates,
 * and installSampleData stores five demo customers whose extra values are written by position into
 * those columns. ADDRESS rows point to CUSTOMER through CUSTOMER_ID and to CITY through CITY_ID,
 * and clearAllDataAfter relies on those links to remove newer customers and then the rows they
 * orphan.
 */
package net.norvoto.ws.customer;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.norvoto.address.AddressAbbrevations;
import net.norvoto.address.city.CityReader;
import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.address.Addresses;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.query.DatabaseQueryExecutor;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataColumnType;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws.datatable.DataTableStructure;
import net.norvoto.ws.email.EmailAddressSet;
import net.norvoto.ws.email.EmailSettings;
import net.norvoto.ws.email.EmailTemplate;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.module.category.Category;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

public final class CustomerDataStructure extends AbstractDataStructure {

    /**
     * Target version for convert, whose step thresholds all lie below it, the highest being 3.728.
     * For example, a database stored at 3.727 runs only the privilege step, and one stored at
     * 3.728 runs no step at all.
     */
    public static final BigDecimal VERSION = new BigDecimal("3.729");

    /**
     * Static, so one call to setSampleDataEnabled switches the demo customers off for every
     * instance. installSampleStructure does not read this flag, so it still adds the columns and
     * email templates.
     */
    private static boolean sampleDataEnabled = true;

    @Override
    public void build() {

        registerSubStructure(CustomerAttachementDataStructure.class);
        registerSubStructure(CustomerCategoryDataStructure.class);

        // Holds one row per customer. The database generates CUSTOMER_ID, so callers store
        // entities with a null id and read the new id back afterwards.
        addTable(new Table("CUSTOMER", null, CustomerBundle.getString("CUSTOMER")) {

            @Override
            public void initialize() {
                addField(new Field("CUSTOMER_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                addField(new Field("CUSTOMER_CATEGORY_ID", "INTEGER"));
                addField(new Field("DISCOUNT_RATE", "DECIMAL(13,4)"));
                addField(new Field("VAT_NUMBER", "VARCHAR(32)"));
                // TAXPAYER and DOMESTIC are SMALLINT flags. updateCustomerDomesticAndTaxData only
                // ever sets them to true.
                addField(new Field("TAXPAYER", "SMALLINT"));
                addField(new Field("DOMESTIC", "SMALLINT"));
                // 8192 is the width that the 3.722 conversion step sets, so a new table and an
                // upgraded table end up alike.
                addField(new Field("NOTES", "VARCHAR(8192)"));
            }
        });

        // Holds several addresses per customer, linked by CUSTOMER_ID and pointing into CITY by
        // CITY_ID rather than storing the postcode and city name in the row itself.
        addTable(new Table("ADDRESS", null, CustomerBundle.getString("CUSTOMER_ADDRESS")) {

            @Override
            public void initialize() {
                addField(new Field("ADDRESS_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                // The type code separates the kinds of address. The domestic and tax update reads
                // only the rows with TYPE=0.
                addField(new Field("TYPE", "SMALLINT"));
                addField(new Field("CUSTOMER_ID", "INTEGER"));
                addField(new Field("NAME", "VARCHAR(128)"));
                addField(new Field("CITY_ID", "INTEGER"));
                addField(new Field("OLD_STREET_ADDRESS", "VARCHAR(96)"));
                // Holds the street as one composed string; the 3.725 conversion builds it from
                // separate street parts.
                addField(new Field("STREET_ADDRESS", "VARCHAR(96)"));
                // A two-character code that updateCustomerDomesticAndTaxData compares with "HU",
                // ignoring case.
                addField(new Field("COUNTRY", "VARCHAR(2)"));
            }
        });

        // A city list shared by addresses. afterRepair fills it from CityReader when it is empty,
        // and clearAllDataAfter prunes rows that no address references.
        addTable(new Table("CITY", null, CustomerBundle.getString("CUSTOMER_CITY")) {

            @Override
            public void initialize() {
                addField(new Field("CITY_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                addField(new Field("NAME", "VARCHAR(32)"));
                addField(new Field("POSTCODE", "VARCHAR(16)"));
                // The 3.71 conversion widens existing tables to this same width of 8. The value is
                // null for reader lines that carry only two values.
                addField(new Field("STATE_NAME", "VARCHAR(8)"));
            }
        });
    }

    @Override
    public void afterRepair() throws Exception {

        Customer.resetDefaultCategories();

        DatabaseQueryExecutor executor = Database.getInstance().getQueryExecutor();

        // The CITY indexes are dropped before the bulk fill below and created again at the end of
        // this method.
        executor.executeUpdate("DROP INDEX CITY_NAME_INDEX");
        executor.executeUpdate("DROP INDEX CITY_NAME_INDEX_DESC");
        executor.executeUpdate("DROP INDEX CITY_POSTCODE_INDEX");
        executor.executeUpdate("DROP INDEX CITY_POSTCODE_INDEX_DESC");
        executor.executeUpdate("DROP INDEX CITY_STATE_INDEX");
        executor.executeUpdate("DROP INDEX CITY_STATE_INDEX_DESC");

        try {
            // A count of -1 means the count query failed, and that case is only logged. Only a
            // count of 0 triggers the fill, so repeated repairs do not import the cities twice.
            int count = Database.getInstance().getRecordCount(City.TABLE_NAME, null);
            if (count == -1) {
                Log.error("Couldn't get city count.");
            } else if (count == 0) {
                // One statement carries 50 rows of three placeholders, which is 150 parameters.
                // deleteCharAt strips the trailing comma left by the last "(?,?,?),".
                final int batchSize = 50;
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO CITY (POSTCODE, NAME, STATE_NAME) VALUES ");
                for (int j = 0; j < batchSize; j++) {
                    sb.append("(?,?,?),");
                }
                sb.deleteCharAt(sb.length() - 1);
                try (PreparedStatement ps = Database.getInstance().prepareStatement(sb.toString())) {
                    PreparedStatementExtension pse = new PreparedStatementExtension(ps);
                    try (CityReader cityReader = new CityReader()) {
                        List<String[]> lines = new ArrayList<>();
                        String[] array;
                        // next() returns null when the reader is exhausted. Each time the list
                        // reaches 50 lines, insertCity sends it and empties it. For example, 120
                        // lines give two prepared batches of 50, and the remaining 20 go through
                        // the literal statement below.
                        while ((array = cityReader.next()) != null) {
                            lines.add(array);
                            if (lines.size() == batchSize) {
                                insertCity(pse, lines);
                            }
                        }
                        // The prepared statement has exactly 150 placeholders, so a shorter tail
                        // cannot use it. It is closed here, before a separate plain Statement
                        // sends the tail.
                        ps.close();
                        // The remaining cities are inserted using a single insert statement.
                        if (lines.size() > 0) {
                            try (Statement s = Database.getInstance().createStatement()) {
                                insertCity(s, lines);
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure during the fill is logged and not rethrown, so the index creation below
            // still runs.
            Log.error("Fill city table.", exception);
        }

        // Every index is created as an ascending and descending pair on the same column.
        executor.executeUpdate("CREATE INDEX CUSTOMER_CATEGORY_INDEX ON CUSTOMER (CUSTOMER_CATEGORY_ID)");
        executor.executeUpdate("CREATE INDEX CUSTOMER_CATEGORY_INDEX_DESC ON CUSTOMER (CUSTOMER_CATEGORY_ID DESC)");
        executor.executeUpdate("CREATE INDEX ADDRESS_TYPE_INDEX ON ADDRESS (TYPE)");
        executor.executeUpdate("CREATE INDEX ADDRESS_TYPE_INDEX_DESC ON ADDRESS (TYPE DESC)");
        executor.executeUpdate("CREATE INDEX ADDRESS_NAME_INDEX ON ADDRESS (NAME)");
        executor.executeUpdate("CREATE INDEX ADDRESS_NAME_INDEX_DESC ON ADDRESS (NAME DESC)");
        executor.executeUpdate("CREATE INDEX ADDRESS_CUSTOMER_INDEX ON ADDRESS (CUSTOMER_ID)");
        executor.executeUpdate("CREATE INDEX ADDRESS_CUSTOMER_INDEX_DESC ON ADDRESS (CUSTOMER_ID DESC)");
        executor.executeUpdate("CREATE INDEX ADDRESS_CITY_INDEX ON ADDRESS (CITY_ID)");
        executor.executeUpdate("CREATE INDEX ADDRESS_CITY_INDEX_DESC ON ADDRESS (CITY_ID DESC)");
        executor.executeUpdate("CREATE INDEX CITY_NAME_INDEX ON CITY (NAME)");
        executor.executeUpdate("CREATE INDEX CITY_NAME_INDEX_DESC ON CITY (NAME DESC)");
        executor.executeUpdate("CREATE INDEX CITY_POSTCODE_INDEX ON CITY (POSTCODE)");
        executor.executeUpdate("CREATE INDEX CITY_POSTCODE_INDEX_DESC ON CITY (POSTCODE DESC)");
        executor.executeUpdate("CREATE INDEX CITY_STATE_NAME_INDEX ON CITY (STATE_NAME)");
        executor.executeUpdate("CREATE INDEX CITY_STATE_NAME_INDEX_DESC ON CITY (STATE_NAME DESC)");
        executor.executeUpdate("CREATE INDEX CUSTOMER_SYS_CREATION ON CUSTOMER (SYSTEM_CREATION_TIME)");
        executor.executeUpdate("CREATE INDEX CUSTOMER_SYS_CREATION_DESC ON CUSTOMER (SYSTEM_CREATION_TIME DESC)");
    }

    /**
     * Binds one full batch into the 150-placeholder statement and executes it. The caller only
     * invokes it when the list holds exactly 50 lines.
     */
    private void insertCity(PreparedStatementExtension pse, List<String[]> lines) throws SQLException {
        if (lines.size() > 0) {
            try {
                // The setString calls take no position, so setIndex(1) rewinds the extension's
                // parameter position before each batch.
                pse.setIndex(1);
                for (String[] line : lines) {
                    for (String s : line) {
                        pse.setString(s, false);
                    }
                    // no state given
                    if (line.length == 2) {
                        pse.setString(null, false);
                    }
                }
                pse.getPreparedStatement().executeUpdate();
            } finally {
                // The list is emptied in finally, so even a failed batch is dropped. The exception
                // then propagates to the catch in afterRepair.
                lines.clear();
            }
        }
    }

    /**
     * Builds a single INSERT sized to exactly the remaining lines, with the values written as SQL
     * literals instead of placeholders.
     */
    private void insertCity(Statement s, List<String[]> lines) throws SQLException {
        if (lines.size() > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO CITY (POSTCODE, NAME, STATE_NAME) VALUES ");
                for (String[] line : lines) {
                    sb.append("(");
                    for (int i = 0; i < line.length; i++) {
                        if (i > 0) {
                            sb.append(",");
                        }
                        // Each value is trimmed, and single quotes are doubled to stay inside the
                        // literal; for example, O'Brien becomes 'O''Brien'.
                        sb.append("'").append(line[i].trim().replace("'", "''")).append("'");
                    }
                    // no state given
                    if (line.length == 2) {
                        // A two-value line gets a NULL literal as its state, so each tuple still
                        // has three entries.
                        sb.append(",NULL");
                    }
                    sb.append("),");
                }
                // Removes the comma after the last "(...)" tuple.
                sb.deleteCharAt(sb.length() - 1);
                s.executeUpdate(sb.toString());
            } finally {
                lines.clear();
            }
        }
    }

    @Override
    public boolean convert(Connection connection, BigDecimal version) {

        boolean r = true;

        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.1")) < 0) {
            try {
                try (Statement s = connection.createStatement()) {
                    s.executeUpdate("CREATE INDEX CITY_STATE_INDEX ON CITY (STATE_NAME)");
                    s.executeUpdate("CREATE INDEX CITY_STATE_INDEX_DESC ON CITY (STATE_NAME DESC)");
                }
            } catch (Exception exception) {
                Log.error("Create state indices for Customer.", exception);
            }
            try {
                // Copies the contractor and procurer category names from Settings, falling back to
                // the Customer defaults, into database settings. Each key there ends in the
                // default locale's string form.
                Database.getInstance().getSettings().set("customer.category.contractor." + Language.getDefaultLocale().toString(), Settings.getInstance().get("customer.category.contractor", Customer.DEFAULT_CONTRACTOR_CATEGORY_NAME));
                Database.getInstance().getSettings().set("customer.category.procurer." + Language.getDefaultLocale().toString(), Settings.getInstance().get("customer.category.procurer", Customer.DEFAULT_PROCURER_CATEGORY_NAME));
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Set default category names.");
                r = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.3")) < 0) {
            try {
                try (Statement s = connection.createStatement()) {
                    // Replaces null states with empty strings before the duplicate scan.
                    s.executeUpdate("UPDATE CITY SET STATE_NAME = '' WHERE STATE_NAME IS NULL");
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Set null state values to empty string.");
                r = false;
            }
            try {
                List<Object[]> list = new ArrayList<>();
                try (Statement s = connection.createStatement()) {
                    // Finds each postcode and name pair that has more than one row, and records
                    // the lowest CITY_ID as the row to keep.
                    try (ResultSet rs = s.executeQuery("SELECT MIN(CITY_ID), POSTCODE, NAME FROM CITY GROUP BY POSTCODE, NAME HAVING COUNT(*)>1")) {
                        while (rs.next()) {
                            list.add(new Object[]{rs.getInt(1), rs.getString(2), rs.getString(3)});
                        }
                    }
                }
                // Addresses are repointed before anything is deleted. For example, if cities 5 and
                // 9 share a postcode and name, addresses on 9 move to 5, and only then is 9
                // removed.
                try (PreparedStatement ps = connection.prepareStatement("UPDATE ADDRESS SET CITY_ID = ? WHERE CITY_ID IN (SELECT CITY_ID FROM CITY WHERE POSTCODE = ? AND NAME = ?)")) {
                    PreparedStatementExtension pse = new PreparedStatementExtension(ps);
                    for (Object[] o : list) {
                        pse.setIndex(1);
                        pse.setInt((Integer) o[0]);
                        pse.setString((String) o[1], true);
                        pse.setString((String) o[2], true);
                        ps.executeUpdate();
                    }
                }
                // Deletes every city in the group except the kept id. Because the addresses were
                // moved first, no address is left pointing at a removed row.
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM CITY WHERE CITY_ID <> ? AND POSTCODE = ? AND NAME = ?")) {
                    PreparedStatementExtension pse = new PreparedStatementExtension(ps);
                    for (Object[] o : list) {
                        pse.setIndex(1);
                        pse.setInt((Integer) o[0]);
                        pse.setString((String) o[1], true);
                        pse.setString((String) o[2], true);
                        ps.executeUpdate();
                    }
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Eliminate duplicated cities.");
                r = false;
            }
        }
        // Runs only under the HU default locale. It moves the values of a user-defined data column
        // into the fixed VAT_NUMBER field.
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.5")) < 0 && Language.HU.equals(Language.getDefaultLocale())) {
            try {
                // move the VAT number data column into the VAT_NUMBER field
                DataTable dataTable = new DataTable("CUSTOMER");
                dataTable.load();
                // The column is matched by the literal name, ignoring case. A null result means no
                // such column exists, and the step then changes nothing.
                DataColumn vatColumn = dataTable.findColumnForNameIgnoreCase("Adószám");
                if (vatColumn != null) {
                    try (Statement s = connection.createStatement()) {
                        // The copy must run before the column's metadata row and physical column
                        // are dropped, because it reads from that column.
                        s.executeUpdate("UPDATE CUSTOMER SET VAT_NUMBER=" + vatColumn.getMainColumnName());
                        s.executeUpdate("DELETE FROM DATA_COLUMN WHERE DATA_COLUMN_ID = " + vatColumn.getId());
                        s.executeUpdate("ALTER TABLE " + vatColumn.getTable() + " DROP COLUMN " + vatColumn.getMainColumnName());
                    }
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Replace vat numbers.");
                r = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.7")) < 0) {
            try {
                try (Statement s = connection.createStatement()) {
                    // A database below 3.7 first gets 2048 here and then 8192 from the 3.722 step,
                    // so it ends at the current width.
                    s.executeUpdate("ALTER TABLE CUSTOMER ALTER COLUMN NOTES SET DATA TYPE VARCHAR(2048)");
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Extend notes length to 2048.");
                r = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.71")) < 0) {
            try {
                try (Statement s = connection.createStatement()) {
                    s.executeUpdate("ALTER TABLE CITY ALTER COLUMN STATE_NAME SET DATA TYPE VARCHAR(8)");
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Extend state name length to 8.");
                r = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.722")) < 0) {
            try {
                try (Statement s = connection.createStatement()) {
                    s.executeUpdate("ALTER TABLE CUSTOMER ALTER COLUMN NOTES SET DATA TYPE VARCHAR(8192)");
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Enlarge notes size.");
                r = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.723")) < 0) {
            // The &= keeps any earlier failure while adding the result of extending the decimal
            // columns.
            r &= DataTableStructure.extendDecimalColumns(new DataTable("CUSTOMER"));
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.724")) < 0) {
            try {
                try (Statement s = connection.createStatement()) {
                    s.executeUpdate("ALTER TABLE ADDRESS ALTER COLUMN NAME SET DATA TYPE VARCHAR(128)");
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Extend customer name length to 128.");
                r = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.725")) < 0) {
            // Reads the separate street parts from the old ADDRESS columns, loads the row into one
            // reused Address, replaces its street with the composed string, and stores it back.
            // This step needs those old columns to still exist when it runs.
            try (Statement statement = connection.createStatement()) {
                try (ResultSet results = statement.executeQuery("SELECT * FROM ADDRESS")) {
                    Address address = new Address();
                    while (results.next()) {
                        String street = results.getString("STREET_ADDRESS");
                        String spaceType = results.getString("SPACE_TYPE");
                        String house = results.getString("HOUSE");
                        String building = results.getString("BUILDING");
                        String staircase = results.getString("STAIRCASE");
                        String floor = results.getString("FLOOR");
                        String door = results.getString("DOOR");
                        Database.getInstance().getEntityHandler().load(results, address);
                        address.setStreet(getStreetAddress(street, spaceType, house, building, staircase, floor, door));
                        Database.getInstance().getEntityHandler().store(address);
                    }
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Convert customer address to simple.");
                r = false;
            }
        }
        // Fills the flags from the existing data only, because forceDomestic is false here.
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.726")) < 0 && Language.HU.equals(Language.getDefaultLocale())) {
            try {
                updateCustomerDomesticAndTaxData(false);
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Auto fill domestic and taxpayer fields.");
                r = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.727")) < 0) {
            try {
                try (Statement s = connection.createStatement()) {
                    // Copies EU_VAT_NUMBER only where VAT_NUMBER is null or empty, so VAT numbers
                    // already present are kept.
                    s.executeUpdate("UPDATE CUSTOMER SET VAT_NUMBER=EU_VAT_NUMBER WHERE VAT_NUMBER IS NULL OR VAT_NUMBER=''");
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Copy EU VAT number into VAT number field.");
                r = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.728")) < 0) {
            try {
                // Without authentication the step does nothing and still counts as a success.
                if (DatabaseConfiguration.isAuthenticationEnabled()) {
                    Database.getInstance().getMultiEngine().setPrivilegeForAll(CustomerPrivilege.VIEW_OTHERS_CUSTOMERS);
                }
            } catch (Exception exception) {
                logError(exception, version, VERSION, "Grant view others privilege for all.");
                r = false;
            }
        }

        return r;
    }

    /**
     * Builds one street line in a fixed order: street, space type, house, building and staircase,
     * then floor and door. Each part is appended with " " passed as the separator argument. For
     * example, house "12", an empty building, staircase "B", floor "3" and door "7" give the parts
     * "12/B" and "3/7".
     */
    private String getStreetAddress(String street, String spaceType, String house, String building, String staircase, String floor, String door) {

        StringBuilder streetAddress = new StringBuilder();

        StringUtils.appendToStringBuilder(streetAddress, street, " ");
        StringUtils.appendToStringBuilder(streetAddress, spaceType, " ");

        // The house/staircase short form is used only when a house and staircase are present and
        // the building is empty. Otherwise each of the three parts goes through
        // appendWithAutoPoint.
        if (!StringUtils.isNullOrEmpty(house) && StringUtils.isNullOrEmpty(building) && !StringUtils.isNullOrEmpty(staircase)) {
            StringUtils.appendToStringBuilder(streetAddress, house + "/" + staircase, " ");
        } else {
            appendWithAutoPoint(streetAddress, house);
            appendWithAutoPoint(streetAddress, building);
            appendWithAutoPoint(streetAddress, staircase);
        }
        // When both floor and door are present they form "floor/door". Otherwise whichever one is
        // present gets its suffix from AddressAbbrevations.
        if (!StringUtils.isNullOrEmpty(floor) && !StringUtils.isNullOrEmpty(door)) {
            StringUtils.appendToStringBuilder(streetAddress, floor + "/" + door, " ");
        } else {
            StringUtils.appendToStringBuilder(streetAddress, floor, " ", " ", AddressAbbrevations.getFloorSuffix());
            StringUtils.appendToStringBuilder(streetAddress, door, " ", " ", AddressAbbrevations.getDoorSuffix());
        }
        return streetAddress.toString();
    }

    /**
     * Skips null or empty fields. The emptiness check comes first, so charAt(0) is never reached
     * on an empty string.
     */
    private void appendWithAutoPoint(StringBuilder streetAddress, String field) {

        if (!StringUtils.isNullOrEmpty(field)) {
            // Fields that start with a digit or pass isRomanDecimal get "." as the extra argument.
            // For example, "12" takes this branch and "A" does not.
            if (Character.isDigit(field.charAt(0)) || StringUtils.isRomanDecimal(field)) {
                StringUtils.appendToStringBuilder(streetAddress, field, " ", ".");
            } else {
                StringUtils.appendToStringBuilder(streetAddress, field, " ");
            }
        }
    }

    @Override
    public void installSampleStructure() throws Exception {

        DataColumn column = new DataColumn();
        column.setTable("CUSTOMER");
        int order = 0;
        column.setOrder(order++);
        column.setColumnName(CustomerBundle.getString("CUSTOMER_DEFAULT_FIELD_1"));
        column.setType(DataColumnType.TEXT_TYPE);
        column.setList(false);
        column.setId(null);
        column.setDefaultValue(null);
        column.setDefaultDeadline(false);
        Database.getInstance().getEntityHandler().store(column);
        column.setOrder(order++);
        column.setColumnName(CustomerBundle.getString("CUSTOMER_DEFAULT_FIELD_4"));
        column.setType(DataColumnType.EMAIL_TYPE);
        column.setList(false);
        column.setId(null);
        column.setDefaultValue(null);
        column.setDefaultDeadline(false);
        Database.getInstance().getEntityHandler().store(column);
        column.setOrder(order++);
        column.setColumnName(CustomerBundle.getString("CUSTOMER_DEFAULT_FIELD_6"));
        column.setType(DataColumnType.TEXT_TYPE);
        column.setList(false);
        column.setId(null);
        column.setDefaultValue(null);
        column.setDefaultDeadline(false);
        Database.getInstance().getEntityHandler().store(column);
        column.setOrder(order++);
        column.setColumnName(CustomerBundle.getString("CUSTOMER_DEFAULT_FIELD_8"));
        column.setType(DataColumnType.BOOLEAN_TYPE);
        column.setList(false);
        column.setId(null);
        // This boolean column defaults to 1.
        column.setDefaultValue(1);
        column.setDefaultDeadline(false);
        Database.getInstance().getEntityHandler().store(column);
        column.setOrder(order++);
        column.setColumnName(CustomerBundle.getString("CUSTOMER_DEFAULT_FIELD_9"));
        column.setType(DataColumnType.DATE_TYPE);
        column.setList(false);
        column.setId(null);
        column.setDefaultValue(null);
        // Only this date column is flagged as a default deadline.
        column.setDefaultDeadline(true);
        Database.getInstance().getEntityHandler().store(column);

        installSampleEmails();
    }

    /**
     * Loads the email settings once and uses the same sender and reply-to for all three templates.
     */
    private void installSampleEmails() {

        EmailSettings settings = new EmailSettings();
        settings.load();
        createSampleEmail(settings, "SAMPLE_EMAIL_NOTIFICATION_SUBJECT", "SAMPLE_EMAIL_NOTIFICATION");
        createSampleEmail(settings, "SAMPLE_EMAIL_PROMOTION_SUBJECT", "SAMPLE_EMAIL_PROMOTION");
        createSampleEmail(settings, "SAMPLE_EMAIL_REMINDER_SUBJECT", "SAMPLE_EMAIL_REMINDER");
    }

    /**
     * Builds the subject and content from the bundle keys. A failure is only logged, so the
     * remaining sample emails are still created.
     */
    private void createSampleEmail(EmailSettings settings, String subjectKey, String contentKey) {

        try {
            EmailTemplate template = new EmailTemplate();
            template.sender = new EmailAddressSet(settings.getFrom());
            template.replyTo = new EmailAddressSet(settings.getReplyTo());
            template.subject = CustomerBundle.getString(subjectKey);
            template.content = CustomerBundle.getString(contentKey);
            Database.getInstance().getEntityHandler().store(template);
        } catch (Exception exception) {
            Log.error("Create sample email.", exception);
        }
    }

    @Override
    public void installSampleData() throws Exception {

        if (!sampleDataEnabled) {
            return;
        }

        Category procurerCategory = Customer.getDefaultProcurerCategory();
        Category contractorCategory = Customer.getDefaultContractorCategory();
        Customer customer = new Customer();
        Address centralAddress = new Address();
        centralAddress.setType(AddressType.CENTRAL_ADDRESS);
        City centralCity = new City();
        centralAddress.setCity(centralCity);
        Address invoiceAddress = new Address();
        invoiceAddress.setType(AddressType.INVOICE_ADDRESS);
        City invoiceCity = new City();
        invoiceAddress.setCity(invoiceCity);
        Address postalAddress = new Address();
        postalAddress.setType(AddressType.POSTAL_ADDRESS);
        City postalCity = new City();
        postalAddress.setCity(postalCity);
        Address shipmentAddress = new Address();
        shipmentAddress.setType(AddressType.SHIPMENT_ADDRESS);
        City shipmentCity = new City();
        shipmentAddress.setCity(shipmentCity);
        Addresses addresses = new Addresses();
        // The extra column values are set by list position. They line up with the five columns
        // from installSampleStructure only if getColumns returns them in that order.
        DataTable table = new DataTable("CUSTOMER");
        List<DataColumn> columns = table.getColumns();

        centralCity.clear();
        invoiceCity.clear();
        postalCity.clear();
        shipmentCity.clear();

        clearAddress(centralAddress);
        clearAddress(invoiceAddress);
        clearAddress(postalAddress);
        clearAddress(shipmentAddress);

        centralCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_1_ZIP"));
        centralCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_1_CITY"));
        centralCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_1_STATE"));
        centralCity.setId(null);
        centralAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_1_NAME"));
        centralAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_1_STREET"));

        shipmentCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_2_ZIP"));
        shipmentCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_2_CITY"));
        shipmentCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_2_STATE"));
        shipmentAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_2_NAME"));
        shipmentAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_1_ADDR_2_STREET"));

        // A new set is built each time, but it wraps the same four Address objects as before.
        addresses.setAddresses(new HashSet<Address>(Arrays.asList(centralAddress, invoiceAddress, postalAddress, shipmentAddress)));
        customer.setAddresses(addresses);
        customer.setNotes(CustomerBundle.getString("CUSTOMER_DEFAULT_1_NOTES"));
        customer.setVatNumber(CustomerBundle.getString("CUSTOMER_DEFAULT_1_TAX"));
        customer.setTaxpayer(false);
        // A null id makes store insert a new customer. The id it receives is then read through
        // getId for the extra-column record.
        customer.setId(null);
        customer.setCategory(procurerCategory);
        Database.getInstance().getEntityHandler().store(customer);

        // Positions 0 to 4 receive the phone, email, bank, boolean and date values. The third
        // customer gets a null date, and the fourth and fifth get an empty bank value.
        columns.get(0).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_1_PHONE"));
        columns.get(1).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_1_EMAIL"));
        columns.get(2).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_1_BANK"));
        columns.get(3).setValue(1);
        columns.get(4).setValue(generateRandomDate());
        // Must follow the customer store, because the record id comes from the id generated there.
        table.setRecordId(customer.getId());
        table.store();

        centralCity.clear();
        invoiceCity.clear();
        postalCity.clear();
        shipmentCity.clear();

        clearAddress(centralAddress);
        clearAddress(invoiceAddress);
        clearAddress(postalAddress);
        clearAddress(shipmentAddress);

        centralCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_2_ADDR_1_ZIP"));
        centralCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_2_ADDR_1_CITY"));
        centralCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_2_ADDR_1_STATE"));
        centralCity.setId(null);
        centralAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_2_ADDR_1_NAME"));
        centralAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_2_ADDR_1_STREET"));

        addresses.setAddresses(new HashSet<Address>(Arrays.asList(centralAddress, invoiceAddress, postalAddress, shipmentAddress)));
        customer.setAddresses(addresses);
        customer.setNotes(CustomerBundle.getString("CUSTOMER_DEFAULT_2_NOTES"));
        customer.setVatNumber(CustomerBundle.getString("CUSTOMER_DEFAULT_2_TAX"));
        customer.setTaxpayer(false);
        customer.setId(null);
        customer.setCategory(procurerCategory);
        Database.getInstance().getEntityHandler().store(customer);

        columns.get(0).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_2_PHONE"));
        columns.get(1).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_2_EMAIL"));
        columns.get(2).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_2_BANK"));
        columns.get(3).setValue(0);
        columns.get(4).setValue(generateRandomDate());
        table.setRecordId(customer.getId());
        table.store();

        centralCity.clear();
        invoiceCity.clear();
        postalCity.clear();
        shipmentCity.clear();

        clearAddress(centralAddress);
        clearAddress(invoiceAddress);
        clearAddress(postalAddress);
        clearAddress(shipmentAddress);

        centralCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_3_ADDR_1_ZIP"));
        centralCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_3_ADDR_1_CITY"));
        centralCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_3_ADDR_1_STATE"));
        centralCity.setId(null);
        centralAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_3_ADDR_1_NAME"));
        centralAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_3_ADDR_1_STREET"));

        addresses.setAddresses(new HashSet<Address>(Arrays.asList(centralAddress, invoiceAddress, postalAddress, shipmentAddress)));
        customer.setAddresses(addresses);
        customer.setNotes(CustomerBundle.getString("CUSTOMER_DEFAULT_3_NOTES"));
        customer.setVatNumber(CustomerBundle.getString("CUSTOMER_DEFAULT_3_TAX"));
        customer.setTaxpayer(false);
        customer.setId(null);
        customer.setCategory(procurerCategory);
        Database.getInstance().getEntityHandler().store(customer);

        columns.get(0).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_3_PHONE"));
        columns.get(1).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_3_EMAIL"));
        columns.get(2).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_3_BANK"));
        columns.get(3).setValue(1);
        columns.get(4).setValue(null);
        table.setRecordId(customer.getId());
        table.store();

        centralCity.clear();
        invoiceCity.clear();
        postalCity.clear();
        shipmentCity.clear();

        clearAddress(centralAddress);
        clearAddress(invoiceAddress);
        clearAddress(postalAddress);
        clearAddress(shipmentAddress);

        centralCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_1_ZIP"));
        centralCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_1_CITY"));
        centralCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_1_STATE"));
        centralCity.setId(null);
        centralAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_1_NAME"));
        centralAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_1_STREET"));

        shipmentCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_2_ZIP"));
        shipmentCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_2_CITY"));
        shipmentCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_2_STATE"));
        shipmentCity.setId(null);
        shipmentAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_2_NAME"));
        shipmentAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_2_STREET"));

        invoiceCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_3_ZIP"));
        invoiceCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_3_CITY"));
        invoiceCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_3_STATE"));
        invoiceCity.setId(null);
        invoiceAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_3_NAME"));
        invoiceAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_3_STREET"));

        postalCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_4_ZIP"));
        postalCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_4_CITY"));
        postalCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_4_STATE"));
        postalCity.setId(null);
        postalAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_4_NAME"));
        postalAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_4_ADDR_4_STREET"));

        addresses.setAddresses(new HashSet<Address>(Arrays.asList(centralAddress, invoiceAddress, postalAddress, shipmentAddress)));
        customer.setAddresses(addresses);
        customer.setNotes("");
        customer.setVatNumber(CustomerBundle.getString("CUSTOMER_DEFAULT_4_TAX"));
        customer.setTaxpayer(false);
        customer.setId(null);
        // Customers four and five go into the contractor category; the first three are procurers.
        customer.setCategory(contractorCategory);
        Database.getInstance().getEntityHandler().store(customer);

        columns.get(0).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_4_PHONE"));
        columns.get(1).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_4_EMAIL"));
        columns.get(2).setValue("");
        columns.get(3).setValue(0);
        columns.get(4).setValue(generateRandomDate());
        table.setRecordId(customer.getId());
        table.store();

        centralCity.clear();
        invoiceCity.clear();
        postalCity.clear();
        shipmentCity.clear();

        clearAddress(centralAddress);
        clearAddress(invoiceAddress);
        clearAddress(postalAddress);
        clearAddress(shipmentAddress);

        centralCity.setPostcode(CustomerBundle.getString("CUSTOMER_DEFAULT_5_ADDR_1_ZIP"));
        centralCity.setCityName(CustomerBundle.getString("CUSTOMER_DEFAULT_5_CITY_1_NAME"));
        centralCity.setState(CustomerBundle.getString("CUSTOMER_DEFAULT_5_ADDR_1_STATE"));
        centralCity.setId(null);
        centralAddress.setAddressName(CustomerBundle.getString("CUSTOMER_DEFAULT_5_ADDR_1_NAME"));
        centralAddress.setStreet(CustomerBundle.getString("CUSTOMER_DEFAULT_5_ADDR_1_STREET"));

        addresses.setAddresses(new HashSet<Address>(Arrays.asList(centralAddress, invoiceAddress, postalAddress, shipmentAddress)));
        customer.setAddresses(addresses);
        customer.setNotes(CustomerBundle.getString("CUSTOMER_DEFAULT_5_NOTES"));
        customer.setVatNumber("");
        customer.setTaxpayer(false);
        customer.setId(null);
        customer.setCategory(contractorCategory);
        Database.getInstance().getEntityHandler().store(customer);

        columns.get(0).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_5_PHONE"));
        columns.get(1).setValue(CustomerBundle.getString("CUSTOMER_DEFAULT_5_EMAIL"));
        columns.get(2).setValue("");
        columns.get(3).setValue(0);
        columns.get(4).setValue(generateRandomDate());
        table.setRecordId(customer.getId());
        table.store();

        // Passes forceDomestic as true, so under the HU locale every customer with a TYPE=0
        // address becomes domestic. Under any other locale the call does nothing.
        updateCustomerDomesticAndTaxData(true);
    }

    /**
     * Under the HU default locale, scans the TYPE=0 addresses and derives each owning customer's
     * domestic and taxpayer flags inside updateWithRetry.
     */
    private void updateCustomerDomesticAndTaxData(boolean forceDomestic) throws SQLException {

        if (!Language.HU.equals(Language.getDefaultLocale())) {
            return;
        }

        Database.getInstance().updateWithRetry("Update customer domestic tax data.", () -> {
            try (Statement statement = Database.getInstance().createStatement()) {
                try (ResultSet results = statement.executeQuery("SELECT * FROM ADDRESS WHERE TYPE=0")) {
                    Customer customer = new Customer();
                    while (results.next()) {
                        // One Customer is reused: the id comes from the address row, and load
                        // fills in the rest, including the VAT number.
                        customer.id = results.getInt("CUSTOMER_ID");
                        String name = results.getString("NAME");
                        String country = results.getString("COUNTRY");

                        boolean domestic = "HU".equalsIgnoreCase(country);
                        boolean taxpayer = CustomerTools.isHungarianBusiness(name);

                        Database.getInstance().getEntityHandler().load(customer);
                        String vatNumber = customer.getVatNumber();
                        boolean validVatNumber = CustomerTools.isHungarianVatNumberValid(vatNumber);

                        // Flags are only ever raised, never cleared. For example, country "DE", a
                        // name that is not a business, an invalid VAT number and forceDomestic
                        // false leave domestic as it was.
                        if (forceDomestic || domestic || taxpayer || validVatNumber) {
                            customer.domestic = true;
                        }
                        if (taxpayer || validVatNumber) {
                            customer.taxpayer = true;
                        }
                        // Every loaded customer is stored, even when neither flag changed.
                        Database.getInstance().getEntityHandler().store(customer);
                    }
                }
            }
            return true;
        });
    }

    /**
     * Adds a random offset of 0 to 30 days, that is up to 2,592,000,000 ms, then subtracts
     * 648,000,000 ms, so the result falls between 7.5 days before now and 22.5 days after.
     */
    private Timestamp generateRandomDate() {

        // time offset - 7.5 days
        return new Timestamp(System.currentTimeMillis() + (long) ((double) 30 * 24 * 60 * 60 * 1000 * Math.random()) - (long) (7.5 * 24 * 60 * 60 * 1000));
    }

    /**
     * Keeps the address type and City object. The City is reset separately through its own clear()
     * call.
     */
    private void clearAddress(Address address) {

        address.setId(null);
        address.setAddressName(null);
        address.setStreet(null);
    }

    @Override
    public String getKey() {

        return "customer";
    }

    @Override
    public BigDecimal getVersion() {

        return VERSION;
    }

    /**
     * Static setter, so it affects every instance; see sampleDataEnabled.
     */
    public static void setSampleDataEnabled(boolean sampleDataEnabled) {

        CustomerDataStructure.sampleDataEnabled = sampleDataEnabled;
    }

    @Override
    public boolean clearAllDataAfter(Timestamp time, boolean inclusive) {

        return Database.getInstance().updateWithRetry("Clear customer data after.", () -> {
            try (Statement s = Database.getInstance().createStatement()) {
                // The time is embedded through Timestamp.toString() inside a TIMESTAMP('...')
                // literal, compared with > or >= depending on inclusive.
                clearTable(s, "CUSTOMER", DatabaseSystemFields.SYSTEM_CREATION_TIME + (inclusive ? ">=" : ">") + "TIMESTAMP('" + time + "')");
                s.executeUpdate("DELETE FROM ADDRESS WHERE CUSTOMER_ID NOT IN (SELECT CUSTOMER_ID FROM CUSTOMER)");
                // This also removes imported reference cities that no address uses.
                s.executeUpdate("DELETE FROM CITY WHERE CITY_ID NOT IN (SELECT DISTINCT CITY_ID FROM ADDRESS)");
            }
            return true;
        });
    }
}
