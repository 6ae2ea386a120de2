/*
 * Declares the CASH_TITLE columns, one addField call each, with a database-generated identity key.
 */
package net.norvoto.ws3.cashregister.database;

import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws3.cashregister.CashRegisterBundle;

/**
 * Schema of the CASH_TITLE table.
 */
public class CashTitleTable extends Table {

    public static final String NAME = "CASH_TITLE";

    public CashTitleTable() {
        super(NAME, null, CashRegisterBundle.getString(NAME));
    }

    @Override
    public void initialize() {
        addField(new Field("CASH_TITLE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
        // These NOT NULL columns match CashTitleLogic.contentCheck, which rejects a title without
        // a type or description before storing it.
        addField(new Field("TITLE_TYPE", "INTEGER", "NOT NULL"));
        addField(new Field("DESCRIPTION", "VARCHAR(128)", "NOT NULL"));
        // Nullable, because the default titles from CashTitleFactory carry no value.
        addField(new Field("VALUE", "DECIMAL(12,2)"));
    }
}
