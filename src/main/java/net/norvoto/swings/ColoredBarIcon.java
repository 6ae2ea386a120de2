package net.norvoto.swings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A horizontal bar of a color, a third of the icon high, across the middle of the icon; marks an
 * item with the color of its type.
 */
public class ColoredBarIcon implements Icon {

    private final int width;
    private final int height;
    private final Color color;

    public ColoredBarIcon(int width, int height, Color color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int barHeight = Math.max(2, height / 3);
        int barY = y + (height - barHeight) / 2;
        g.setColor(color);
        g.fillRect(x + 2, barY, width - 4, barHeight);
        g.setColor(color.darker());
        g.drawRect(x + 2, barY, width - 5, barHeight - 1);
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
