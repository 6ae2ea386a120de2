/*
 * Shows a Boolean as a localised yes or no, centred; any other value shows its toString and null
 * shows an empty cell, and the icon is cleared for every value.
 */
package net.norvoto.ws.table.renderer;

import javax.swing.SwingConstants;

import net.norvoto.ws.table.TableBundle;

/**
 * Yes or no in words; an empty cell for no value.
 */
public class BooleanTableCellRenderer extends IntegratedTableCellRenderer {

    public BooleanTableCellRenderer() {
        super(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        setIcon(null);
        if (value instanceof Boolean) {
            setText(TableBundle.getString((Boolean) value ? "TABLE_BOOLEAN_YES" : "TABLE_BOOLEAN_NO"));
        } else {
            setText(value == null ? "" : value.toString());
        }
    }
}
