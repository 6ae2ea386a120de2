package net.norvoto.swings;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An empty square icon of a given size: holds the place of an icon so texts beside icons of that
 * size stay aligned where no icon is shown.
 */
public class WrapperIcon implements Icon {

    private final int size;

    public WrapperIcon(int size) {
        this.size = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
