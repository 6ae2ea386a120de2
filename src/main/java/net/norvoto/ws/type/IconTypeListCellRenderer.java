/*
 * List renderer that shows an IconType entry with its icon and its name.
 */
package net.norvoto.ws.type;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an {@link IconType} list entry with its icon and name.
 */
public class IconTypeListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets the text from toString, which is the name for an IconType, and sets
        // the selection colors.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The renderer is reused for every entry, so the icon must be cleared for values that are
        // not an IconType.
        setIcon(value instanceof IconType ? ((IconType) value).getIcon() : null);
        return this;
    }
}
