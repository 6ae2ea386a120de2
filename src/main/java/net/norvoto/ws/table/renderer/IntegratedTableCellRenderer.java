/*
 * Base text renderer of the tables. The superclass call fills the text through setValue, and then
 * the background, foreground and border are replaced with the ones TableCellRendererPreparator
 * works out for the row, the selection and the focus. Subclasses change only setValue.
 */
package net.norvoto.ws.table.renderer;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import net.norvoto.ws.format.Format;
import net.norvoto.ws.general.TableCellRendererPreparator;
import net.norvoto.ws.table.TableCellFormat;

/**
 * Text cell with the row colours of the application; dates are shown in the date format.
 */
public class IntegratedTableCellRenderer extends DefaultTableCellRenderer implements TableCellFormat {

    private final TableCellRendererPreparator preparator = new TableCellRendererPreparator();

    public IntegratedTableCellRenderer() {
        this(SwingConstants.LEFT);
    }

    /**
     * @param alignment horizontal alignment, one of the SwingConstants values
     */
    public IntegratedTableCellRenderer(int alignment) {
        setHorizontalAlignment(alignment);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Runs first so that the colours and border it sets are then overwritten by the
        // preparator's.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Without a table, the default colours of DefaultTableCellRenderer stay in place.
        if (table != null) {
            preparator.prepare(table, isSelected, hasFocus, row, column);
            setBackground(preparator.getBackground());
            setForeground(preparator.getForeground());
            setBorder(preparator.getBorder());
        }
        return this;
    }

    @Override
    protected void setValue(Object value) {
        // The component is reused for every cell, so an icon left by an earlier cell is cleared.
        setIcon(null);
        if (value instanceof Date) {
            setText(Format.getDateFormat().format((Date) value));
        } else {
            super.setValue(value);
        }
    }

    @Override
    public int getAlignment() {
        // Exposes the alignment set in the constructor.
        return getHorizontalAlignment();
    }
}
