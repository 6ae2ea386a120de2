/*
 * Adds the user's icon at iconSize to the default list rendering.
 */
package net.norvoto.ws.database.user;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows users in lists and combo boxes with their icon and display name.
 */
public class UserListCellRenderer extends DefaultListCellRenderer {

    private final int iconSize;

    public UserListCellRenderer(int iconSize) {
        this.iconSize = iconSize;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Values that are not users get no icon, so a reused renderer never keeps the previous
        // row's icon; the text comes from toString, which is the display name for users.
        setIcon(value instanceof User ? ((User) value).getIcon(iconSize) : null);
        return this;
    }
}
