/*
 * Maps InvoiceCustomer objects to and from INVOICE_CUSTOMER rows. load copies each column into the
 * object's public fields, converting integer flags to Booleans and the type id to an
 * InvoiceCustomerType, then lets the base class load the rest. store only inserts: objects that
 * already have an id are refused, and for new ones it binds every field in column order, reads
 * back the generated key into x.id and then loads system data for that row.
 */
package net.norvoto.ws.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Objects;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

public class InvoiceCustomerEntityHandler extends EntityLogic<InvoiceCustomer> {

    /**
     * The setter calls in store bind parameters positionally in exactly this column order, so
     * adding or moving a column means changing both places together.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO INVOICE_CUSTOMER ( TYPE," +
                                                                                    "NAME," +
                                                                                    "ADDRESS," +
                                                                                    "POSTCODE," +
                                                                                    "CITY_NAME," +
                                                                                    "STATE_NAME," +
                                                                                    "STREET_ADDRESS," +
                                                                                    "SPACE_TYPE," +
                                                                                    "HOUSE," +
                                                                                    "BUILDING," +
                                                                                    "STAIRCASE," +
                                                                                    "FLOOR," +
                                                                                    "DOOR," +
                                                                                    "COUNTRY," +
                                                                                    "TAXPAYER," +
                                                                                    "DOMESTIC," +
                                                                                    "VAT_NUMBER," +
                                                                                    "EU_VAT_NUMBER," +
                                                                                    "SMALL_TAX_PAYER," +
                                                                                    "SELF_EMPLOYED," +
                                                                                    "SELF_EMPLOYED_NAME," +
                                                                                    "SELF_EMPLOYED_NUMBER," +
                                                                                    "PROPERTIES) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    @Override
    public void load(ResultSet r, InvoiceCustomer x) throws Exception {
        // The casts to Integer assume the driver returns these columns as Integer; any other
        // numeric type throws ClassCastException here.
        x.id = (Integer) r.getObject("INVOICE_CUSTOMER_ID");
        Integer i = (Integer) r.getObject("TYPE");
        if (i != null) {
            // The stored TYPE is the id written by store from type.getId(), resolved back through
            // InvoiceCustomerType.TYPES.
            x.type = InvoiceCustomerType.TYPES.get(i);
        } else {
            x.type = null;
        }
        x.name = r.getString("NAME");
        x.address = r.getString("ADDRESS");
        x.postcode = r.getString("POSTCODE");
        x.cityName = r.getString("CITY_NAME");
        x.state = r.getString("STATE_NAME");
        x.street = r.getString("STREET_ADDRESS");
        x.spaceType = r.getString("SPACE_TYPE");
        x.house = r.getString("HOUSE");
        x.building = r.getString("BUILDING");
        x.staircase = r.getString("STAIRCASE");
        x.floor = r.getString("FLOOR");
        x.door = r.getString("DOOR");
        x.country = r.getString("COUNTRY");
        Integer taxpayer = (Integer) r.getObject("TAXPAYER");
        // 1 means true, any other non-null value means false, and NULL stays null, matching the
        // 1/0/null encoding store writes.
        x.taxpayer = taxpayer == null ? null : taxpayer == 1;
        Integer domestic = (Integer) r.getObject("DOMESTIC");
        x.domestic = domestic == null ? null : domestic == 1;
        x.vatNumber = r.getString("VAT_NUMBER");
        x.euVatNumber = r.getString("EU_VAT_NUMBER");
        // Unlike taxpayer and domestic, these two become true only when the column object equals
        // Integer 1 and null otherwise, so a stored 0 never loads as false.
        x.smallTaxpayer = Objects.equals(r.getObject("SMALL_TAX_PAYER"), 1) ? true : null;
        x.selfEmployed = Objects.equals(r.getObject("SELF_EMPLOYED"), 1) ? true : null;
        x.selfEmployedName = r.getString("SELF_EMPLOYED_NAME");
        x.selfEmployedNumber = r.getString("SELF_EMPLOYED_NUMBER");
        // The raw serialized text goes into properties, not printedProperties, and the base-class
        // load runs last after all own columns are read.
        x.properties = r.getString("PROPERTIES");
        super.load(r, x);
    }

    @Override
    public boolean store(final InvoiceCustomer x) {
        // Existing rows are never updated here; any object with an id makes store return false
        // without touching the database.
        if (x.id != null) return false;

        // The insert runs as a lambda handed to Database.updateWithRetry, and store returns
        // whatever that call returns.
        return Database.getInstance().updateWithRetry("Insert / Update invoice customer.", () -> {
                    try (PreparedStatement p = Database.getInstance().prepareStatement(INSERT_STATEMENT, Statement.RETURN_GENERATED_KEYS)) {
                        PreparedStatementExtension pse = new PreparedStatementExtension(p);
                        // PreparedStatementExtension is given no parameter index, so each call
                        // fills the next placeholder; a null type binds a null TYPE.
                        pse.setInt(x.type == null ? null:x.type.getId());
                        pse.setString(StringUtils.maximizeString(x.name, InvoiceCustomer.NAME_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.address, InvoiceCustomer.ADDRESS_LENGTH, false), false);
                        pse.setString(x.postcode, true);
                        // Null city and state are stored as empty strings rather than NULL, and
                        // state is upper-cased, e.g. "ny" is stored as "NY".
                        pse.setString(x.cityName == null ? "":x.cityName, true);
                        pse.setString(x.state == null ? "":x.state.toUpperCase(), true);
                        pse.setString(StringUtils.maximizeString(x.street, InvoiceCustomer.STREET_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.spaceType, InvoiceCustomer.SPACE_TYPE_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.house, InvoiceCustomer.HOUSE_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.building, InvoiceCustomer.BUILDING_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.staircase, InvoiceCustomer.STAIRCASE_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.floor, InvoiceCustomer.FLOOR_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.door, InvoiceCustomer.DOOR_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.country, InvoiceCustomer.COUNTRY_LENGTH, false), false);
                        // Booleans are written as shorts 1 or 0, and null stays NULL.
                        pse.setShort(x.taxpayer == null ? null : (short) (x.taxpayer ? 1 : 0));
                        pse.setShort(x.domestic == null ? null : (short) (x.domestic ? 1 : 0));
                        pse.setString(StringUtils.maximizeString(x.vatNumber, InvoiceCustomer.VAT_NUMBER_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.euVatNumber, InvoiceCustomer.EU_VAT_NUMBER_LENGTH, false), false);
                        pse.setShort(x.smallTaxpayer == null ? null : (short) (x.smallTaxpayer ? 1 : 0));
                        pse.setShort(x.selfEmployed == null ? null : (short) (x.selfEmployed ? 1 : 0));
                        pse.setString(StringUtils.maximizeString(x.selfEmployedName, InvoiceCustomer.SELF_EMPLOYED_NAME_LENGTH, false), false);
                        pse.setString(StringUtils.maximizeString(x.selfEmployedNumber, InvoiceCustomer.SELF_EMPLOYED_NUMBER_LENGTH, false), false);
                        // The PROPERTIES column receives printedProperties serialized and
                        // truncated to PROPERTIES_LENGTH, which is why callers set it through
                        // setPrintedProperties before storing.
                        pse.setString(StringUtils.maximizeString(StringUtils.serializeLinkedMap(x.printedProperties), InvoiceCustomer.PROPERTIES_LENGTH, false), false);
                        p.executeUpdate();
                        // The object entered with a null id, so this reads the first generated key
                        // into x.id when the driver returns one.
                        if (x.id == null) {
                            try (ResultSet keys = p.getGeneratedKeys()) {
                                if (keys != null && keys.next()) {
                                    x.id = keys.getInt(1);
                                }
                            }
                        }
                        p.close();

                        // System data is loaded only once an id exists; if no key came back the
                        // lambda still returns true and x.id stays null.
                        if (x.id != null) {
                            loadSystemData(x);
                        }
                        return true;
                    }
                });
    }
}
