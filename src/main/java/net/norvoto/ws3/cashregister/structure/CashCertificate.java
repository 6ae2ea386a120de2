/*
 * Holds one cash certificate row and its items as public fields, loaded and stored by
 * CashCertificateEntityHandler and shown through CashCertificateUserEntityHandler, as the
 * annotations name. The amount is positive for money taken in and negative for money paid out.
 * getIncome and getOutcome split it into two non-negative parts, and getOldBalance derives the
 * balance before it. clear resets every field to the value a new object has.
 */
package net.norvoto.ws3.cashregister.structure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.structure.RecordConnection;
import net.norvoto.ws.datatable.DataTable;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.database.CashCertificateEntityHandler;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.surface.user.CashCertificateUserEntityHandler;

/**
 * A cash certificate (receipt or payment voucher), stored in CASH_CERTIFICATE. The amount is the
 * signed sum of the item values and the balance is the running cash balance after it.
 */
@UserEntity(handler = CashCertificateUserEntityHandler.class)
@Entity(tableName = "CASH_CERTIFICATE", handler = CashCertificateEntityHandler.class)
public class CashCertificate extends AbstractDatabaseObject<CashCertificate> {

    public CashCertificateType type;
    /**
     * A new certificate starts NORMAL; the cancel path of CashAbstractLogic stores it in the
     * database as cancelled.
     */
    public CashCertificateState state = CashCertificateState.NORMAL;
    public Integer referenceId;
    public String referenceNumber;
    public Integer reportId;
    public String reportNumber;
    public RecordConnection connection;
    public Date date;
    public BigDecimal amount;
    public BigDecimal balance;
    public Integer customerId;
    public String customerName;
    public Integer cashierId;
    public String cashierName;
    public String notes;
    public DataTable data;
    /**
     * Starts as an empty list rather than null, so code can loop over the items without a null
     * check.
     */
    public List<CashItem> items = new ArrayList<>();

    public CashCertificate() {
        super("CASH_CERTIFICATE");
    }

    public String getObjectName() {
        return CashRegisterBundle.getString("CASH_CERTIFICATE");
    }

    public Icon getObjectIcon(int size) {
        return CashCertificateLogic.getIcon(size);
    }

    /**
     * Balance before this certificate.
     */
    public BigDecimal getOldBalance() {
        // E.g. a balance of 1500 after an amount of -200 gives an old balance of 1700; if either
        // value is missing the result is null.
        return balance == null || amount == null ? null : balance.subtract(amount);
    }

    public BigDecimal getIncome() {
        // An amount of 350 gives income 350 and outcome 0, while -200 gives income 0 and outcome
        // 200, so income minus outcome is always the amount.
        return amount == null ? null : amount.max(BigDecimal.ZERO);
    }

    public BigDecimal getOutcome() {
        return amount == null ? null : amount.min(BigDecimal.ZERO).negate();
    }

    @Override
    public void clear() {
        type = null;
        state = CashCertificateState.NORMAL;
        referenceId = null;
        referenceNumber = null;
        reportId = null;
        reportNumber = null;
        connection = null;
        date = null;
        amount = null;
        balance = null;
        customerId = null;
        customerName = null;
        cashierId = null;
        cashierName = null;
        notes = null;
        data = null;
        // A new list is assigned instead of clearing the old one, so a list that was handed out
        // earlier keeps its items.
        items = new ArrayList<>();

        super.clear();
    }
}
