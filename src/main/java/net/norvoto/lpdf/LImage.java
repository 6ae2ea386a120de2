/*
 * Sizes and draws an image with its aspect ratio kept. The layout methods work out the missing
 * side from the image's pixel size. drawContent scales the image to fit its box and places it by
 * the element's direction.
 */
package net.norvoto.lpdf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Picture scaled to the sizing with its aspect ratio kept. With only a fixed height the width
 * follows from the ratio, and the other way round.
 */
public class LImage extends LAbstract {

    private final Image image;

    public LImage(Image image) {
        this.image = image;
    }

    /**
     * Image.getWidth returns -1 while the size is unknown, and clamping to 1 keeps the ratio
     * divisions from dividing by zero.
     */
    private int imageWidth() {
        return Math.max(1, image.getWidth(null));
    }

    private int imageHeight() {
        return Math.max(1, image.getHeight(null));
    }

    @Override
    public int getLayoutWidth(Graphics2D g, int available) {
        if (sizing.getWidthType() == LSizing.AUTO && sizing.getHeightType() == LSizing.POINTS) {
            // A height of 50 points on a 200×100 image gives a width of 100 plus the insets,
            // capped at the available width.
            return Math.min(available, sizing.getHeight() * imageWidth() / imageHeight() + getInsets().left + getInsets().right);
        }
        return super.getLayoutWidth(g, available);
    }

    @Override
    protected Dimension getContentSize(Graphics2D g, int width) {
        int w = Math.min(width, imageWidth());
        if (sizing.getHeightType() == LSizing.POINTS) {
            int h = sizing.getHeight();
            return new Dimension(Math.min(width, h * imageWidth() / imageHeight()), h);
        }
        if (sizing.getWidthType() != LSizing.AUTO && sizing.getWidthType() != LSizing.CONTENT) {
            w = width;
        }
        return new Dimension(w, w * imageHeight() / imageWidth());
    }

    @Override
    protected void drawContent(Graphics2D g, Rectangle r) {
        // The smaller factor makes both sides fit. A 200×100 image in a 100×100 box gets scale 0.5
        // and is drawn 100×50, placed vertically by alignY.
        double scale = Math.min((double) r.width / imageWidth(), (double) r.height / imageHeight());
        int w = (int) (imageWidth() * scale);
        int h = (int) (imageHeight() * scale);
        g.drawImage(image, r.x + alignX(direction, r.width, w), r.y + alignY(direction, r.height, h), w, h, null);
    }
}
