package net.norvoto.ws.item.structure;

import icon.tango.TangoIcon;

import javax.swing.ImageIcon;

/**
 * Kind of an item. The ordinal is stored in the TYPE columns.
 */
public enum ItemType {

    PRODUCT("actions/pack"),
    SERVICE("categories/preferences-system");

    private final String icon;

    private ItemType(String icon) {
        this.icon = icon;
    }

    public ImageIcon getIcon(int size) {
        return TangoIcon.get(icon, size);
    }
}
