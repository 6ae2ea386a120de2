/*
 * Holds one cash closing report as a database object mapped to CASH_REPORT, with the period's
 * dates, the starting and closing cash, income, outcome, the difference and a count of pieces per
 * denomination. Annotations bind one handler for database storage and one for the user interface.
 * clear resets each value field to null and gives the report a fresh empty banknote map, then lets
 * the base class clear its own state.
 */
package net.norvoto.ws3.cashregister.structure;

import java.math.BigDecimal;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.Icon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.database.CashReportEntityHandler;
import net.norvoto.ws3.cashregister.logic.CashReportLogic;
import net.norvoto.ws3.cashregister.surface.user.CashReportUserEntityHandler;

/**
 * A cash closing report over a period, stored in CASH_REPORT. The banknotes map holds the counted
 * pieces per denomination.
 */
@UserEntity(handler = CashReportUserEntityHandler.class)
@Entity(tableName = "CASH_REPORT", handler = CashReportEntityHandler.class)
public class CashReport extends AbstractDatabaseObject<CashReport> {

    public Integer referenceId;
    public String referenceNumber;
    public Date startingDate;
    public Date closingDate;
    public BigDecimal startingValue;
    public BigDecimal income;
    public BigDecimal outcome;
    public BigDecimal closingValue;
    public BigDecimal difference;
    /**
     * A sorted map keyed by denomination, so iteration runs from the smallest to the largest value
     * by BigDecimal's compareTo. Because compareTo ignores scale, 5 and 5.00 fall on the same key,
     * and keys 10 and 5.00 iterate as 5.00, then 10.
     */
    public SortedMap<BigDecimal, Integer> banknotes = new TreeMap<>();

    public CashReport() {
        super("CASH_REPORT");
    }

    public String getObjectName() {
        return CashRegisterBundle.getString("CASH_REPORT");
    }

    public Icon getObjectIcon(int size) {
        return CashReportLogic.getIcon(size);
    }

    @Override
    public void clear() {
        referenceId = null;
        referenceNumber = null;
        startingDate = null;
        closingDate = null;
        startingValue = null;
        income = null;
        outcome = null;
        closingValue = null;
        difference = null;
        // A new map rather than a call to clear, so a map handed out earlier is not emptied along
        // with the report.
        banknotes = new TreeMap<>();

        super.clear();
    }
}
