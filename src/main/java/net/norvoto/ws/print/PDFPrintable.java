package net.norvoto.ws.print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import net.norvoto.lpdf.PDFGraphicsRenderingHints;
import net.norvoto.swings.ActionListenerSet;

/**
 * Prints the pages of a printout in the given number of copies. The pages of the book are
 * numbered through all copies: with 3 pages, page 4 is the second page of the second copy. An
 * action "page" is fired for each page printed.
 */
public class PDFPrintable implements Printable {

    protected final PrintInterface printer;
    private final int copies;
    private final boolean resetEveryCopy;
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);

    /**
     * @param resetEveryCopy whether the printout is laid out again before every copy
     */
    public PDFPrintable(PrintInterface printer, int copies, boolean resetEveryCopy) {
        this.printer = printer;
        this.copies = copies;
        this.resetEveryCopy = resetEveryCopy;
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        int count = printer.getPageCount(ImageGraphics.getGraphics(), pageFormat);
        if (count == 0 || pageIndex >= count * copies) {
            return NO_SUCH_PAGE;
        }
        int copy = pageIndex / count;
        int page = pageIndex % count;
        if (resetEveryCopy && page == 0 && copy > 0) {
            printer.resetPage(pageFormat);
        }
        printPage((Graphics2D) graphics, pageFormat, page, copy);
        actionListenerSet.fireActionPerformed("page");
        return PAGE_EXISTS;
    }

    /**
     * Draws one page on the printer graphics.
     */
    protected void printPage(Graphics2D g, PageFormat pageFormat, int page, int copy) {
        PDFGraphicsRenderingHints.set(g);
        g.setColor(Color.black);
        printer.constructPage(g, pageFormat, page, copy);
    }
}
