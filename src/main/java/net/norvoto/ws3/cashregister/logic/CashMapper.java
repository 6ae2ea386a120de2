package net.norvoto.ws3.cashregister.logic;

import net.norvoto.ws3.cashregister.structure.CashItem;
import net.norvoto.ws3.cashregister.structure.CashTitle;

/**
 * Converts between items and titles.
 */
public class CashMapper {

    private CashMapper() {
    }

    /**
     * A new title from an item's type and description. Titles hold unsigned values, so a take-out
     * item's value is stored as its absolute value.
     */
    public static CashTitle createTitle(CashItem item) {
        CashTitle title = new CashTitle();
        title.titleType = item.titleType;
        title.description = item.description;
        title.value = item.value == null ? null : item.value.abs();
        return title;
    }
}
