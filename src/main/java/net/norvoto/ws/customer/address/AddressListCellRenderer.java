/*
 * Renders through the default renderer first, then replaces text and icon for Address values only;
 * other values keep the default look.
 */
package net.norvoto.ws.customer.address;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an address as its type followed by the address without the name.
 */
public class AddressListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Address) {
            Address a = (Address) value;
            // Example: a type named "Billing" with a city gives "Billing: " followed by
            // toString(false). Without a city only the street follows, and without a type there is
            // no prefix.
            setText((a.getType() == null ? "" : a.getType().getName() + ": ") + (a.getCity() == null ? a.getStreet() : a.toString(false)));
            setIcon(Address.getIcon(16));
        }
        return this;
    }
}
