/*
 * Table filter for the TITLE_TYPE column of CashTitleTablePanel; it offers every type in
 * CashTitleType.TYPES, copied into a new list of IconType before being passed to setTypes.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.table.filter.IconTypeTableFilter;
import net.norvoto.ws.type.IconType;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

public class CashTitleTypeTableFilter extends IconTypeTableFilter {
    private static final long serialVersionUID = -5654573207143151281L;

    /**
     * Konstruktor.
     */
    public CashTitleTypeTableFilter() {
        List<IconType> list = new ArrayList<>();
        list.addAll(CashTitleType.TYPES);
        setTypes(list);
    }
}
