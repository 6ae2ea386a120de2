/*
 * Address record of a customer stored in the ADDRESS table, with a type, name, city, street and
 * country code. Values are copied in with set or read from the database by loadForCustomer through
 * the entity handler. delete checks authorization and asks the user before finalDelete removes the
 * row under a record lock. The class also formats itself as text through AddressTools, builds
 * copy-to-clipboard menu items and orders addresses by type.
 */
package net.norvoto.ws.customer.address;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.locale.ExtendedLocale;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.AddressTools;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

@UserEntity(handler = AddressUserEntityHandler.class)
@Entity(tableName = "ADDRESS", handler = AddressEntityHandler.class)
public class Address extends AbstractDatabaseObject<AddressInterface> implements AddressInterface, Comparable<Address> {

    @SuppressWarnings("hiding")
    public static final String TABLE_NAME = "ADDRESS";
    public static final int NAME_LENGTH = 128;
    public static final int STREET_LENGTH = 96;
    public static final int COUNTRY_LENGTH = 2;
    public Integer customerId;
    public AddressType type = AddressType.CENTRAL_ADDRESS;
    public String addressName;
    public City city;
    public String street;
    public String country;

    public Address() {
        super(TABLE_NAME);
    }

    /**
     * Every constructor passes TABLE_NAME to the superclass, so the tableName argument does not
     * change the table; country is left null.
     */
    public Address(AddressType type, String addressName, City city, String street, String tableName) {
        super(TABLE_NAME);
        this.type = type;
        this.addressName = addressName;
        this.city = city;
        this.street = street;
    }

    public Address(final AddressType type, final String name, final City city, final String street) {
        super(TABLE_NAME);
        this.type = type;
        this.addressName = name;
        this.city = city;
        this.street = street;
    }

    public Address(final AddressType type, final String name) {
        super(TABLE_NAME);
        this.type = type;
        this.addressName = name;
    }

    public Address(final AddressType type) {
        super(TABLE_NAME);
        this.type = type;
    }

    public static ImageIcon getIcon(int size) {
        return OnebitIcon.get("onebit_41", size);
    }

    @Override
    public void set(AddressInterface address) {
        // A null argument resets this object through clear; otherwise the superclass copies its
        // state first, then every field here, id included, is taken from the given address.
        if (address != null) {
            super.set(address);
            this.id = address.getId();
            this.type = address.getType();
            this.addressName = address.getAddressName();
            this.customerId = address.getCustomerId();
            this.street = address.getStreet();
            this.city = address.getCity();
            this.country = address.getCountry();
        } else {
            clear();
        }
    }

    /**
     * Loads only the customer's CENTRAL_ADDRESS row. A null customerId returns without touching
     * the database, and if no row matches, the object keeps its current values.
     */
    public void loadForCustomer(final Integer customerId) {
        if (customerId == null) {
            return;
        }
        // The query runs as a lambda handed to updateWithRetry and returns Boolean.TRUE; the
        // statement and result set are both closed by try-with-resources before the lambda
        // returns.
        Database.getInstance().updateWithRetry("Load addresses.", () -> {
            try (Statement statement = Database.getInstance().createStatement()) {
                try (ResultSet resultSet = statement.executeQuery("SELECT * FROM " + TABLE_NAME + " WHERE CUSTOMER_ID = " + customerId + " AND TYPE=" + AddressType.CENTRAL_ADDRESS)) {
                    // Only the first matching row is read into this object.
                    if (resultSet.next()) {
                        Database.getInstance().getEntityHandler().load(resultSet, this);
                    }
                }
            }
            return Boolean.TRUE;
        });
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String getAddressName() {
        return addressName;
    }

    @Override
    public void setAddressName(String megnevezes) {
        this.addressName = megnevezes;
    }

    @Override
    public City getCity() {
        return city;
    }

    @Override
    public void setCity(City city) {
        this.city = city;
    }

    @Override
    public AddressType getType() {
        return type;
    }

    @Override
    public void setType(AddressType type) {
        this.type = type;
    }

    /**
     * Resets type to CENTRAL_ADDRESS rather than null, so a cleared address still compares as
     * central; customerId is not touched, so the object stays tied to its customer.
     */
    @Override
    public void clear() {
        super.clear();
        this.id = null;
        this.type = AddressType.CENTRAL_ADDRESS;
        this.addressName = null;
        this.street = null;
        this.city = null;
        this.country = null;
    }

    /**
     * Type and customerId are not checked, so a cleared address counts as empty; the city counts
     * as empty when it is missing or its own isEmpty is true.
     */
    public boolean isEmpty() {
        return StringUtils.isNullOrEmpty(addressName)
                && (city == null || city.isEmpty())
                && StringUtils.isNullOrEmpty(street)
                && StringUtils.isNullOrEmpty(country);
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean withName) {
        return toString(withName, Language.getDefaultLocale());
    }

    /**
     * The name reaches AddressTools only when withName is true, otherwise null is passed; state,
     * postcode and city name are read straight from city.
     */
    public String toString(boolean withName, ExtendedLocale locale) {
        return AddressTools.toString(country, city.state, city.postcode, city.cityName, street, withName ? addressName : null, locale);
    }

    /**
     * The postal form always includes the address name.
     */
    public String toAddressString() {
        return AddressTools.toPostalString(country, city.state, city.postcode, city.cityName, street, addressName);
    }

    /**
     * Uses the same six fields as equals and leaves out id, so equal content gives equal hashes
     * whether or not the address is saved. With all fields null, each step multiplies by 37 and
     * adds 0, giving 5 times 37^6, which wraps in int arithmetic to -56269843.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 37 * hash + Objects.hashCode(this.customerId);
        hash = 37 * hash + Objects.hashCode(this.type);
        hash = 37 * hash + Objects.hashCode(this.addressName);
        hash = 37 * hash + Objects.hashCode(this.city);
        hash = 37 * hash + Objects.hashCode(this.street);
        hash = 37 * hash + Objects.hashCode(this.country);
        return hash;
    }

    /**
     * id is not compared, so a saved address equals an unsaved one with the same content; because
     * of the getClass check, a subclass instance never equals a plain Address.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Address other = (Address) obj;
        if (!Objects.equals(this.addressName, other.addressName)) {
            return false;
        }
        if (!Objects.equals(this.street, other.street)) {
            return false;
        }
        if (!Objects.equals(this.country, other.country)) {
            return false;
        }
        if (!Objects.equals(this.customerId, other.customerId)) {
            return false;
        }
        if (!Objects.equals(this.type, other.type)) {
            return false;
        }
        if (!Objects.equals(this.city, other.city)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false without deleting when there is no id, when delete authorization is refused or
     * when the user declines the question; any exception is logged and also yields false.
     */
    public boolean delete() {
        try {
            if (id == null) {
                return false;
            }
            // Authorization
            if (!Database.getInstance().getAuthorizationHandler().authorizeDeleteData().isAuthorized()) {
                return false;
            }
            // Question
            if (!Io.showQuestionDialog(CustomerBundle.getString("CUSTOMER_ADDRESS_DELETE_TITLE"), CustomerBundle.getString("CUSTOMER_ADDRESS_DELETE_QUESTION"))) {
                return false;
            }
            return finalDelete();
        } catch (Exception ex) {
            Log.error("Delete address.", ex);
        }
        return false;
    }

    /**
     * Runs without the authorization check and question of delete. The lock is held for the DELETE
     * and released by try-with-resources. id becomes null only after the statement returns, so on
     * failure the id stays in place, a warning is logged and false is returned.
     */
    public boolean finalDelete() {
        try {
            try (RecordLock l = Database.getInstance().getLockHandler().createLock(this)) {
                Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + TABLE_NAME + " WHERE ADDRESS_ID = " + id);
                id = null;
                return true;
            }
        } catch (Exception e) {
            Log.warning("Final delete address.", e);
        }
        return false;
    }

    /**
     * Both items are added to menu. Each mnemonic is the key code of a KeyStroke parsed from a
     * bundle string, and the tooltip is built after the mnemonic has been set.
     */
    public void addCopyPopupItems(final JPopupMenu popup, final JComponent menu, final int iconSize) {
        JMenuItem menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_COPY_AS_TEXT"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_COPY_AS_TEXT_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("mimetypes/text-x-generic", iconSize));
        menuItem.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyToClipboardAsText();
            }
        });
        menu.add(menuItem);
        menuItem = new JMenuItem(CustomerBundle.getString("CUSTOMER_COPY_AS_HTML"));
        menuItem.setMnemonic(KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_COPY_AS_HTML_KEY")).getKeyCode());
        menuItem.setToolTipText(MnemonicUtils.getTooltip(menuItem));
        menuItem.setIcon(TangoIcon.get("mimetypes/text-html", iconSize));
        menuItem.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyToClipboardAsHTML();
            }
        });
        menu.add(menuItem);
    }

    protected void copyToClipboardAsHTML() {
        // HTML copy falls back to plain text
        copyToClipboardAsText();
    }

    /**
     * An address without an id copies nothing and shows no status message; the copied text is
     * toString with the name, in the default locale.
     */
    protected void copyToClipboardAsText() {
        if (id != null) {
            ClipboardTools.copyText(toString());
            StatusBar.getInstance().setInfoMessage(CustomerBundle.getString("CUSTOMER_ADDRESS_COPIED_TO_CLIPBOARD"));
        }
    }

    @Override
    public Integer getCustomerId() {
        return customerId;
    }

    @Override
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * Orders by the natural order of AddressType, with a null type or a null argument placed after
     * any non-null type, and two null types counting as equal. For example, a typed address
     * compared with null gives -1, so it comes first.
     */
    @Override
    public int compareTo(Address o) {
        if (type == null) {
            if (o == null || o.getType() == null) {
                return 0;
            } else {
                return 1;
            }
        }
        if (o == null || o.getType() == null) {
            return -1;
        }
        return type.compareTo(o.getType());
    }

    @Override
    public Set getRelatedObjects() {
        // Holds the city when one is set and is otherwise empty.
        final Set relatedObjects = new HashSet();
        if (city != null) {
            relatedObjects.add(city);
        }
        return relatedObjects;
    }

    public String getObjectName() {
        return CustomerBundle.getString("CUSTOMER_ADDRESS");
    }

    public Icon getObjectIcon(int size) {
        return getIcon(size);
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * True only for a non-empty country code other than HU, compared ignoring case; a missing
     * country counts as domestic.
     */
    public boolean isForeign() {
        return !StringUtils.isNullOrEmpty(country) && !country.equalsIgnoreCase("HU");
    }
}
