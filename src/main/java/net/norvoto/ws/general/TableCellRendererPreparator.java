package net.norvoto.ws.general;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Works out the colours and border a table cell renderer uses for a cell: the selection colours
 * for selected rows, the alternate row colour of the look and feel for every second row, and the
 * focus border for the focused cell.
 */
public class TableCellRendererPreparator {

    private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    private Color background;
    private Color foreground;
    private Border border = NO_FOCUS_BORDER;

    public void prepare(JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            background = table.getSelectionBackground();
            foreground = table.getSelectionForeground();
        } else {
            Color alternate = UIManager.getColor("Table.alternateRowColor");
            background = alternate != null && row % 2 == 1 ? alternate : table.getBackground();
            foreground = table.getForeground();
        }
        Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
        border = hasFocus && focusBorder != null ? focusBorder : NO_FOCUS_BORDER;
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    public Border getBorder() {
        return border;
    }
}
