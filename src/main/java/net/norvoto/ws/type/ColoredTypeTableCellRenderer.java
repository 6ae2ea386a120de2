package net.norvoto.ws.type;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.norvoto.swings.ColoredBarIcon;

/**
 * Shows a {@link ColoredType} cell with a bar of its color and its name.
 */
public class ColoredTypeTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setIcon(value instanceof ColoredType ? new ColoredBarIcon(8, table.getRowHeight() - 4, ((ColoredType) value).getColor()) : null);
        return this;
    }
}
