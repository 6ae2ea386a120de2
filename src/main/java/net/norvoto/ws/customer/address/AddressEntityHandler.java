/*
 * load maps one result row onto an Address and loads its city through the entity handler by
 * CITY_ID. store saves a non-empty city, then inserts or updates the address inside
 * Database.updateWithRetry, setting the parameters in the column order of the two statements.
 */
package net.norvoto.ws.customer.address;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

/**
 * Reads and writes ADDRESS rows. The city is stored first (CityEntityHandler reuses a matching
 * city row), so the address refers to it by id; a loaded address always has a City object.
 */
public class AddressEntityHandler extends EntityLogic<Address> {

    /**
     * The first six placeholders of both statements match, so one parameter sequence serves both;
     * the update adds ADDRESS_ID as the seventh.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO ADDRESS (TYPE,CUSTOMER_ID,NAME,CITY_ID,STREET_ADDRESS,COUNTRY) VALUES (?,?,?,?,?,?)";
    private static final String UPDATE_STATEMENT = "UPDATE ADDRESS SET TYPE=?,CUSTOMER_ID=?,NAME=?,CITY_ID=?,STREET_ADDRESS=?,COUNTRY=? WHERE ADDRESS_ID=?";

    @Override
    public void load(ResultSet r, Address x) throws Exception {
        x.id = (Integer) r.getObject("ADDRESS_ID");
        x.type = AddressType.valueOf((Integer) r.getObject("TYPE"));
        x.customerId = (Integer) r.getObject("CUSTOMER_ID");
        x.addressName = r.getString("NAME");
        x.street = r.getString("STREET_ADDRESS");
        x.country = r.getString("COUNTRY");
        x.city = new City();
        // Without a CITY_ID the city stays a blank City rather than null.
        Integer cityId = (Integer) r.getObject("CITY_ID");
        if (cityId != null) {
            x.city.setId(cityId);
            Database.getInstance().getEntityHandler().load(x.city);
        }
        // super.load runs last, after the address fields are set.
        super.load(r, x);
    }

    @Override
    public boolean store(Address x) {
        // An empty address is not written and reports false.
        if (x.isEmpty()) {
            return false;
        }
        if (x.city != null && !x.city.isEmpty()) {
            // Stored before the address so that the city id written into CITY_ID is available.
            Database.getInstance().getEntityHandler().store(x.city);
        }
        return Database.getInstance().updateWithRetry("Insert / Update address.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement(x.id == null ? INSERT_STATEMENT : UPDATE_STATEMENT,
                    x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                pse.setShort(x.type == null ? null : (short) x.type.getId());
                pse.setInt(x.customerId);
                // Each text is passed through maximizeString with its Address length constant
                // before it is written.
                pse.setString(StringUtils.maximizeString(x.addressName, Address.NAME_LENGTH, false), false);
                // An empty city is written as a null CITY_ID.
                pse.setInt(x.city == null || x.city.isEmpty() ? null : x.city.getId());
                pse.setString(StringUtils.maximizeString(x.street, Address.STREET_LENGTH, false), false);
                pse.setString(StringUtils.maximizeString(x.country, Address.COUNTRY_LENGTH, false), false);
                if (x.id != null) {
                    pse.setInt(x.id);
                }
                // x.id is replaced by what executeStore returns, and a non-null result then
                // triggers loadSystemData.
                x.id = pse.executeStore(x.id);
            }
            if (x.id != null) {
                loadSystemData(x);
            }
            return true;
        });
    }
}
