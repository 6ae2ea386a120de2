package net.norvoto.ws.numberrange.surface.user;

import net.norvoto.ws.numberrange.NumberRangeBundle;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

/**
 * Shows the electronic flag of a range as its type name; an empty cell for no value.
 */
public class NumberRangeTypeTableCellRenderer extends IntegratedTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        if (value instanceof Boolean) {
            super.setValue(NumberRangeBundle.getString((Boolean) value ? "ELECTRONIC" : "PAPER"));
        } else {
            super.setValue("");
        }
    }
}
