package net.norvoto.ws.print;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.norvoto.lpdf.PDFGraphicsRenderingHints;

/**
 * Graphics of a small image, used to measure text and lay out pages without drawing them.
 */
public class ImageGraphics {

    private static final BufferedImage IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

    /**
     * A new graphics with the printout rendering hints; the caller may change and drop it.
     */
    public static Graphics2D getGraphics() {
        Graphics2D g = IMAGE.createGraphics();
        PDFGraphicsRenderingHints.set(g);
        return g;
    }

    private ImageGraphics() {
    }
}
