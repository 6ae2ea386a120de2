/*
 * Declares the two item tables for the schema handling of AbstractDataStructure. build adds
 * MASTER_ITEM and ITEM, each table adds its own columns when initialized, and both end with the
 * same fourteen catalogue columns from addCommonFields. The column names and types here must agree
 * with the column lists that ItemLogic reads and writes.
 */
package net.norvoto.ws.item.structure;

import java.math.BigDecimal;

import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.invoice.InvoiceBundle;

/**
 * The item catalogue (MASTER_ITEM) and the item movements (ITEM).
 */
public final class ItemDataStructure extends AbstractDataStructure {

    private static final BigDecimal VERSION = new BigDecimal("1.0");

    @Override
    public String getKey() {
        return "item";
    }

    @Override
    public BigDecimal getVersion() {
        return VERSION;
    }

    @Override
    public void build() {
        addTable(new Table(MasterItem.TABLE_NAME, null, InvoiceBundle.getString("ITEM_MASTER_ITEMS")) {
            @Override
            public void initialize() {
                // The identity key is generated by the database. ItemLogic never binds it and
                // takes it back as the generated key of an insert.
                addField(new Field("MASTER_ITEM_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                addCommonFields(this);
            }
        });

        addTable(new Table(Item.TABLE_NAME, null, InvoiceBundle.getString("ITEM_ITEMS")) {
            @Override
            public void initialize() {
                addField(new Field("ITEM_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                addField(new Field("MASTER_ITEM_ID", "INTEGER"));
                addField(new Field("INVOICE_ID", "INTEGER"));
                addField(new Field("CUSTOMER_ID", "INTEGER"));
                addField(new Field("CONNECTION_KEY", "VARCHAR(64)"));
                addField(new Field("CONNECTION_ID", "INTEGER"));
                // Default 1 is the ordinal of ItemDirection.OUTWARD, and STATE's default 0 is
                // ItemState.PENDING. These are the same defaults that Item sets in Java.
                addField(new Field("DIRECTION", "SMALLINT", "NOT NULL DEFAULT 1"));
                addField(new Field("STATE", "SMALLINT", "NOT NULL DEFAULT 0"));
                addField(new Field("FACTORY_NUMBER", "VARCHAR(32)"));
                addField(new Field("ERASING_CODE", "VARCHAR(32)"));
                addField(new Field("DESCRIPTION", "VARCHAR(1024)"));
                // DECIMAL(13,4) keeps four decimals, the scale createDepositItem rounds net prices
                // to. QUANTITY holds the signed stock change.
                addField(new Field("QUANTITY", "DECIMAL(13,4)"));
                addField(new Field("PRICE", "DECIMAL(13,4)"));
                // DECIMAL(5,4) holds rates as fractions up to 9.9999. Because the column is NOT
                // NULL, ItemLogic writes zero for a missing discount.
                addField(new Field("DISCOUNT_RATE", "DECIMAL(5,4)", "NOT NULL DEFAULT 0"));
                addCommonFields(this);
            }
        });
    }

    /**
     * The catalogue data an item movement copies from its master item.
     */
    private static void addCommonFields(Table table) {
        // Default 0 is the ordinal of ItemType.PRODUCT.
        table.add(new Field("TYPE", "SMALLINT", "NOT NULL DEFAULT 0"));
        table.add(new Field("NAME", "VARCHAR(128)"));
        table.add(new Field("CODE", "VARCHAR(32)"));
        table.add(new Field("ITEM_NUMBER", "VARCHAR(32)"));
        table.add(new Field("CLASSIFICATION_NUMBER", "VARCHAR(32)"));
        table.add(new Field("BARCODE", "VARCHAR(32)"));
        table.add(new Field("UNIT", "VARCHAR(32)"));
        // TAX_RATE_TYPE cannot be null, so a row without a tax rate carries type 0 and a null
        // TAX_RATE.
        table.add(new Field("TAX_RATE_TYPE", "INTEGER", "NOT NULL DEFAULT 0"));
        table.add(new Field("TAX_RATE", "DECIMAL(13,4)"));
        table.add(new Field("SELLING_PRICE", "DECIMAL(13,4)"));
        table.add(new Field("SELLING_DISCOUNT_RATE", "DECIMAL(5,4)", "NOT NULL DEFAULT 0"));
        table.add(new Field("COST_PRICE", "DECIMAL(13,4)"));
        table.add(new Field("DEPOSIT", "SMALLINT", "NOT NULL DEFAULT 0"));
        table.add(new Field("INTERMEDIATED", "SMALLINT", "NOT NULL DEFAULT 0"));
    }
}
