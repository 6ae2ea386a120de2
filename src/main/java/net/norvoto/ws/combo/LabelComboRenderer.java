package net.norvoto.ws.combo;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Combo box renderer showing every entry as text beside the same icon.
 */
public class LabelComboRenderer extends JLabel implements ListCellRenderer<Object> {

    private final ListCellRendererColors colors = new ListCellRendererColors();

    /**
     * @param gap space between icon and text
     */
    public LabelComboRenderer(Icon icon, int gap) {
        setIcon(icon);
        setIconTextGap(gap);
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        colors.update(list, value, isSelected, cellHasFocus, index);
        setForeground(colors.getForeground());
        setBackground(colors.getBackground());
        setFont(list.getFont());
        setText(value == null ? "" : value.toString());
        return this;
    }
}
