package net.norvoto.ws3.cashregister.structure;

import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.norvoto.ws.type.IconType;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * Direction of a cash certificate: money taken in or paid out. The id is stored in the TYPE
 * column.
 */
public class CashCertificateType extends IconType {

    public static final CashCertificateType TAKE_IN = new CashCertificateType(0, CashRegisterBundle.getString("CASH_TAKE_IN"), "actions/go-next");
    public static final CashCertificateType TAKE_OUT = new CashCertificateType(1, CashRegisterBundle.getString("CASH_TAKE_OUT"), "actions/go-previous-orange");
    public static final List<CashCertificateType> TYPES = Arrays.asList(TAKE_IN, TAKE_OUT);

    private CashCertificateType(Integer id, String name, String iconName) {
        super(id, name, TangoIcon.get(iconName, 22));
    }

    /**
     * Title type of the items on a certificate of this direction.
     */
    public CashTitleType getTitleType() {
        return this == TAKE_IN ? CashTitleType.BY_TAKE_IN : CashTitleType.BY_TAKE_OUT;
    }

    /**
     * Null and unknown ids give null.
     */
    public static CashCertificateType valueOf(Integer id) {
        for (CashCertificateType type : TYPES) {
            if (Objects.equals(type.getId(), id)) {
                return type;
            }
        }
        return null;
    }
}
