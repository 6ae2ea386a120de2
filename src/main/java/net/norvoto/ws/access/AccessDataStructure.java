/*
 * Describes the ACCESS table so it can be registered with the database, as AccessModule does
 * before start. build adds one table whose columns match what AccessEntityHandler reads and
 * writes, with VARCHAR widths taken from the Access length constants. getKey and getVersion
 * identify the structure by the key "access" and VERSION.
 */
package net.norvoto.ws.access;

import java.math.BigDecimal;

import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;

public class AccessDataStructure extends AbstractDataStructure {

    // Raise this version on every modification of the structure.
    public static final BigDecimal VERSION = new BigDecimal("1.11");

    public void build() {
        addTable(new Table(Access.TABLE_NAME, null, AccessBundle.getString("ACCESS")) {
            public void initialize() {
                // The database generates ACCESS_ID itself, so inserts leave it out and read it
                // back as a generated key.
                addField(new Field("ACCESS_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                addField(new Field("INSTANCE_ID", "BIGINT", "NOT NULL"));
                addField(new Field("COMPUTER", "VARCHAR(" + Access.COMPUTER_LENGTH + ")"));
                addField(new Field("IP_ADDRESS", "VARCHAR(" + Access.IP_ADDRESS_LENGTH + ")"));
                addField(new Field("USER_NAME", "VARCHAR(" + Access.USER_LENGTH + ")"));
                addField(new Field("TIME", "TIMESTAMP", "NOT NULL"));
            }
        });
    }

    public String getKey() {
        return "access";
    }

    public BigDecimal getVersion() {
        return VERSION;
    }
}
