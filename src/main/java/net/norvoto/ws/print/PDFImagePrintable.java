/*
 * Overrides only the page drawing of PDFPrintable: the printout draws each page into an off-screen
 * bitmap, which is then scaled onto the printer graphics, while page counting, copies and events
 * stay in the parent.
 */
package net.norvoto.ws.print;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import net.norvoto.lpdf.PDFGraphicsRenderingHints;

/**
 * Prints the pages as pictures of 200 dots per inch, for printers that handle pictures better
 * than drawings.
 */
public class PDFImagePrintable extends PDFPrintable {

    private static final double SCALE = 200 / 72.0;

    public PDFImagePrintable(PrintInterface printer, int copies, boolean resetEveryCopy) {
        super(printer, copies, resetEveryCopy);
    }

    @Override
    protected void printPage(Graphics2D g, PageFormat pageFormat, int page, int copy) {
        // Page format units are 1/72 inch, so an A4 width of 595.28 becomes 1653 pixels after the
        // cast truncates.
        BufferedImage image = new BufferedImage((int) (pageFormat.getWidth() * SCALE), (int) (pageFormat.getHeight() * SCALE), BufferedImage.TYPE_INT_RGB);
        Graphics2D ig = image.createGraphics();
        ig.setColor(Color.white);
        // A new RGB image starts black, so it is painted white first.
        ig.fillRect(0, 0, image.getWidth(), image.getHeight());
        ig.scale(SCALE, SCALE);
        PDFGraphicsRenderingHints.set(ig);
        ig.setColor(Color.black);
        printer.constructPage(ig, pageFormat, page, copy);
        ig.dispose();
        g.drawImage(image, 0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight(), null);
    }
}
