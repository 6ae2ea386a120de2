/*
 * Defines a fixed set of three title directions as IconType constants, each with a numeric id, a
 * name from the bundle and an icon path. TYPES lists them in id order, and valueOf maps a stored
 * id back to its constant by a linear search, so the ids must stay unique. The base class gets a
 * 22-pixel icon at construction, while getIcon loads the same icon path at any size asked for.
 */
package net.norvoto.ws3.cashregister.structure;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

import net.norvoto.ws.type.IconType;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * Where a title may be offered: on take-in certificates, on take-out certificates or on both. The
 * id is stored in the TITLE_TYPE columns.
 */
public class CashTitleType extends IconType {

    public static final CashTitleType BY_TAKE_IN = new CashTitleType(0, CashRegisterBundle.getString("CASH_BY_TAKE_IN"), "actions/go-next");
    public static final CashTitleType BY_TAKE_OUT = new CashTitleType(1, CashRegisterBundle.getString("CASH_BY_TAKE_OUT"), "actions/go-previous-orange");
    public static final CashTitleType BY_TAKE_IN_AND_OUT = new CashTitleType(2, CashRegisterBundle.getString("CASH_BY_TAKE_IN_AND_OUT"), "actions/view-refresh");
    /**
     * Fixed-size list. valueOf searches only these constants, so a new type must also be listed
     * here to be found.
     */
    public static final List<CashTitleType> TYPES = Arrays.asList(BY_TAKE_IN, BY_TAKE_OUT, BY_TAKE_IN_AND_OUT);

    public final Integer id;
    public final String name;
    private final String iconName;

    private CashTitleType(Integer id, String name, String iconName) {
        super(id, name, TangoIcon.get(iconName, 22));
        this.id = id;
        this.name = name;
        this.iconName = iconName;
    }

    public ImageIcon getIcon(int size) {
        return TangoIcon.get(iconName, size);
    }

    /**
     * Null and unknown ids give null.
     */
    public static CashTitleType valueOf(Integer id) {
        for (CashTitleType type : TYPES) {
            // equals is called on the constant's id, not on the argument, so a null id throws
            // nothing and simply matches no type.
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
