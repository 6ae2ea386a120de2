/*
 * Provides the single number range category for cash certificates, with code CC and a name from
 * the bundle. The constructor is private, and getInstance returns the same eagerly built object
 * each time.
 */
package net.norvoto.ws3.cashregister.surface.user;

import net.norvoto.ws.numberrange.structure.NumberRangeCategory;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * Number range category of the cash certificates.
 */
public class CashCertificateNumberRangeCategory extends NumberRangeCategory {

    private static final CashCertificateNumberRangeCategory INSTANCE = new CashCertificateNumberRangeCategory();

    private CashCertificateNumberRangeCategory() {
        super("CC", CashRegisterBundle.getString("CASH_CERTIFICATES"));
    }

    public static CashCertificateNumberRangeCategory getInstance() {
        return INSTANCE;
    }
}
