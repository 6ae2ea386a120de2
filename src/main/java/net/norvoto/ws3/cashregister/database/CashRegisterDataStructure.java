/*
 * Describes the cash register module's database schema. build registers an attachment
 * sub-structure and the certificate, item, title and report tables, while getKey and getVersion
 * identify the module and its schema version 1.1. installSampleStructure seeds a fixed set of cash
 * titles and then the extra display columns for certificates. convert upgrades schemas older than
 * 1.1 by granting the module's privileges to everyone, and clearTransactionalData deletes report,
 * certificate and item rows that match a filter supplied by the caller.
 */
package net.norvoto.ws3.cashregister.database;

import java.math.BigDecimal;
import java.sql.Connection;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.datatable.DataColumnType;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashTitleFactory;
import net.norvoto.ws3.cashregister.structure.CashRegisterPrivilege;

public class CashRegisterDataStructure extends AbstractDataStructure {

    public static final BigDecimal VERSION = new BigDecimal("1.1");

    @Override
    public void build() {
        registerSubStructure(CashRegisterAttachementDataStructure.class);
        addTable(new CashCertificateTable());
        addTable(new CashItemTable());
        addTable(new CashTitleTable());
        addTable(new CashReportTable());
    }

    @Override
    public String getKey() {
        // The same key string is granted as a privilege in convert.
        return "cashRegister";
    }

    @Override
    public BigDecimal getVersion() {
        return VERSION;
    }

    @Override
    public void installSampleStructure() throws Exception {
        installTitlesAndItems();
        installCashCertificateDataStructure();
    }

    @Override
    public boolean convert(Connection connection, BigDecimal oldVersion) {
        // This runs only for versions below 1.1. An old version of 1.0 compares as -1 and grants
        // the privileges, while 1.1 compares as 0 and skips them.
        if (oldVersion.compareTo(new BigDecimal("1.1")) < 0) {
            try {
                Database.getInstance().getMultiEngine().setPrivilegeForAll("cashRegister");
                Database.getInstance().getMultiEngine().setPrivilegeForAll(CashRegisterPrivilege.MODIFY_SETTINGS);
            } catch (Exception e) {
                // A failed grant is only logged, and the method still returns true.
                super.logError(e, oldVersion, VERSION, "Grant cash register privileges for all users.");
            }
        }

        return true;
    }

    /**
     * Stores nine predefined titles built by CashTitleFactory, with one store call each.
     */
    private void installTitlesAndItems() {
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createIncomingInvoiceTitle());
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createOutgoingInvoiceTitle());
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createSalesRevenueTitle());
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createPurchasePaymentTitle());
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createWageTitle());
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createAdvanceTitle());
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createLoanTitle());
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createCashFromBankTitle());
        Database.getInstance().getEntityHandler().store(CashTitleFactory.createCashToBankTitle());
    }

    private void installCashCertificateDataStructure() {
        // One DataColumn instance is reused for all four columns, so every property is set again
        // before each store to avoid carrying values over from the previous column.
        DataColumn column = new DataColumn();
        column.setTable("CASH_CERTIFICATE");

        int order = 0;

        // The id is cleared before each store so the column is saved as a new row rather than as
        // the one stored before, in line with the handlers in this package, which insert when the
        // id is null.
        column.setId(null);
        // order++ hands out 0, 1, 2 and 3 to the four columns in the order they are stored.
        column.setOrder(order++);
        column.setColumnName(CashRegisterBundle.getString("CASH_ATTACHEMENT_COUNT"));
        column.setType(DataColumnType.INTEGER_TYPE);
        // Only this column carries a unit; the later columns clear it again.
        column.setUnit(CashRegisterBundle.getString("PCS"));
        column.setList(false);
        column.setDefaultValue(0);
        column.setDefaultDeadline(false);
        Database.getInstance().getEntityHandler().store(column);

        column.setId(null);
        column.setOrder(order++);
        column.setColumnName(CashRegisterBundle.getString("VOUCHER"));
        column.setType(DataColumnType.TEXT_TYPE);
        column.setUnit(null);
        column.setList(true);
        column.setDefaultValue(null);
        column.setDefaultDeadline(false);
        Database.getInstance().getEntityHandler().store(column);

        column.setId(null);
        column.setOrder(order++);
        column.setColumnName(CashRegisterBundle.getString("INSPECTOR"));
        column.setType(DataColumnType.TEXT_TYPE);
        column.setUnit(null);
        column.setList(true);
        column.setDefaultValue(null);
        column.setDefaultDeadline(false);
        Database.getInstance().getEntityHandler().store(column);

        column.setId(null);
        column.setOrder(order++);
        column.setColumnName(CashRegisterBundle.getString("ACCOUNTANT"));
        column.setType(DataColumnType.TEXT_TYPE);
        column.setUnit(null);
        column.setList(true);
        column.setDefaultValue(null);
        column.setDefaultDeadline(false);
        Database.getInstance().getEntityHandler().store(column);
    }

    @Override
    public void installSampleData() throws Exception {
    }

    @Override
    public void clearTransactionalData(String filter) throws Exception {
        // The same filter text is appended to all three DELETE statements, so it may only refer to
        // columns present in CASH_REPORT, CASH_CERTIFICATE and CASH_ITEM alike.
        Database.getInstance().getQueryExecutor().executeUpdate(
                "DELETE FROM CASH_REPORT WHERE " + filter);

        Database.getInstance().getQueryExecutor().executeUpdate(
                "DELETE FROM CASH_CERTIFICATE WHERE " + filter);

        Database.getInstance().getQueryExecutor().executeUpdate(
                "DELETE FROM CASH_ITEM WHERE " + filter);
    }

}
