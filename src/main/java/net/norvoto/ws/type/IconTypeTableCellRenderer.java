/*
 * Table renderer that shows an IconType cell with its unsized icon and its name.
 */
package net.norvoto.ws.type;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an {@link IconType} cell with its icon and name.
 */
public class IconTypeTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass sets the cell text from toString, which is the type's name, along with
        // the selection and focus look.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The icon is cleared for other values because a single component paints every cell.
        setIcon(value instanceof IconType ? ((IconType) value).getIcon() : null);
        return this;
    }
}
