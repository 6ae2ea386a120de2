/*
 * Declares the CASH_REPORT columns, one addField call each, with a database-generated identity
 * key.
 */
package net.norvoto.ws3.cashregister.database;

import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * Schema of the CASH_REPORT table. BANKNOTES holds the counted banknotes as written by
 * CashBanknoteEntityHandler.
 */
public class CashReportTable extends Table {

    public static final String NAME = "CASH_REPORT";

    public CashReportTable() {
        super(NAME, null, CashRegisterBundle.getString(NAME));
    }

    @Override
    public void initialize() {
        addField(new Field("CASH_REPORT_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
        addField(new Field("REFERENCE_ID", "INTEGER"));
        addField(new Field("REFERENCE_NUMBER", "VARCHAR(32)"));
        // Both times are NOT NULL, so a report row cannot be stored without its closing time.
        addField(new Field("STARTING_TIME", "TIMESTAMP", "NOT NULL"));
        addField(new Field("CLOSING_TIME", "TIMESTAMP", "NOT NULL"));
        // The money columns are DECIMAL(12,2), so they hold at most ten digits before the decimal
        // point.
        addField(new Field("STARTING_VALUE", "DECIMAL(12,2)"));
        addField(new Field("INCOME", "DECIMAL(12,2)"));
        addField(new Field("OUTCOME", "DECIMAL(12,2)"));
        addField(new Field("CLOSING_VALUE", "DECIMAL(12,2)"));
        addField(new Field("DIFFERENCE", "DECIMAL(12,2)"));
        // Holds the text from CashBanknoteEntityHandler.serialize, such as "1000:3;500:1", which
        // must fit 256 characters. The column is null when no denomination has pieces.
        addField(new Field("BANKNOTES", "VARCHAR(256)"));
    }
}
