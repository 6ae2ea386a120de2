package net.norvoto.ws.table;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.norvoto.ws.general.TableCellRendererPreparator;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

/**
 * Renders cells whose value is a ready component, such as a label with an icon, in the colours
 * of the row. Other values are rendered as text.
 */
public class FormattedComponentCellRenderer implements TableCellRenderer {

    private final TableCellRendererPreparator preparator = new TableCellRendererPreparator();
    private final IntegratedTableCellRenderer textRenderer = new IntegratedTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (!(value instanceof JComponent)) {
            return textRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        JComponent c = (JComponent) value;
        preparator.prepare(table, isSelected, hasFocus, row, column);
        c.setOpaque(true);
        c.setBackground(preparator.getBackground());
        c.setForeground(preparator.getForeground());
        c.setBorder(preparator.getBorder());
        c.setFont(table.getFont());
        return c;
    }
}
