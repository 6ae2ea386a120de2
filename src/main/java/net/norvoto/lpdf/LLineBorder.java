package net.norvoto.lpdf;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * Solid border with its own thickness on each side, drawn around printout elements.
 */
public class LLineBorder extends MatteBorder {

    /**
     * Black border of the same thickness on all sides.
     */
    public LLineBorder(int thickness) {
        this(thickness, thickness, thickness, thickness);
    }

    /**
     * Black border of the given thickness on each side.
     */
    public LLineBorder(int top, int left, int bottom, int right) {
        this(top, left, bottom, right, Color.black);
    }

    public LLineBorder(int top, int left, int bottom, int right, Color color) {
        super(top, left, bottom, right, color);
    }
}
