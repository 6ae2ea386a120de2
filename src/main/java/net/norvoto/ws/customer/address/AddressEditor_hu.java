package net.norvoto.ws.customer.address;

/**
 * Address editor with the Hungarian layout: name, postcode, city, street, country; no state.
 */
public class AddressEditor_hu extends AddressEditor_en {

    @Override
    protected void layoutFields() {
        state.setVisible(false);
        int row = 0;
        addRow(row++, "CUSTOMER_ADDRESS_NAME", name);
        addRow(row++, "CUSTOMER_EDITOR_ZIP", postcode);
        addRow(row++, "CUSTOMER_CITY", cityName);
        addRow(row++, "CUSTOMER_ADDRESS_STREET", street);
        addRow(row++, "COUNTRY", country);
        addRow(row, null, copy);
    }
}
