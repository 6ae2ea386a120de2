package net.norvoto.ws.table.saver;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;

/**
 * Saves the rows of a table into a file of one type, with a settings panel and a preview. Its
 * settings are kept in the database settings under "table.saver." and the type, such as
 * "table.saver.pdf".
 */
public abstract class TableSaver {

    /**
     * File types a table can be saved as.
     */
    public enum TableSaverType {
        PDF("pdf"), TXT("txt");

        private final String extension;

        TableSaverType(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    protected final TableSaverType type;
    protected final String key;
    protected IntegratedTable<DatabaseObjectInterface> table;
    protected List<IntegratedColumn> visibleColumns;
    /**
     * Whether a saved column has a sum.
     */
    protected boolean hasSum;
    private boolean selectionUsed;

    protected TableSaver(TableSaverType type) {
        this.type = type;
        this.key = "table.saver." + type.getExtension();
    }

    public TableSaverType getType() {
        return type;
    }

    public abstract Component getSettingsComponent();

    public abstract Component getViewerComponent();

    /**
     * Shows the rows in the preview.
     */
    public abstract void fillViewer();

    /**
     * Writes the file.
     */
    public abstract void write(String path) throws Exception;

    /**
     * Sets the table; all its shown columns are saved until told otherwise.
     */
    @SuppressWarnings("unchecked")
    public void setTable(IntegratedTable table) {
        this.table = table;
        this.visibleColumns = table == null ? null : table.getColumns();
        this.hasSum = hasSum(visibleColumns);
    }

    private static boolean hasSum(List<IntegratedColumn> columns) {
        if (columns != null) {
            for (IntegratedColumn c : columns) {
                if (c.isSumEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setVisibleColumns(List<IntegratedColumn> columns) {
        this.visibleColumns = columns == null ? null : new ArrayList<>(columns);
        this.hasSum = hasSum(columns);
    }

    public boolean isSelectionUsed() {
        return selectionUsed;
    }

    /**
     * Whether only the selected rows are saved.
     */
    public void setSelectionUsed(boolean selectionUsed) {
        this.selectionUsed = selectionUsed;
    }

    /**
     * Text of a cell as the table shows it.
     */
    protected String prepare(IntegratedTable<?> table, IntegratedColumn c, Object o, int row, int column) {
        return table.getCellText(c, o, row);
    }
}
