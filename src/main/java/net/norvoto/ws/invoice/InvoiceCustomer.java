/*
 * Holds the buyer details printed on an invoice: name, address parts, tax status and a serialized
 * property map, copied either from a Company or from a Customer's chosen address.
 * InvoiceCustomerEntityHandler reads these public fields from INVOICE_CUSTOMER rows and writes
 * them back, truncating text to the length constants declared here. The address getters build a
 * display string whose layout depends on Language.getDefaultLocale(), combining getCityString with
 * Hungarian-style or English-style street formatting.
 */
package net.norvoto.ws.invoice;

import java.util.LinkedHashMap;

import javax.swing.Icon;

import net.norvoto.address.AddressAbbrevations;
import net.norvoto.commons.StringUtils;
import net.norvoto.commons.Tools;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.customer.address.AddressType;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.locale.ExtendedLocale;
import net.norvoto.ws.locale.Language;

@Entity(tableName = "INVOICE_CUSTOMER", handler = InvoiceCustomerEntityHandler.class)
public class InvoiceCustomer extends AbstractDatabaseObject<InvoiceCustomer> {

    private static final String TABLE_NAME = "INVOICE_CUSTOMER";

    /**
     * Column widths; InvoiceCustomerEntityHandler.store passes most text fields through
     * StringUtils.maximizeString with these limits before inserting, so changing one here changes
     * what gets cut off on save.
     */
    public static final int NAME_LENGTH = 128;
    public static final int ADDRESS_LENGTH = 96;
    public static final int VAT_NUMBER_LENGTH = 32;
    public static final int EU_VAT_NUMBER_LENGTH = 32;
    public static final int SELF_EMPLOYED_NAME_LENGTH = 96;
    public static final int SELF_EMPLOYED_NUMBER_LENGTH = 32;
    public static final int CITY_NAME_LENGTH = 32;
    public static final int POST_CODE_LENGTH = 16;
    public static final int STATE_CODE_LENGTH = 2;
    public static final int STREET_LENGTH = 96;
    public static final int SPACE_TYPE_LENGTH = 32;
    public static final int HOUSE_LENGTH = 16;
    public static final int BUILDING_LENGTH = 16;
    public static final int STAIRCASE_LENGTH = 16;
    public static final int FLOOR_LENGTH = 16;
    public static final int DOOR_LENGTH = 16;
    public static final int COUNTRY_LENGTH = 2;
    public static final int PROPERTIES_LENGTH = 2048;

    public InvoiceCustomerType type;
    public String name;
    public String address;
    public String postcode;
    public String cityName;
    public String state;
    public String street;
    public String spaceType;
    public String house;
    public String building;
    public String staircase;
    public String floor;
    public String door;
    public String country;
    public Boolean taxpayer;
    public Boolean domestic;
    public String vatNumber;
    public String euVatNumber;
    public Boolean smallTaxpayer;
    public Boolean selfEmployed;
    public String selfEmployedName;
    public String selfEmployedNumber;
    public Customer customer;
    public Company company;
    /**
     * properties is what load fills from the PROPERTIES column and what setPropertiesMap writes,
     * while printedProperties is what store serializes into that same column, so a value set only
     * through setPropertiesMap is not what store saves.
     */
    public String properties;
    public LinkedHashMap<String, String> printedProperties;

    public InvoiceCustomer() {
        super(TABLE_NAME);
    }

    public InvoiceCustomer(InvoiceCustomerType type) {
        super(TABLE_NAME);
        this.type = type;
    }

    /**
     * Copies the company's own address parts; country is fixed to "HU", state is left null, and
     * taxpayer, domestic and the self-employed name and number are not set here, so they stay
     * null.
     */
    public InvoiceCustomer(Company company, InvoiceCustomerType type) {
        this(type);
        this.company = company;
        this.name = company.getName();
        this.address = company.getAddress();
        this.postcode = company.getPostcode();
        this.cityName = company.getCity();
        this.state = null;
        this.street = company.getStreet();
        this.spaceType = company.getSpaceType();
        this.house = company.getHouse();
        this.building = company.getBuilding();
        this.staircase = company.getStaircase();
        this.floor = company.getFloor();
        this.door = company.getDoor();
        this.country = "HU";
        this.vatNumber = company.getVatNumber();
        this.euVatNumber = company.getEuVatNumber();
        this.smallTaxpayer = company.isSmallTaxpayer();
        this.selfEmployed = company.isSelfEmployed();
        setPropertiesMap(company.getData().getLinkedMap());
    }

    /**
     * Asks the customer's addresses for one of INVOICE_ADDRESS or CENTRAL_ADDRESS; the result and
     * its city are dereferenced directly, so a customer without such an address throws a
     * NullPointerException here.
     */
    public InvoiceCustomer(Customer customer, InvoiceCustomerType type) {
        this(type);
        this.customer = customer;
        Address customerAddress = customer.getAddresses().getAddress(new AddressType[]{AddressType.INVOICE_ADDRESS, AddressType.CENTRAL_ADDRESS});
        this.name = customerAddress.getAddressName();
        // Only name, the prebuilt address text, city data, street and country come from the
        // address; spaceType, house, building, staircase, floor and door stay null, so the
        // Hungarian formatting below yields just street plus city for these records.
        this.address = customerAddress.toString(false);
        City city = customerAddress.getCity();
        this.postcode = city.getPostcode();
        this.cityName = city.getCityName();
        this.state = city.getState();
        this.street = customerAddress.getStreet();
        this.country = customerAddress.getCountry();

        this.taxpayer = customer.isTaxpayer();
        this.domestic = customer.isDomestic();
        this.vatNumber = customer.getVatNumber();
        this.smallTaxpayer = null;
        this.selfEmployed = null;
        this.selfEmployedName = null;
        this.selfEmployedNumber = null;
        setPropertiesMap(customer.getData().getLinkedMap());
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectName() {
        return null;
    }

    public Icon getObjectIcon(int size) {
        return null;
    }

    public InvoiceCustomerType getType() {
        return type;
    }

    /**
     * Does nothing for an unsaved object (null id); otherwise removes the main row first and then
     * its rows in INVOICE_CUSTOMER_PROPERTY, both keyed by INVOICE_CUSTOMER_ID.
     */
    public void delete() {
        if (this.id != null) {
            Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + "_ID=" + this.id);
            Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + TABLE_NAME + "_PROPERTY WHERE " + TABLE_NAME + "_ID=" + this.id);
        }
    }

    /**
     * Joins the name and getAddressString with ", ", leaving the separator out when either part is
     * empty, e.g. a null name gives just the address text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.name != null && !this.name.isEmpty()) {
            sb.append(this.name);
        }
        String addressString = getAddressString();
        if (!addressString.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(addressString);
        }
        return sb.toString();
    }

    /**
     * For Hungarian locale the order is city first, then street details; for the listed
     * English-style locales it is street then city; any other locale returns an empty string.
     */
    public String getAddressString() {
        ExtendedLocale locale = Language.getDefaultLocale();
        StringBuilder b = new StringBuilder();
        String cityString = getCityString();
        if (Language.HU.equals(locale)) {
            if (!cityString.isEmpty()) {
                StringUtils.appendToStringBuilder(b, cityString, ", ");
            }
            StringBuilder streetAddress = new StringBuilder();
            StringUtils.appendToStringBuilder(streetAddress, this.street, " ");
            StringUtils.appendToStringBuilder(streetAddress, this.spaceType, " ");
            // A house with a staircase but no building is written together as house/staircase,
            // e.g. house "12" and staircase "B" give "12/B"; otherwise each part is appended
            // separately with its AddressAbbrevations suffix.
            if (!isEmpty(this.house) && isEmpty(this.building) && !isEmpty(this.staircase)) {
                StringUtils.appendToStringBuilder(streetAddress, this.house + "/" + this.staircase, " ");
            } else {
                StringUtils.appendToStringBuilder(streetAddress, this.house, " ", ".");
                StringUtils.appendToStringBuilder(streetAddress, this.building, " ", " ", AddressAbbrevations.getBuildingSuffix());
                StringUtils.appendToStringBuilder(streetAddress, this.staircase, " ", " ", AddressAbbrevations.getStaircaseSuffix());
            }

            // Floor and door both present collapse to floor/door, e.g. "3" and "7" give "3/7"; if
            // only one is present it gets its own suffix.
            if (!isEmpty(this.floor) && !isEmpty(this.door)) {
                StringUtils.appendToStringBuilder(streetAddress, this.floor + "/" + this.door, " ");
            } else {
                StringUtils.appendToStringBuilder(streetAddress, this.floor, " ", " ", AddressAbbrevations.getFloorSuffix());
                StringUtils.appendToStringBuilder(streetAddress, this.door, " ", " ", AddressAbbrevations.getDoorSuffix());
            }
            StringUtils.appendToStringBuilder(b, streetAddress, ", ");
        } else if (Language.US.equals(locale) ||
                    Language.GB.equals(locale) ||
                    Language.SR.equals(locale) ||
                    Language.ZA.equals(locale) ||
                    Language.CA.equals(locale) ||
                    Language.AU.equals(locale) ||
                    Language.IN.equals(locale) ||
                    Language.AE.equals(locale) ||
                    Language.IE.equals(locale)) {
            StringUtils.appendToStringBuilder(b, this.street, ", ");
            if (!cityString.isEmpty()) {
                StringUtils.appendToStringBuilder(b, cityString, ", ");
            }
        }
        return b.toString();
    }

    /**
     * Same street formatting as getAddressString without the city part, so the Hungarian branch
     * here and there must be changed together to keep both outputs consistent.
     */
    public String getStreetAddressString() {
        ExtendedLocale locale = Language.getDefaultLocale();
        StringBuilder b = new StringBuilder();
        if (Language.HU.equals(locale)) {
            StringBuilder streetAddress = new StringBuilder();
            StringUtils.appendToStringBuilder(streetAddress, this.street, " ");
            StringUtils.appendToStringBuilder(streetAddress, this.spaceType, " ");
            if (!isEmpty(this.house) && isEmpty(this.building) && !isEmpty(this.staircase)) {
                StringUtils.appendToStringBuilder(streetAddress, this.house + "/" + this.staircase, " ");
            } else {
                StringUtils.appendToStringBuilder(streetAddress, this.house, " ", ".");
                StringUtils.appendToStringBuilder(streetAddress, this.building, " ", " ", AddressAbbrevations.getBuildingSuffix());
                StringUtils.appendToStringBuilder(streetAddress, this.staircase, " ", " ", AddressAbbrevations.getStaircaseSuffix());
            }

            if (!isEmpty(this.floor) && !isEmpty(this.door)) {
                StringUtils.appendToStringBuilder(streetAddress, this.floor + "/" + this.door, " ");
            } else {
                StringUtils.appendToStringBuilder(streetAddress, this.floor, " ", " ", AddressAbbrevations.getFloorSuffix());
                StringUtils.appendToStringBuilder(streetAddress, this.door, " ", " ", AddressAbbrevations.getDoorSuffix());
            }
            StringUtils.appendToStringBuilder(b, streetAddress, ", ");
        } else if (Language.US.equals(locale) ||
                    Language.GB.equals(locale) ||
                    Language.SR.equals(locale) ||
                    Language.ZA.equals(locale) ||
                    Language.CA.equals(locale) ||
                    Language.AU.equals(locale) ||
                    Language.IN.equals(locale) ||
                    Language.AE.equals(locale) ||
                    Language.IE.equals(locale)) {
            StringUtils.appendToStringBuilder(b, this.street, ", ");
        }
        return b.toString();
    }

    private boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Builds a throwaway City only to reuse its toString formatting of name, postcode and state;
     * nothing is looked up or stored.
     */
    public String getCityString() {
        City c = new City();
        c.setCityName(this.cityName);
        c.setPostcode(this.postcode);
        c.setState(this.state);
        return c.toString();
    }

    /**
     * Resets id and every scalar field after super.clear(), but customer, company, properties and
     * printedProperties keep their values.
     */
    @Override
    public void clear() {
        super.clear();
        this.id = null;
        this.type = null;
        this.name = null;
        this.address = null;
        this.postcode = null;
        this.cityName = null;
        this.state = null;
        this.street = null;
        this.spaceType = null;
        this.house = null;
        this.building = null;
        this.staircase = null;
        this.floor = null;
        this.door = null;
        this.country = null;
        this.taxpayer = null;
        this.domestic = null;
        this.vatNumber = null;
        this.euVatNumber = null;
        this.smallTaxpayer = null;
        this.selfEmployed = null;
        this.selfEmployedName = null;
        this.selfEmployedNumber = null;
    }

    public Customer getCustomer() {
        return this.customer;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getEuVatNumber() {
        return euVatNumber;
    }

    public void setEuVatNumber(String euVatNumber) {
        this.euVatNumber = euVatNumber;
    }

    public Boolean getSmallTaxpayer() {
        return smallTaxpayer;
    }

    public void setSmallTaxpayer(Boolean smallTaxpayer) {
        this.smallTaxpayer = smallTaxpayer;
    }

    public Boolean getSelfEmployed() {
        return selfEmployed;
    }

    public void setSelfEmployed(Boolean selfEmployed) {
        this.selfEmployed = selfEmployed;
    }

    public String getSelfEmployedName() {
        return selfEmployedName;
    }

    public void setSelfEmployedName(String selfEmployedName) {
        this.selfEmployedName = selfEmployedName;
    }

    public String getSelfEmployedNumber() {
        return selfEmployedNumber;
    }

    public void setSelfEmployedNumber(String selfEmployedNumber) {
        this.selfEmployedNumber = selfEmployedNumber;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String code) {
        this.postcode = code;
    }

    /**
     * Only for Hungarian locale and a four-character postcode starting with "1": characters two
     * and three become the district number, e.g. "1052" gives substring "05", Integer 5, which is
     * passed to Tools.toRoman. A non-digit in those positions makes Integer.valueOf throw
     * NumberFormatException.
     */
    public String getDistrict() {
        if (Language.HU.equals(Language.getDefaultLocale()) && this.postcode != null && this.postcode.length() == 4 && this.postcode.startsWith("1")) {
            return Tools.toRoman(Integer.valueOf(this.postcode.substring(1, 3)));
        }
        return null;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String nev) {
        this.cityName = nev;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String placeType) {
        this.spaceType = placeType;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getStaircase() {
        return staircase;
    }

    public void setStaircase(String staircase) {
        this.staircase = staircase;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Builds a Hungarian label from two nullable flags: domestic picks the first word and taxpayer
     * appends a lowercase second word, e.g. domestic true and taxpayer false give "Belföldi
     * magánszemély". With domestic null, the taxpayer word stands alone capitalized; both null
     * give an empty string.
     */
    public String getDomesticTaxpayerStatus() {
        StringBuilder sb = new StringBuilder();
        if (this.domestic != null) {
            sb.append(this.domestic ? "Belföldi" : "Külföldi");
        }
        if (this.taxpayer != null) {
            if (this.domestic != null) {
                sb.append(this.taxpayer ? " adóalany":" magánszemély");
            } else {
                sb.append(this.taxpayer ? "Adóalany":"Magánszemély");
            }
        }
        return sb.toString();
    }

    /**
     * Parses the stored properties string back into a map on every call, so changes to the
     * returned map are not kept unless passed to setPropertiesMap.
     */
    public LinkedHashMap getPropertiesMap() {
        return StringUtils.deserializeLinkedMap(this.properties);
    }

    /**
     * Declared final because both copying constructors call it, so a subclass cannot override a
     * method that runs during construction.
     */
    public final void setPropertiesMap(LinkedHashMap map) {
        this.properties = StringUtils.serializeLinkedMap(map);
    }

    public void setPrintedProperties(LinkedHashMap<String,String> printedProperties) {
        this.printedProperties = printedProperties;
    }
}
