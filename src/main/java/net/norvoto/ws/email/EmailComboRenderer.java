package net.norvoto.ws.email;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows e-mail templates and labels, such as the action at the top of the list, in a combo box.
 */
public class EmailComboRenderer extends EmailTemplateComboRenderer {

    public EmailComboRenderer(int iconSize) {
        super(iconSize);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof JLabel) {
            setText(((JLabel) value).getText());
            setIcon(((JLabel) value).getIcon());
        }
        return this;
    }
}
