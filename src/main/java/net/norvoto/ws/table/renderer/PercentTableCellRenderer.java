/*
 * Formats numbers as percentages in the default locale's style with at most two fraction digits,
 * so 0.33333 shows about 33.33%; any other value shows its toString and null an empty cell.
 */
package net.norvoto.ws.table.renderer;

import java.text.NumberFormat;

/**
 * Fractions as percentages, for example 0.125 as 12.5%.
 */
public class PercentTableCellRenderer extends IntegratedTableCellRenderer {

    private final NumberFormat format = NumberFormat.getPercentInstance();

    public PercentTableCellRenderer(int alignment) {
        super(alignment);
        format.setMaximumFractionDigits(2);
    }

    @Override
    protected void setValue(Object value) {
        setIcon(null);
        setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
    }
}
