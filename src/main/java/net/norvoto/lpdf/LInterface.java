package net.norvoto.lpdf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.List;

import javax.swing.border.Border;

/**
 * An element of a printout layout. Sizes and positions are in points of the page. Setters return
 * the element itself so calls can be chained.
 */
public interface LInterface {

    LInterface setSizing(LSizing sizing);

    LSizing getSizing();

    /**
     * Sets where the content sits inside the element, one of the {@link LDirection} values.
     */
    LInterface setDirection(int direction);

    int getDirection();

    /**
     * Space between the border and the content.
     */
    LInterface setMargin(Insets margin);

    LInterface setBorder(Border border);

    /**
     * Puts the given border around the current one.
     */
    LInterface addBorderOutside(Border border);

    /**
     * Size the element wants when it may be at most the given width wide.
     */
    Dimension getPreferredSize(Graphics2D g, int width);

    /**
     * Width the element takes in a container offering the given width, or -1 when the container
     * decides.
     */
    int getLayoutWidth(Graphics2D g, int available);

    /**
     * Draws the element, border included, into the given box.
     */
    void draw(Graphics2D g, int x, int y, int width, int height);

    /**
     * Splits the element so that the first part is at most the given height high, for page
     * breaks. Returns the two parts, or null when the element cannot be split there.
     */
    List<LInterface> split(Graphics2D g, int width, int height);
}
