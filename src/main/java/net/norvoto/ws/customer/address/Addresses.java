package net.norvoto.ws.customer.address;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.norvoto.ws.database.Database;

/**
 * The addresses of one customer, at most one of each type, ordered by type.
 */
public class Addresses {

    private Integer customerId;
    private final Set<Address> addresses = new TreeSet<>();

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Set<Address> getAddresses() {
        return addresses;
    }

    /**
     * Of several addresses of one type only the first is kept.
     */
    public void setAddresses(Collection<Address> list) {
        addresses.clear();
        if (list != null) {
            addresses.addAll(list);
        }
    }

    /**
     * The first address found of the given types, tried in order, or null.
     */
    public Address getAddress(AddressType... types) {
        for (AddressType type : types) {
            for (Address a : addresses) {
                if (type.equals(a.getType())) {
                    return a;
                }
            }
        }
        return null;
    }

    public Address getCentralAddress() {
        return getAddress(AddressType.CENTRAL_ADDRESS);
    }

    /**
     * True when there is no address with any content.
     */
    public boolean isEmpty() {
        for (Address a : addresses) {
            if (!a.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the customer's addresses; without a customer id the set is emptied.
     */
    public void load() {
        List<Address> list = new ArrayList<>();
        if (customerId != null) {
            Database.getInstance().updateWithRetry("Load customer addresses.", () -> {
                list.clear();
                try (PreparedStatement ps = Database.getInstance().prepareStatement("SELECT * FROM ADDRESS WHERE CUSTOMER_ID=?")) {
                    ps.setInt(1, customerId);
                    try (ResultSet r = ps.executeQuery()) {
                        while (r.next()) {
                            Address a = new Address();
                            Database.getInstance().getEntityHandler().load(r, a);
                            list.add(a);
                        }
                    }
                }
                return true;
            });
        }
        setAddresses(list);
    }

    /**
     * Writes the addresses with content under the customer id and removes the customer's other
     * address rows, including those of addresses emptied since loading.
     */
    public void store() {
        if (customerId == null) {
            return;
        }
        List<Integer> kept = new ArrayList<>();
        for (Address a : addresses) {
            a.setCustomerId(customerId);
            if (!a.isEmpty() && Database.getInstance().getEntityHandler().store(a) && a.getId() != null) {
                kept.add(a.getId());
            }
        }
        StringBuilder sql = new StringBuilder("DELETE FROM ADDRESS WHERE CUSTOMER_ID=?");
        for (int i = 0; i < kept.size(); i++) {
            sql.append(i == 0 ? " AND ADDRESS_ID NOT IN (?" : ",?");
        }
        sql.append(kept.isEmpty() ? "" : ")");
        Database.getInstance().updateWithRetry("Remove dropped customer addresses.", () -> {
            try (PreparedStatement ps = Database.getInstance().prepareStatement(sql.toString())) {
                ps.setInt(1, customerId);
                for (int i = 0; i < kept.size(); i++) {
                    ps.setInt(i + 2, kept.get(i));
                }
                ps.executeUpdate();
            }
            return true;
        });
    }

    /**
     * The central address with its name, or an empty string.
     */
    @Override
    public String toString() {
        Address a = getCentralAddress();
        if (a == null) {
            return "";
        }
        return a.getCity() == null ? (a.getAddressName() == null ? "" : a.getAddressName()) : a.toString();
    }
}
