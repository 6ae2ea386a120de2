/*
 * Tests the print preview of a customer's barcode labels, opened through the customer's print menu
 * item on the running test program. Pages are found by walking the preview's component tree. Their
 * sizes and grid rows are read after the event queue has been drained, so zoom changes made on the
 * event thread are visible. The PDF is then saved through an answered file chooser into a fresh
 * directory and read back with PDFBox.
 */
package net.norvoto.ws.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.commons.AutoCloseableIteratorProviderWrapper;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.customer.CustomerUserEntityHandler;
import net.norvoto.ws.database.Database;

/**
 * The print preview of the barcode labels of a customer: its pages at the zoom of the slider,
 * side by side or one under the other, and the pages saved as PDF.
 */
class PDFPagePrinterTest {

    /**
     * Each empty `invokeAndWait` returns only after the events queued before it have run.
     */
    private static List<JPanel> pages(PDFPagePrinter printer) throws Exception {
        // The layout of the pages follows later on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        // A second round also waits for the events that the first round's work queued in turn.
        SwingUtilities.invokeAndWait(() -> { });
        return pages(printer, new ArrayList<>());
    }

    /**
     * Collects the page panels in tree order. It recognizes them by their class's simple name and
     * does not descend into a panel once it has been collected.
     */
    private static List<JPanel> pages(Container c, List<JPanel> found) {
        for (Component child : c.getComponents()) {
            if (child.getClass().getSimpleName().equals("PagePanel")) {
                found.add((JPanel) child);
            } else if (child instanceof Container) {
                pages((Container) child, found);
            }
        }
        return found;
    }

    /**
     * The page's row in its parent's `GridBagLayout`. Two pages with the same row sit side by
     * side, and consecutive rows mean one page under the other.
     */
    private static int row(JPanel page) {
        return ((GridBagLayout) page.getParent().getLayout()).getConstraints(page).gridy;
    }

    /**
     * Presses the zoom button with the given text `times` times on the event thread, one click per
     * `invokeAndWait`.
     */
    private static void zoom(PDFPagePrinter printer, String button, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            SwingUtilities.invokeAndWait(() -> TestProgram.click(printer, button));
        }
    }

    @Test
    void labelsPreviewedZoomedAndSavedAsPdf() throws Exception {
        TestProgram.start();
        // A new directory under the working directory, so a saved file is the only entry in it and
        // the polling below can wait for it.
        File dir = Files.createTempDirectory(new File(".").toPath(), "printout").toFile().getAbsoluteFile();
        // The save dialog starts in this directory, and 45 label copies are printed.
        Database.getInstance().getSettings().set("pdf.viewer.lastSavePath", dir.getPath());
        Database.getInstance().getSettings().set("customer.printout.barcode.copies", 45);
        Customer john = new Customer();
        john.setId(1);
        Database.getInstance().getEntityHandler().load(john);
        CustomerUserEntityHandler handler = (CustomerUserEntityHandler) Database.getInstance().getUserEntityHandler().findHandler(Customer.class);
        // Picks the barcode print item among the customer's print items by its localized caption.
        AbstractButton item = (AbstractButton) handler.getPrintItems(new AutoCloseableIteratorProviderWrapper<>(john), null, 22).stream()
                .filter(i -> i instanceof AbstractButton && CustomerBundle.getString("CUSTOMER_BARCODE").equals(((AbstractButton) i).getText()))
                .findFirst().get();
        // The click runs later on the event thread because it opens the preview.
        // `TestProgram.answer` then obtains the preview window.
        SwingUtilities.invokeLater(item::doClick);
        PDFPagePrinter printer = TestProgram.answer(PDFPagePrinter.class, p -> { });

        // 45 labels in three columns fill one page and a half.
        List<JPanel> pages = pages(printer);
        assertEquals(2, pages.size());
        int width = pages.get(0).getPreferredSize().width;
        zoom(printer, "-", 3);
        pages = pages(printer);
        // Three steps down leave a quarter of the first width, within 1 pixel. For example, a
        // width of 600 becomes 150.
        assertEquals(width / 4, pages.get(0).getPreferredSize().width, 1);
        // At this small size, both pages fit side by side in one grid row.
        assertEquals(row(pages.get(0)), row(pages.get(1)));
        zoom(printer, "+", 11);
        pages = pages(printer);
        // Eleven steps up from there give three times the first width, within 3 pixels. At this
        // size the second page moves to the next row.
        assertEquals(width * 3, pages.get(0).getPreferredSize().width, 3);
        assertEquals(row(pages.get(0)) + 1, row(pages.get(1)));

        // The answer is set up before the save click, and the chooser accepts its preselected file
        // in the directory set above.
        TestProgram.answerLater(JFileChooser.class, JFileChooser::approveSelection);
        SwingUtilities.invokeLater(() -> TestProgram.click(printer, PrintBundle.getString("PDF_PAGE_PRINTER_SAVE")));
        // Polls every 100 ms for up to 300 rounds, that is 30 seconds, until the saved file
        // appears.
        for (int i = 0; i < 300 && dir.list().length == 0; i++) {
            Thread.sleep(100);
        }
        // Cancel closes the preview so that it does not stay open for later tests.
        SwingUtilities.invokeAndWait(() -> TestProgram.click(printer, PrintBundle.getString("DIALOG_CANCEL")));
        // The only file in the directory is the saved PDF. It has two pages, like the preview, and
        // its text contains the customer's name.
        try (PDDocument pdf = PDDocument.load(dir.listFiles()[0])) {
            assertEquals(2, pdf.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(pdf).contains("John Sample"));
        }
    }
}
