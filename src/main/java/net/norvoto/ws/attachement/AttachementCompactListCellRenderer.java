package net.norvoto.ws.attachement;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an {@link Attachement} in a list with its small thumbnail, or the icon of its file type,
 * beside its name.
 */
public class AttachementCompactListCellRenderer extends DefaultListCellRenderer {

    /**
     * Size of the icon.
     */
    protected int iconSize = Attachement.SMALL_THUMBNAIL_SIZE;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Attachement) {
            setIcon(((Attachement) value).getThumbnail(iconSize));
        }
        return this;
    }
}
