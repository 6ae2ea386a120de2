/*
 * Declares the column layout of the CASH_CERTIFICATE table for the shared database structure code.
 * Each certificate row records its type and state, optional links to another certificate, to a
 * report and to a connection, a timestamp with an amount and a balance, and customer and cashier
 * details.
 */
package net.norvoto.ws3.cashregister.database;

import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

public class CashCertificateTable extends Table {

    public static final String NAME = "CASH_CERTIFICATE";

    public CashCertificateTable() {
        // The table's display label is looked up in the bundle, using the table name as the key.
        super(NAME, null, CashRegisterBundle.getString(NAME));
    }

    @Override
    public void initialize() {
        addField(new Field("CASH_CERTIFICATE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
        addField(new Field("TYPE", "INTEGER NOT NULL"));
        addField(new Field("STATE", "SMALLINT", "NOT NULL DEFAULT 0"));

        // reference to another certificate
        addField(new Field("REFERENCE_ID", "INTEGER"));
        addField(new Field("REFERENCE_NUMBER", "VARCHAR(32)"));

        // reference to report
        addField(new Field("REPORT_ID", "INTEGER"));
        addField(new Field("REPORT_NUMBER", "VARCHAR(32)"));

        // reference to connection
        addField(new Field("CONNECTION_ID", "INTEGER"));
        addField(new Field("CONNECTION_KEY", "VARCHAR(64)"));

        // date, value and balance
        addField(new Field("DATE", "TIMESTAMP NOT NULL"));
        // DECIMAL(12,2) holds up to ten integer digits and two decimals, so the largest value is
        // 9999999999.99.
        addField(new Field("AMOUNT", "DECIMAL(12,2)", "NOT NULL"));
        addField(new Field("BALANCE", "DECIMAL(12,2)", "NOT NULL"));

        // header
        addField(new Field("CUSTOMER_ID", "INTEGER NOT NULL"));
        addField(new Field("CUSTOMER_NAME", "VARCHAR(96) NOT NULL"));
        addField(new Field("CASHIER_ID", "INTEGER"));
        addField(new Field("CASHIER_NAME", "VARCHAR(96)"));
        addField(new Field("NOTES", "VARCHAR(256)"));
    }

}
