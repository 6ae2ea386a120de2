package net.norvoto.ws.table;

/**
 * Look of the cells of a column that an editor of the cells takes over.
 */
public interface TableCellFormat {

    /**
     * Horizontal alignment, one of the SwingConstants values.
     */
    int getAlignment();
}
