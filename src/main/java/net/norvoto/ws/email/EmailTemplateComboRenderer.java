/*
 * Renders combo list cells with the default label look and puts the template icon, at the size
 * given at construction, on template values; any other value keeps the default rendering.
 */
package net.norvoto.ws.email;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows e-mail templates in a combo box by their subject, with the template icon.
 */
public class EmailTemplateComboRenderer extends DefaultListCellRenderer {

    protected final int iconSize;

    public EmailTemplateComboRenderer(int iconSize) {
        this.iconSize = iconSize;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets the text and colours first; only the icon is then replaced.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof EmailTemplate) {
            setIcon(Email.getTemplateIcon(iconSize));
        }
        return this;
    }
}
