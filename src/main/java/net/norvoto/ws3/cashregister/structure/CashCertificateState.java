/*
 * Fixed set of certificate states, each an IconType with a numeric code, a localized name and an
 * icon. valueOf maps a stored code back to the shared instance, so states can be compared with ==.
 */
package net.norvoto.ws3.cashregister.structure;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws.type.IconType;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * State of a cash certificate, stored in the STATE column.
 */
public class CashCertificateState extends IconType {

    public static final CashCertificateState NORMAL = new CashCertificateState(0, CashRegisterBundle.getString("CASH_STATE_NORMAL"), TangoIcon.get("actions/document-new", 22));
    public static final CashCertificateState CANCELLED = new CashCertificateState(1, CashRegisterBundle.getString("CASH_STATE_CANCELLED"), OnebitIcon.get("onebit_33", 22));
    /**
     * valueOf searches this list, so a new state must be added here to be found.
     */
    public static final List<CashCertificateState> LIST = Arrays.asList(NORMAL, CANCELLED);

    public final Integer id;

    private CashCertificateState(Integer id, String name, Icon icon) {
        super(id, name, icon);
        this.id = id;
    }

    /**
     * Unknown codes give null.
     */
    public static CashCertificateState valueOf(int id) {
        for (CashCertificateState state : LIST) {
            // The Integer field is unboxed against the int argument, so the codes are compared by
            // value. E.g. valueOf(1) gives CANCELLED, while valueOf(2) gives null.
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }
}
