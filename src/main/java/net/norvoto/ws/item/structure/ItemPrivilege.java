/*
 * Holds the item privilege group, named with the same bundle text as the ITEM table, and the
 * single privilege that lets a user view cost prices.
 */
package net.norvoto.ws.item.structure;

import icon.tango.TangoIcon;

import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.invoice.InvoiceBundle;

/**
 * Item privilege constants.
 */
public class ItemPrivilege {

    public static final String GROUP = InvoiceBundle.getString("ITEM_ITEMS");
    public static final Privilege VIEW_COST_PRICES = new Privilege(GROUP, "item.viewCostPrices", InvoiceBundle.getString("ITEM_VIEW_COST_PRICES"), TangoIcon.get("apps/gpg", 32));

    private ItemPrivilege() {
    }
}
