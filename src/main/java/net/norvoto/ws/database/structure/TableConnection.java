package net.norvoto.ws.database.structure;

/**
 * A table column that may refer to a value, as checked by {@link FieldChecker}.
 */
public record TableConnection(String tableName, String columnName) {

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }
}
