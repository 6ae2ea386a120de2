package net.norvoto.ws.database.structure;

import java.util.Objects;

/**
 * A table column that may refer to a value, as checked by {@link FieldChecker}.
 */
public class TableConnection {

    private final String tableName;
    private final String columnName;

    public TableConnection(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableConnection)) {
            return false;
        }
        TableConnection c = (TableConnection) o;
        return Objects.equals(tableName, c.tableName) && Objects.equals(columnName, c.columnName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, columnName);
    }
}
