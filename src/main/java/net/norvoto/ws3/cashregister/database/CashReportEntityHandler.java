/*
 * Maps CASH_REPORT rows to CashReport objects and back, and reports which report was stored last.
 * load reads the times and amounts of one report and turns the BANKNOTES text into banknote data
 * through CashBanknoteEntityHandler. store serializes that data the same way and then inserts or
 * updates, depending on whether the report has an id. getLastReport and isLastReport both treat
 * the row with the highest CASH_REPORT_ID as the last one.
 */
package net.norvoto.ws3.cashregister.database;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Objects;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws3.cashregister.structure.CashReport;

public class CashReportEntityHandler extends EntityLogic<CashReport> {

    /**
     * store binds the ten placeholders in this same order, and the UPDATE adds CASH_REPORT_ID as
     * an eleventh.
     */
    private static final String INSERTION_STATEMENT =
        "INSERT INTO CASH_REPORT (REFERENCE_ID,REFERENCE_NUMBER,STARTING_TIME,CLOSING_TIME,STARTING_VALUE,INCOME,OUTCOME,CLOSING_VALUE,DIFFERENCE,BANKNOTES) VALUES (?,?,?,?,?,?,?,?,?,?)";
    private static final String UPDATE_STATEMENT =
        "UPDATE CASH_REPORT SET REFERENCE_ID=?,REFERENCE_NUMBER=?,STARTING_TIME=?,CLOSING_TIME=?,STARTING_VALUE=?,INCOME=?,OUTCOME=?,CLOSING_VALUE=?,DIFFERENCE=?,BANKNOTES=? WHERE CASH_REPORT_ID=?";

    @Override
    public void load(ResultSet resultSet, CashReport x) throws Exception {
        x.id = (Integer)resultSet.getObject("CASH_REPORT_ID");
        x.referenceId = (Integer)resultSet.getObject("REFERENCE_ID");
        x.referenceNumber = resultSet.getString("REFERENCE_NUMBER");
        x.startingDate = (Date)resultSet.getObject("STARTING_TIME");
        x.closingDate = (Date)resultSet.getObject("CLOSING_TIME");
        x.startingValue = (BigDecimal)resultSet.getObject("STARTING_VALUE");
        x.income = (BigDecimal)resultSet.getObject("INCOME");
        x.outcome = (BigDecimal)resultSet.getObject("OUTCOME");
        x.closingValue = (BigDecimal)resultSet.getObject("CLOSING_VALUE");
        x.difference = (BigDecimal)resultSet.getObject("DIFFERENCE");
        // BANKNOTES holds the serialized banknote data. The same helper that store uses to
        // serialize it turns it back into objects here.
        x.banknotes = CashBanknoteEntityHandler.deserialize(resultSet.getString("BANKNOTES"));
        super.load(resultSet, x);
    }

    @Override
    public boolean store(CashReport x) {
        return Database.getInstance().updateWithRetry("Insert / Update cash report.", () -> {
            try (PreparedStatement statement = Database.getInstance().prepareStatement(x.id == null ? INSERTION_STATEMENT : UPDATE_STATEMENT, x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
                // The extension binds parameters in call order without indexes, so its calls must
                // follow the placeholders of the chosen statement.
                PreparedStatementExtension extension = new PreparedStatementExtension(statement);

                extension.setInt(x.referenceId);
                extension.setString(x.referenceNumber, true);
                extension.setDate(x.startingDate);
                extension.setDate(x.closingDate);
                extension.setBigDecimal(x.startingValue);
                extension.setBigDecimal(x.income);
                extension.setBigDecimal(x.outcome);
                extension.setBigDecimal(x.closingValue);
                extension.setBigDecimal(x.difference);
                // The serialized banknote text is length-limited to 256 through maximizeString
                // before binding.
                extension.setString(StringUtils.maximizeString(CashBanknoteEntityHandler.serialize(x.banknotes), 256, true), true);

                // Only an UPDATE has the trailing id placeholder for its WHERE clause.
                if (x.id != null) {
                    extension.setInt(x.id);
                }

                statement.executeUpdate();

                // For an insert, the key generated by the database becomes the report's id. If no
                // key comes back, the id stays null and loadSystemData is skipped.
                if (x.id == null) {
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        if (keys != null && keys.next()) {
                            x.id = keys.getInt(1);
                        }
                    }
                }

                if (x.id != null) {
                    loadSystemData(x);
                }

            }

            return true;
        });
    }

    /**
     * Return last cash report.
     *
     * @return
     *      last report, or null if there is none
     */
    public static CashReport getLastReport() {
        return Database.getInstance().queryWithRetry("Get last report.", () -> {
            try (Statement statement = Database.getInstance().createStatement()) {
                // Sorting by id in descending order and fetching one row picks the newest report
                // by id. With an empty table the method returns null.
                try (ResultSet resultSet = statement.executeQuery("SELECT * FROM CASH_REPORT ORDER BY CASH_REPORT_ID DESC FETCH FIRST ROW ONLY")) {
                    if (resultSet.next()) {
                        CashReport item = new CashReport();
                        // Loading goes through the shared entity handler rather than calling load
                        // on this class directly.
                        Database.getInstance().getEntityHandler().load(resultSet, item);
                        return item;
                    }
                }
            }
            return null;
        });
    }

    /**
     * Check if cash report is the last stored report.
     *
     * @param report
     *      selected cash report
     * @return
     *      true if report is last item
     */
    public static boolean isLastReport(CashReport report) {
        Boolean status = Database.getInstance().queryWithRetry("Is last report.", () -> {
            try (Statement statement = Database.getInstance().createStatement()) {
                // Only the highest CASH_REPORT_ID is read. For example, if it is 7, a report with
                // id 7 gives true, while one with id 6 or a null id gives false.
                ResultSet results = statement.executeQuery("SELECT CASH_REPORT_ID FROM CASH_REPORT ORDER BY CASH_REPORT_ID DESC FETCH FIRST ROW ONLY");
                if (results.next()) {
                    return Objects.equals(results.getInt(1), report.id);
                }
            }

            // An empty table yields null here, which the caller turns into false.
            return null;
        });

        return status != null ? status : false;
    }

}
