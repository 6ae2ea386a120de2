package net.norvoto.ws.datatable;

import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.database.importer.ImporterFieldType;
import net.norvoto.ws.table.deadline.DeadlineField;
import net.norvoto.ws.table.deadline.DeadlineType;

/**
 * Data table utility class.
 * 
 */
public class DataTableUtils {
    
    /**
     * Private constructor because utility classes should not have public constructor.
     */
    private DataTableUtils() {
    }
    
    /**
     * Converts value column data to field data type used in data importer.
     * @param type Data type to convert.
     * @return Data type or null (not supported).
     */
    public static ImporterFieldType getImportDataType(DataColumnType type) {
        // The importer has no currency type, so currency values are imported as reals and barcodes
        // as text. Every other type, such as email or GPS, returns null and is not importable.
        if (type == DataColumnType.BOOLEAN_TYPE) {
            return ImporterFieldType.BOOLEAN_TYPE;
        } else if (type == DataColumnType.INTEGER_TYPE) {
            return ImporterFieldType.INTEGER_TYPE;
        } else if (type == DataColumnType.REAL_TYPE) {
            return ImporterFieldType.REAL_TYPE;
        } else if (type == DataColumnType.CURRENCY_TYPE) {
            return ImporterFieldType.REAL_TYPE;
        } else if (type == DataColumnType.TEXT_TYPE || type == DataColumnType.BARCODE_TYPE) {
            return ImporterFieldType.TEXT_TYPE;
        } else if (type == DataColumnType.DATE_TYPE) {
            return ImporterFieldType.DATE_TYPE;
        } else {
            return null;
        }
    }

    /**
     * Creates list of deadline fields for a data table set.
     * @param tableSet The data table set.
     * @return List of deadline fields.
     */
    public static List<DeadlineField> createDeadlineFields(DataTableSet tableSet) {
        DataTable tableData = new DataTable(tableSet);
        return createDeadlineFields(tableData);
    }
    
    /**
     * Creates list of deadline fields for the table of a deadline type.
     * @param deadlineType The deadline type.
     * @return List of deadline fields.
     */
    public static List<DeadlineField> createDeadlineFields(DeadlineType deadlineType) {
        DataTable tableData = new DataTable(deadlineType.table);
        return createDeadlineFields(tableData);
    }

    /**
     * Creates deadline fields from the date columns of the data table. The first
     * table column of a date column is used as 'dateField' and the second one
     * forms the 'condition'.
     * @return The deadline fields.
     */
    private static List<DeadlineField> createDeadlineFields(DataTable tableData) {
        // Only date columns produce deadline fields. Each date column must have at least two table
        // column names, or the index [1] below throws ArrayIndexOutOfBoundsException.
        List<DeadlineField> fields = new ArrayList<>();
        for (DataColumn column : tableData.getColumns()) {
            if (column.type == DataColumnType.DATE_TYPE) {
                DeadlineField field = new DeadlineField();
                field.name = column.columnName;
                field.dateField = column.getTableColumnNames()[0];
                // A deadline applies only to rows whose second column equals 1; for a second
                // column named "C_R" the condition is "C_R=1".
                field.condition = column.getTableColumnNames()[1] + "=1";
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Copies all columns of the list.
     * @param columns The columns to copy.
     * @return Copied columns or null if the list is null.
     */
    public static List<DataColumn> copyColumns(List<DataColumn> columns) {
        // A null list gives null, and an empty list gives a new empty list.
        if (columns == null) {
            return null;
        }
        // Each element goes through copyColumn, so the returned list holds new DataColumn
        // instances in the same order.
        List<DataColumn> newColumns = new ArrayList<>(columns.size());
        for (DataColumn c : columns) {
            newColumns.add(copyColumn(c));
        }
        return newColumns;
    }

    /**
     * Copies all values and properties of column.
     * @param column The column to copy.
     * @return Copied column.
     */
    public static DataColumn copyColumn(DataColumn column) {
        // The copy is a new instance filled through set, so changing its own fields leaves the
        // source column unchanged.
        DataColumn newColumn = new DataColumn();
        newColumn.set(column);
        return newColumn;
    }
    
}
