/*
 * Watermark text field that draws an optional icon in the left margin of its border.
 */
package net.norvoto.ws.swings;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;

/**
 * Hint field with an icon on its left, for example a search or code field.
 */
public class SearchTextField extends TextFieldWithWatermark {

    private static final int GAP = 5;
    private Icon icon;

    public void setIcon(Icon icon) {
        this.icon = icon;
        // The left inset grows by the icon width plus two gaps, e.g. a 16-pixel icon adds 26
        // pixels, so the text starts after the icon.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(0, icon == null ? GAP : icon.getIconWidth() + 2 * GAP, 0, GAP)));
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (icon != null) {
            Insets in = getInsets();
            // Subtracting the icon width and one gap from the left inset puts the icon one gap
            // after the etched border, centred vertically.
            icon.paintIcon(this, g, in.left - icon.getIconWidth() - GAP, (getHeight() - icon.getIconHeight()) / 2);
        }
    }
}
