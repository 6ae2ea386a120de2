package net.norvoto.swings;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * A border drawn like the border of a button in the current look and feel. The button it copies
 * can be reached with getButton, e.g. to disable it so the border looks disabled.
 */
public class ButtonBorder implements Border {

    private final JButton button = new JButton();

    public JButton getButton() {
        return button;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        button.setSize(width, height);
        button.getBorder().paintBorder(button, g, x, y, width, height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return button.getBorder().getBorderInsets(button);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
