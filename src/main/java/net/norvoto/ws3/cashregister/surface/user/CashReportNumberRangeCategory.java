/*
 * Supplies one shared number range category for cash reports. It is built once in a static field
 * and returned by getInstance(), and the private constructor prevents other instances.
 */
package net.norvoto.ws3.cashregister.surface.user;

import net.norvoto.ws.numberrange.structure.NumberRangeCategory;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * Number range category of the cash reports.
 */
public class CashReportNumberRangeCategory extends NumberRangeCategory {

    private static final CashReportNumberRangeCategory INSTANCE = new CashReportNumberRangeCategory();

    private CashReportNumberRangeCategory() {
        // Passes the short code "CR" and the localized cash reports name to the parent category.
        super("CR", CashRegisterBundle.getString("CASH_REPORTS"));
    }

    public static CashReportNumberRangeCategory getInstance() {
        return INSTANCE;
    }
}
