package net.norvoto.ws.company;

import icon.tango.TangoIcon;

import javax.swing.ImageIcon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.texttable.TextTable;

/**
 * The user's own company as it appears on printouts and invoices, kept in the database settings
 * under "company.". The address is held in parts (street, public space type, house number,
 * building, staircase, floor, door) as the Hungarian invoice data needs them. Extra named data
 * lines (phone, bank account, ...) are kept as a text table.
 */
public class Company {

    private static final String KEY = "company.";
    private static final String[] PARTS = {"name", "postcode", "city", "street", "spaceType", "house", "building", "staircase", "floor", "door", "vatNumber", "euVatNumber"};

    private final String[] values = new String[PARTS.length];
    private boolean smallTaxpayer;
    private boolean selfEmployed;
    private TextTable data = new TextTable();

    public static ImageIcon getIcon(int size) {
        return TangoIcon.get("places/network-workgroup", size);
    }

    public void load() {
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        for (int i = 0; i < PARTS.length; i++) {
            values[i] = s.get(KEY + PARTS[i], "");
        }
        smallTaxpayer = s.get(KEY + "smallTaxpayer", false);
        selfEmployed = s.get(KEY + "selfEmployed", false);
        data = new TextTable();
        int count = s.get(KEY + "data.count", 0);
        for (int i = 0; i < count; i++) {
            data.add(s.get(KEY + "data." + i + ".name", ""), s.get(KEY + "data." + i + ".value", ""));
        }
    }

    public void store() {
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        for (int i = 0; i < PARTS.length; i++) {
            s.set(KEY + PARTS[i], values[i]);
        }
        s.set(KEY + "smallTaxpayer", smallTaxpayer);
        s.set(KEY + "selfEmployed", selfEmployed);
        s.set(KEY + "data.count", data.getRows().size());
        for (int i = 0; i < data.getRows().size(); i++) {
            s.set(KEY + "data." + i + ".name", data.getRows().get(i).getName());
            s.set(KEY + "data." + i + ".value", data.getRows().get(i).getValue());
        }
    }

    /**
     * One of the stored text parts by its setting name, e.g. "vatNumber".
     */
    public String get(String part) {
        for (int i = 0; i < PARTS.length; i++) {
            if (PARTS[i].equals(part)) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Sets one of the stored text parts by its setting name, e.g. "vatNumber".
     */
    public void set(String part, String value) {
        for (int i = 0; i < PARTS.length; i++) {
            if (PARTS[i].equals(part)) {
                values[i] = value == null ? "" : value.trim();
            }
        }
    }

    public static String[] getParts() {
        return PARTS.clone();
    }

    public String getName() {
        return get("name");
    }

    public String getPostcode() {
        return get("postcode");
    }

    public String getCity() {
        return get("city");
    }

    public String getStreet() {
        return get("street");
    }

    public String getSpaceType() {
        return get("spaceType");
    }

    public String getHouse() {
        return get("house");
    }

    public String getBuilding() {
        return get("building");
    }

    public String getStaircase() {
        return get("staircase");
    }

    public String getFloor() {
        return get("floor");
    }

    public String getDoor() {
        return get("door");
    }

    public String getVatNumber() {
        return get("vatNumber");
    }

    public String getEuVatNumber() {
        return get("euVatNumber");
    }

    /**
     * The street address on one line: street, public space type and house number, then building,
     * staircase, floor and door.
     */
    public String getStreetAddress() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{getStreet(), getSpaceType(), getHouse(), getBuilding(), getStaircase(), getFloor(), getDoor()}) {
            if (part != null && !part.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }

    /**
     * "postcode city, street address", leaving out missing parts.
     */
    public String getAddress() {
        String place = (getPostcode() + " " + getCity()).trim();
        String street = getStreetAddress();
        return place.isEmpty() || street.isEmpty() ? place + street : place + ", " + street;
    }

    public boolean isSmallTaxpayer() {
        return smallTaxpayer;
    }

    public void setSmallTaxpayer(boolean smallTaxpayer) {
        this.smallTaxpayer = smallTaxpayer;
    }

    public boolean isSelfEmployed() {
        return selfEmployed;
    }

    public void setSelfEmployed(boolean selfEmployed) {
        this.selfEmployed = selfEmployed;
    }

    public TextTable getData() {
        return data;
    }

    public void setData(TextTable data) {
        this.data = data;
    }
}
