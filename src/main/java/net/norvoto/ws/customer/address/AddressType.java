/*
 * Fixed set of five address types, each with an id from 0 to 4 and a localized name from
 * CustomerBundle. TYPES lists them in id order, so an id also equals its list position. Lookups go
 * through valueOf or getIds. Equality and hash code depend on the id alone, while sorting and
 * toString use the localized name.
 */
package net.norvoto.ws.customer.address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norvoto.ws.customer.CustomerBundle;

public class AddressType implements Comparable<AddressType> {
    private int id;
    private String name;

    public static final AddressType CENTRAL_ADDRESS = new AddressType();
    public static final AddressType INVOICE_ADDRESS = new AddressType();
    public static final AddressType POSTAL_ADDRESS = new AddressType();
    public static final AddressType SHIPMENT_ADDRESS = new AddressType();
    public static final AddressType SITE_ADDRESS = new AddressType();
    /**
     * The order here matches ids 0 to 4, which AddressTable relies on when it indexes TYPES by the
     * stored type code.
     */
    public static final List<AddressType> TYPES = new ArrayList<>(
            Arrays.asList(CENTRAL_ADDRESS,
                    INVOICE_ADDRESS,
                    POSTAL_ADDRESS,
                    SHIPMENT_ADDRESS,
                    SITE_ADDRESS));

    static {
        // Ids and names are assigned only after the constants and TYPES exist; until this block
        // runs, the private constructor leaves them at 0 and null.
        CENTRAL_ADDRESS.id = 0;
        CENTRAL_ADDRESS.name = CustomerBundle.getString("CUSTOMER_ADDRESS_CENTRAL");

        INVOICE_ADDRESS.id = 1;
        INVOICE_ADDRESS.name = CustomerBundle.getString("CUSTOMER_ADDRESS_INVOICE");

        POSTAL_ADDRESS.id = 2;
        POSTAL_ADDRESS.name = CustomerBundle.getString("CUSTOMER_ADDRESS_POSTAL");

        SHIPMENT_ADDRESS.id = 3;
        SHIPMENT_ADDRESS.name = CustomerBundle.getString("CUSTOMER_ADDRESS_DELIVERY");

        SITE_ADDRESS.id = 4;
        SITE_ADDRESS.name = CustomerBundle.getString("CUSTOMER_ADDRESS_SITE");
    }

    /**
     * The private constructor limits instances to the five constants.
     */
    private AddressType() {
        
    }
    
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a new list of the ids in TYPES order, 0 to 4.
     */
    public static List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();

        for (AddressType t : TYPES) {
            ids.add(t.getId());
        }

        return ids;
    }

    /**
     * Linear search by id; null or an id outside 0 to 4 gives null.
     */
    public static AddressType valueOf(Integer i) {
        if (i != null) {
            for (AddressType t : TYPES) {
                if (Integer.compare(i, t.id) == 0) {
                    return t;
                }
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AddressType other = (AddressType) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the id, matching equals: id 3 gives 59 * 5 + 3 = 298.
        int hash = 5;
        hash = 59 * hash + this.id;
        return hash;
    }
    
    @Override
    public int compareTo(AddressType o) {
        // A null argument compares as greater, so null sorts after every type; otherwise the order
        // is alphabetical by localized name, which can differ from id order.
        if (o == null) {
            return -1;
        }
        
        return name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
