/*
 * Holds one city row (postcode, name, state) and matches it against existing CITY rows using
 * criteria that depend on the default locale. findSimilar picks one of three match queries. On a
 * hit, each query copies the found CITY_ID into this object's id, so the object then refers to
 * that existing row. The static finders load a whole City through the database entity handler.
 * Every query runs inside queryWithRetry, and a null Boolean from it is read as no match.
 */
package net.norvoto.ws.customer.city;

import icon.tango.TangoIcon;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.Tools;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.locale.ExtendedLocale;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.AddressTools;

@UserEntity(handler = CityUserEntityHandler.class)
@Entity(tableName = City.TABLE_NAME, handler = CityEntityHandler.class)
public class City extends AbstractDatabaseObject<CityInterface> implements CityInterface {

    public static final String TABLE_NAME = "CITY";
    
    /**
     * CityEditorDialog uses NAME_LENGTH and POST_CODE_LENGTH to cap what can be typed into its
     * name and postcode fields.
     */
    public static final int NAME_LENGTH = 32;
    public static final int POST_CODE_LENGTH = 16;
    public static final int STATE_CODE_LENGTH = 8;

    /**
     * These fields are public and may be null; the match queries, toString and isEmpty read them
     * directly.
     */
    public String postcode;
    public String cityName;
    public String state;
    
    public City() {
        super(TABLE_NAME);
    }
    
    /**
     * Static so a caller can get the icon without an instance; getObjectIcon delegates here.
     */
    public static ImageIcon getIcon(int size) {
        return TangoIcon.get("actions/go-home", size);
    }

    @Override
    public String getPostcode() {
        return postcode;
    }

    @Override
    public void setPostcode(String code) {
        this.postcode = code;
    }

    @Override
    public String getCityName() {
        return this.cityName;
    }

    @Override
    public void setCityName(String name) {
        this.cityName = name;
    }

    @Override
    public String getState() {
        return this.state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }
    
    /**
     * Resets id as well as the three address fields, so a cleared object no longer refers to any
     * row.
     */
    @Override
    public void clear() {
        super.clear();
        this.id = null;
        this.postcode = null;
        this.cityName = null;
        this.state = null;
    }

    /**
     * A null source behaves like clear(); otherwise the id is copied too, so this object ends up
     * pointing at the same row as the source.
     */
    @Override
    public void set(CityInterface city) {
        if (city == null) {
            this.clear();
        } else {
            super.set(city);
            this.id = city.getId();
            this.postcode = city.getPostcode();
            this.cityName = city.getCityName();
            this.state = city.getState();
        }
    }

    /**
     * Dispatches on the default locale: HU, GB, IE, SR and ZA match on postcode and name; US, CA,
     * IN and AU also match on state; AE matches on name only. Any other locale returns false
     * without touching the database.
     */
    public boolean findSimilar() {
        if (Language.HU.equals(Language.getDefaultLocale())) {
            return this.findSimilarForPostcodeName();
        } else if (Language.US.equals(Language.getDefaultLocale())) {
            return this.findSimilarForPostcodeNameState();
        } else if (Language.GB.equals(Language.getDefaultLocale()) || Language.IE.equals(Language.getDefaultLocale())) {
            return this.findSimilarForPostcodeName();
        } else if (Language.SR.equals(Language.getDefaultLocale())) {
            return this.findSimilarForPostcodeName();
        } else if (Language.ZA.equals(Language.getDefaultLocale())) {
            return this.findSimilarForPostcodeName();
        } else if (Language.CA.equals(Language.getDefaultLocale())) {
            return this.findSimilarForPostcodeNameState();
        } else if (Language.IN.equals(Language.getDefaultLocale())) {
            return this.findSimilarForPostcodeNameState();
        } else if (Language.AU.equals(Language.getDefaultLocale())) {
            return this.findSimilarForPostcodeNameState();
        } else if (Language.AE.equals(Language.getDefaultLocale())) {
            return this.findSimilarForName();
        }
        return false;
    }

    /**
     * The postcode is compared exactly, while name and state are compared upper-cased on both
     * sides. A null name or state is sent as an empty string. Only the first matching row is read,
     * and its id is written into this object from inside the lambda.
     */
    public boolean findSimilarForPostcodeNameState() {
        Boolean b = Database.getInstance().queryWithRetry("Has similar city with postcode, name, state.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT CITY_ID FROM CITY "
                    + "WHERE POSTCODE = ? AND UPPER(NAME) = ? AND UPPER(STATE_NAME) = ?")) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                pse.setString(postcode, true);
                pse.setString(cityName == null ? "" : cityName.toUpperCase(), true);
                pse.setString(state == null ? "" : state.toUpperCase(), true);
                try (ResultSet r = p.executeQuery()) {
                    if (r.next()) {
                        id = (Integer) r.getObject("CITY_ID");
                        return true;
                    }
                }
            }
            return false;
        });
        // A null result from queryWithRetry is treated the same as finding no row.
        return b != null ? b.booleanValue() : false;
    }

    /**
     * Same as the three-column match but without the state condition, for locales whose editor
     * hides the state field.
     */
    public boolean findSimilarForPostcodeName() {
        Boolean b = Database.getInstance().queryWithRetry("Has similar city with postcode, name.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT CITY_ID FROM CITY "
                    + "WHERE POSTCODE = ? AND UPPER(NAME) = ?")) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                pse.setString(postcode, true);
                pse.setString(cityName == null ? "" : cityName.toUpperCase(), true);
                try (ResultSet r = p.executeQuery()) {
                    if (r.next()) {
                        id = (Integer) r.getObject("CITY_ID");
                        return true;
                    }
                }
            }
            return false;
        });
        return b != null ? b.booleanValue() : false;
    }
    
    /**
     * Reached only through findSimilar for the AE locale; a match on the upper-cased name alone
     * sets id.
     */
    private boolean findSimilarForName() {
        Boolean b = Database.getInstance().queryWithRetry("Has similar city with name.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT CITY_ID FROM CITY "
                    + "WHERE UPPER(NAME) = ?")) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                pse.setString(cityName == null ? "" : cityName.toUpperCase(), true);
                try (ResultSet r = p.executeQuery()) {
                    if (r.next()) {
                        id = (Integer) r.getObject("CITY_ID");
                        return true;
                    }
                }
            }
            return false;
        });
        return b != null ? b.booleanValue() : false;
    }
    
    /**
     * name must not be null, because toUpperCase would throw. Returns a fresh City loaded from the
     * first row whose upper-cased name matches, or null when there is none.
     */
    public static City findForName(String name) {
        return Database.getInstance().queryWithRetry("Find city for name.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT * FROM CITY "
                    + "WHERE UPPER(NAME) = ?")) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                pse.setString(name.toUpperCase(), true);
                try (ResultSet r = p.executeQuery()) {
                    if (r.next()) {
                        City city = new City();
                        Database.getInstance().getEntityHandler().load(r, city);
                        return city;
                    }
                }
            }
            return null;
        });
    }

    /**
     * The parameter holds a postcode. Both sides are upper-cased, so "ab1" finds a row stored as
     * "AB1". The method returns null when no row matches.
     */
    public static City findForPostcode(String name) {
        return Database.getInstance().queryWithRetry("Find city for postcode.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT * FROM CITY "
                    + "WHERE UPPER(POSTCODE) = ?")) {
                PreparedStatementExtension pse = new PreparedStatementExtension(p);
                pse.setString(name.toUpperCase(), true);
                try (ResultSet r = p.executeQuery()) {
                    if (r.next()) {
                        City city = new City();
                        Database.getInstance().getEntityHandler().load(r, city);
                        return city;
                    }
                }
            }
            return null;
        });
    }

    /**
     * Deletes the row whose id equals this object's id and returns whatever the query executor
     * reports.
     */
    public boolean finalDelete() {
        return Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM CITY WHERE CITY_ID = " + this.id);
    }

    @Override
    public String toString() {
        return this.toString(Language.getDefaultLocale());
    }

    /**
     * The field order and the layout for the locale are left to AddressTools.
     */
    public String toString(ExtendedLocale locale) {
        return AddressTools.toString(this.state, this.postcode, this.cityName, locale);
    }

    /**
     * True only when the name is null or blank and the postcode is null. For example, name "  "
     * with postcode null gives true, but postcode "" counts as present; state is ignored.
     */
    public boolean isEmpty() {
        return ((cityName == null || cityName.trim().isEmpty()) && postcode == null);
    }
    
    public String getObjectName() {
        return CustomerBundle.getString("CUSTOMER_CITY");
    }
    
    public Icon getObjectIcon(int size) {
        return getIcon(size);
    }

    /**
     * Only in the HU locale, and only for a 4-character postcode starting with "1". Characters 2–3
     * are parsed as an integer, e.g. "1052" → "05" → 5, which is passed to Tools.toRoman. A
     * non-digit there makes Integer.valueOf throw NumberFormatException. Every other case returns
     * null.
     */
    public String getDistrict() {
        if (Language.HU.equals(Language.getDefaultLocale())) {
            if (postcode != null && postcode.length() == 4 && postcode.startsWith("1")) {
                return Tools.toRoman(Integer.valueOf(postcode.substring(1, 3)));
            }
        }
        return null;
    }
}
