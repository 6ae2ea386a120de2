/*
 * Describes a category table whose name is passed in at construction, so several category tables
 * share one structure definition. build registers that table with an identity key, a NAME column
 * and a PATH column. getKey and getVersion identify the structure by the lowercased table name and
 * a fixed version.
 */
package net.norvoto.ws.module.category;

import java.math.BigDecimal;

import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.module.ModuleBundle;

/**
 * The table of a category tree, named by the subclass.
 */
public class CategoryDataStructure extends AbstractDataStructure {

    // Raise this version on every modification of the structure.
    public static final BigDecimal VERSION = new BigDecimal("1.00");

    private final String tableName;

    public CategoryDataStructure(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void build() {
        addTable(new Table(tableName, null, ModuleBundle.getString("CATEGORY")) {
            @Override
            public void initialize() {
                // The key column is the table name plus "_ID", e.g. "CUSTOMER_CATEGORY_ID"; the
                // entity handler reads and writes it by the same rule.
                addField(new Field(tableName + "_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                addField(new Field("NAME", "VARCHAR(128)", "NOT NULL"));
                // PATH holds the parent's whole path of joined ancestors, so it is allowed to be
                // much longer than NAME.
                addField(new Field("PATH", "VARCHAR(2048)", "NOT NULL"));
            }
        });
    }

    @Override
    public String getKey() {
        // For example, "CUSTOMER_CATEGORY" gives the key "customer_category".
        return tableName.toLowerCase();
    }

    @Override
    public BigDecimal getVersion() {
        return VERSION;
    }
}
