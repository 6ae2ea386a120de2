/*
 * Writes a printout into a new PDF document with PDFBox, one document page per printout page, each
 * sized to the page format and drawn through a PDFGraphics bound to that page's content stream.
 * Instances come from createStreamPrinter, and each print call lays the printout out again before
 * writing.
 */
package net.norvoto.ws.print;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import net.norvoto.lpdf.PDFGraphicsRenderingHints;

/**
 * Writes the pages of a printout as a PDF document (one copy).
 */
public class PDFStreamPrinter {

    private final PrintInterface printer;
    private final PageFormat pageFormat;

    private PDFStreamPrinter(PrintInterface printer, PageFormat pageFormat) {
        this.printer = printer;
        this.pageFormat = pageFormat;
    }

    public static PDFStreamPrinter createStreamPrinter(PrintInterface printer, PageFormat pageFormat) {
        return new PDFStreamPrinter(printer, pageFormat);
    }

    /**
     * Lays out the printout for the page format and writes it to the stream, which stays open.
     */
    public void print(OutputStream out) {
        try (PDDocument document = new PDDocument()) {
            // Reset comes before counting so the count matches the layout for this page format.
            printer.resetPage(pageFormat);
            int count = printer.getPageCount(ImageGraphics.getGraphics(), pageFormat);
            for (int i = 0; i < count; i++) {
                // PDF user space is also measured in 1/72 inch, so page format sizes carry over
                // unchanged.
                PDPage page = new PDPage(new PDRectangle((float) pageFormat.getWidth(), (float) pageFormat.getHeight()));
                document.addPage(page);
                // Each content stream is closed before the next page is added and before the
                // document is saved.
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    PDFGraphics g = new PDFGraphics(document, stream, (float) pageFormat.getHeight());
                    PDFGraphicsRenderingHints.set(g);
                    g.setColor(Color.black);
                    // Only one copy is written, so the copy number is always 0.
                    printer.constructPage(g, pageFormat, i, 0);
                }
            }
            // The try block closes the document after saving; the output stream is left open for
            // the caller.
            document.save(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
