package net.norvoto.ws.table.renderer;

import icon.onebit.OnebitIcon;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * An icon for true, one for false and one for no value; by default a check mark for true only.
 */
public class CheckTableCellRenderer extends IntegratedTableCellRenderer {

    private final Icon falseIcon;
    private final Icon trueIcon;
    private final Icon nullIcon;

    public CheckTableCellRenderer() {
        this(null, OnebitIcon.get("onebit_34", 16), null);
    }

    public CheckTableCellRenderer(Icon falseIcon, Icon trueIcon, Icon nullIcon) {
        super(SwingConstants.CENTER);
        this.falseIcon = falseIcon;
        this.trueIcon = trueIcon;
        this.nullIcon = nullIcon;
    }

    @Override
    protected void setValue(Object value) {
        setText("");
        setIcon(value == null ? nullIcon : Boolean.TRUE.equals(value) ? trueIcon : falseIcon);
    }
}
