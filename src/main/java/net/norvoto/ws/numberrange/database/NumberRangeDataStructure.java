/*
 * Lays out one table: an identity key, three flag columns stored as SMALLINT, an optional category
 * and prefix, the digit count and the last number issued. build() adds that table, and getKey and
 * getVersion identify this structure to the database layer.
 */
package net.norvoto.ws.numberrange.database;

import java.math.BigDecimal;

import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.numberrange.NumberRangeBundle;

/**
 * Schema of the NUMBER_RANGE table read and written by NumberRangeEntityHandler.
 */
public final class NumberRangeDataStructure extends AbstractDataStructure {

    public static final BigDecimal VERSION = new BigDecimal("1.0");

    @Override
    public void build() {
        addTable(new Table("NUMBER_RANGE", null, NumberRangeBundle.getString("NUMBER_RANGES")) {

            @Override
            public void initialize() {
                // The database generates the id. GENERATED ALWAYS rejects an explicit value on
                // insert.
                addField(new Field("NUMBER_RANGE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                // ELECTRONIC, SAMPLE and CLOSED are SMALLINT flags that default to 0 when a row is
                // inserted without them.
                addField(new Field("ELECTRONIC", "SMALLINT", "NOT NULL DEFAULT 0"));
                addField(new Field("CATEGORY", "VARCHAR(32)"));
                addField(new Field("SAMPLE", "SMALLINT", "NOT NULL DEFAULT 0"));
                addField(new Field("CLOSED", "SMALLINT", "NOT NULL DEFAULT 0"));
                addField(new Field("PREFIX", "VARCHAR(32)"));
                // The default of 4 digits pads a counter of 12 to 0012. LATEST starts at 0 for an
                // unused range.
                addField(new Field("DIGITS", "INTEGER", "NOT NULL DEFAULT 4"));
                addField(new Field("LATEST", "INTEGER", "NOT NULL DEFAULT 0"));
            }
        });
    }

    @Override
    public String getKey() {
        return "numberRange";
    }

    @Override
    public BigDecimal getVersion() {
        return VERSION;
    }
}
