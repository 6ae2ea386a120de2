/*
 * Formats Date values with the DateFormat given at construction, centred unless another alignment
 * is passed; any other value shows its toString and null an empty cell. The icon is cleared
 * because the renderer component is reused for every cell.
 */
package net.norvoto.ws.table.renderer;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.SwingConstants;

/**
 * Dates in the given format.
 */
public class DateTableCellRenderer extends IntegratedTableCellRenderer {

    private final DateFormat format;

    public DateTableCellRenderer(DateFormat format) {
        this(format, SwingConstants.CENTER);
    }

    public DateTableCellRenderer(DateFormat format, int alignment) {
        super(alignment);
        this.format = format;
    }

    @Override
    protected void setValue(Object value) {
        setIcon(null);
        setText(value instanceof Date ? format.format((Date) value) : value == null ? "" : value.toString());
    }
}
