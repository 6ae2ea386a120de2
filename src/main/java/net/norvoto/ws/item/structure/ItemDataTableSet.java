package net.norvoto.ws.item.structure;

import net.norvoto.ws.datatable.DataTableSet;

/**
 * The user defined data columns of items, shared by the master items and the item movements.
 */
public class ItemDataTableSet extends DataTableSet {

    public ItemDataTableSet() {
        super(Item.TABLE_NAME, MasterItem.TABLE_NAME, Item.TABLE_NAME);
    }
}
