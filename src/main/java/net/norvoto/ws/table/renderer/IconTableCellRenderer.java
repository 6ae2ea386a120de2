package net.norvoto.ws.table.renderer;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * The same icon in every row, for example a delete mark.
 */
public class IconTableCellRenderer extends IntegratedTableCellRenderer {

    private final Icon icon;

    public IconTableCellRenderer(Icon icon) {
        super(SwingConstants.CENTER);
        this.icon = icon;
    }

    @Override
    protected void setValue(Object value) {
        setText("");
        setIcon(icon);
    }
}
