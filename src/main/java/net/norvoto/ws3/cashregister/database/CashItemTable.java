/*
 * Declares the columns of the CASH_ITEM table, one addField call per column, with an identity key
 * generated by the database.
 */
package net.norvoto.ws3.cashregister.database;

import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * Schema of the CASH_ITEM table. MASTER_ITEM_ID holds the id of the item's title.
 */
public class CashItemTable extends Table {

    public static final String NAME = "CASH_ITEM";

    public CashItemTable() {
        super(NAME, null, CashRegisterBundle.getString(NAME));
    }

    @Override
    public void initialize() {
        addField(new Field("CASH_ITEM_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
        // Nullable, so a row need not name a certificate, matching the unstored copies from
        // CashItemLogic.clone that have none.
        addField(new Field("CERTIFICATE_ID", "INTEGER"));
        addField(new Field("MASTER_ITEM_ID", "INTEGER"));
        addField(new Field("TITLE_TYPE", "INTEGER"));
        addField(new Field("DOCUMENT_NUMBER", "VARCHAR(64)"));
        addField(new Field("DESCRIPTION", "VARCHAR(128)"));
        // VALUE is the only required column besides the key. It may be negative for take-out
        // items, since CashMapper takes its absolute value for titles.
        addField(new Field("VALUE", "DECIMAL(12,2)", "NOT NULL"));
    }
}
