/*
 * Builds the three module tabs as shared static instances, and the constructor registers them in
 * the order customers, addresses, cities. The first two texts and the shortcut of each tab come
 * from CustomerBundle. Each shortcut entry must be text that KeyStroke.getKeyStroke can parse,
 * since an unparsable one yields null before getKeyCode is called.
 */
package net.norvoto.ws.customer;

import icon.tango.TangoIcon;

import javax.swing.KeyStroke;

import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.tab.ExtendedTab;
import net.norvoto.ws.tab.ExtendedTabData;
import net.norvoto.ws.tab.ExtendedTabList;

/**
 * The table tabs of the customer module. The data values become part of the tables' setting keys.
 */
public class CustomerTabs extends ExtendedTabList {

    public final static ExtendedTab CUSTOMERS_TAB = new ExtendedTab(
            CustomerBundle.getString("CUSTOMERS"),
            CustomerBundle.getString("CUSTOMERS"),
            KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMERS_KEY")).getKeyCode(),
            TangoIcon.get("actions/table", 22),
            new ExtendedTabData((byte) 0, "customers"),
            true,
            true,
            !WsConfig.simple);

    /**
     * The customers tab always passes true as the sixth argument, while the addresses and cities
     * tabs pass WsConfig.simple there. All three pass !WsConfig.simple last.
     */
    public final static ExtendedTab ADDRESSES_TAB = new ExtendedTab(
            CustomerBundle.getString("CUSTOMER_ADDRESSES"),
            CustomerBundle.getString("CUSTOMER_ADDRESSES"),
            KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_ADDRESSES_KEY")).getKeyCode(),
            TangoIcon.get("actions/table", 22),
            new ExtendedTabData((byte) 0, "addresses"),
            WsConfig.simple,
            true,
            !WsConfig.simple);

    public final static ExtendedTab CITIES_TAB = new ExtendedTab(
            CustomerBundle.getString("CUSTOMER_CITIES"),
            CustomerBundle.getString("CUSTOMER_CITIES"),
            KeyStroke.getKeyStroke(CustomerBundle.getString("CUSTOMER_CITIES_KEY")).getKeyCode(),
            TangoIcon.get("actions/table", 22),
            new ExtendedTabData((byte) 0, "cities"),
            WsConfig.simple,
            true,
            !WsConfig.simple);

    public CustomerTabs() {
        add(CUSTOMERS_TAB);
        add(ADDRESSES_TAB);
        add(CITIES_TAB);
    }
}
