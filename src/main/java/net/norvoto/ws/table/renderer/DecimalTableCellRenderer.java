/*
 * Formats any Number with the DecimalFormat given at construction, right-aligned unless another
 * alignment is passed; any other value shows its toString and null an empty cell, and the icon is
 * always cleared.
 */
package net.norvoto.ws.table.renderer;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;

/**
 * Numbers in the given format.
 */
public class DecimalTableCellRenderer extends IntegratedTableCellRenderer {

    private final DecimalFormat format;

    public DecimalTableCellRenderer(DecimalFormat format) {
        this(format, SwingConstants.RIGHT);
    }

    public DecimalTableCellRenderer(DecimalFormat format, int alignment) {
        super(alignment);
        this.format = format;
    }

    @Override
    protected void setValue(Object value) {
        setIcon(null);
        setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
    }
}
