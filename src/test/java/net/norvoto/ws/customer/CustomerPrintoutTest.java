/*
 * Stores one customer with a VAT number and an e-mail data value before the tests. Each test then
 * makes one of the customer module's outputs for it and searches the resulting text. Print menu
 * items are found by their label and clicked, and the PDF is taken from the printer dialog by
 * TestProgram.printed. Other dialogs are answered by helper threads joined after the call. The
 * ampersand in the name shows whether an output escapes it (HTML) or prints it plain (PDF and
 * text).
 */
package net.norvoto.ws.customer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.AutoCloseableIteratorProviderWrapper;
import net.norvoto.ws.customer.print.objection.ObjectionCustomerFields;
import net.norvoto.ws.customer.print.objection.ObjectionPDFPrintout;
import net.norvoto.ws.customer.print.objection.ObjectionPDFSettings;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseUtils;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.datatable.DataColumn;
import net.norvoto.ws.print.HTMLDisplay;
import net.norvoto.ws.print.PDFPagePrinter;

/**
 * What the customer module prints and copies of a customer: the datasheet (shown for printing and
 * saved as HTML), the barcode labels, the data protection statement, the consumer-complaint record
 * and the clipboard copies.
 */
public class CustomerPrintoutTest {

    /**
     * Shared by all tests; set once in start.
     */
    private static Customer customer;

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
        customer = CustomerModuleTest.customer("Printout & Sons Ltd");
        customer.setVatNumber("GB555");
        // A new data table with the customer table's columns. Only the columns of e-mail type get
        // a value.
        customer.setData(new net.norvoto.ws.datatable.DataTable(Customer.TABLE_NAME));
        for (DataColumn c : customer.getData().getColumns()) {
            if (c.getType() == net.norvoto.ws.datatable.DataColumnType.EMAIL_TYPE) {
                c.setValue("office@printout.example");
            }
        }
        // Storing gives the customer the id that the barcode and the saved file name use.
        Database.getInstance().getEntityHandler().store(customer);
    }

    private static CustomerUserEntityHandler handler() {
        // Cast for the print, save and copy methods of the customer handler.
        return (CustomerUserEntityHandler) Database.getInstance().getUserEntityHandler().findHandler(Customer.class);
    }

    /** Runs the item of the print menu, takes the PDF from the printer dialog it opens and closes it. */
    private static String printMenuPdf(String item) throws Exception {
        // The print items are built for a provider that yields this one customer.
        List<JComponent> items = handler().getPrintItems(new AutoCloseableIteratorProviderWrapper<>(customer), null, 22);
        AbstractButton button = (AbstractButton) items.stream()
                .filter(i -> i instanceof AbstractButton && item.equals(((AbstractButton) i).getText())).findFirst().get();
        return TestProgram.printed(button::doClick);
    }

    @Test
    void datasheetShownForPrintingAndSavedAsHtml() throws Exception {
        String[] document = new String[1];
        Thread answer = TestProgram.answerDialog(d -> {
            document[0] = TestProgram.find(d, HTMLDisplay.class).getDocument();
            d.dispose();
        });
        // printHTML opens an HTMLDisplay in a dialog, whose document the answer thread takes
        // before closing it.
        CustomerUserEntityHandler.printHTML(2, customer);
        answer.join();
        assertTrue(document[0].contains("Printout &amp; Sons Ltd"), document[0]);
        // The data columns are written in the page's font size, not in a size of their own.
        assertTrue(document[0].contains("<span style=\"font-size:0.75em\">office@printout.example</span>"), document[0]);

        // The module's print, copy and context menus act on the customer of a datasheet tab.
        AutoCloseableIteratorProvider<?> tab = (AutoCloseableIteratorProvider<?>) handler().getDisplayComponent(customer);
        // The datasheet tab is itself a provider that yields the same customer object.
        assertSame(customer, DatabaseUtils.getFirstObject(tab, true));

        File dir = Files.createTempDirectory(new File(".").toPath(), "html").toFile();
        // The chooser opens in the temporary directory. Approving without choosing a file saves
        // under the suggested name.
        Database.getInstance().getSettings().set("html.printer.lastSavePath", dir.getAbsolutePath());
        answer = TestProgram.answerDialog(d -> TestProgram.find(d, JFileChooser.class).approveSelection());
        handler().saveAsHTML(customer);
        answer.join();
        // The suggested name is the bundle text for CUSTOMER, a space, the id in brackets and
        // ".html".
        File saved = new File(dir, CustomerBundle.getString("CUSTOMER") + " (" + customer.getId() + ").html");
        String html = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<html>") && html.contains("GB555") && html.contains("office@printout.example"), html);
    }

    @Test
    void barcodeLabelPdf() throws Exception {
        String text = printMenuPdf(CustomerBundle.getString("CUSTOMER_BARCODE"));
        // EAN-8 of the customer object code 7 and the id, with its check digit.
        String code = String.format("7%06d", customer.getId());
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            // Weights alternate 3, 1 from the first digit. For "7000042" the sum is 21 + 4 + 6 =
            // 31, so the check digit is (10 - 1) % 10 = 9 and the label shows "70000429". The
            // outer % 10 turns a sum divisible by 10 into 0.
            sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        assertTrue(text.contains(code + (10 - sum % 10) % 10), text);
        assertTrue(text.contains("Printout & Sons Ltd"), text);
    }

    @Test
    void dataProtectionStatementPdf() throws Exception {
        String text = printMenuPdf(CustomerBundle.getString("DATA_PROTECTION_STATEMENT"));
        assertTrue(text.contains("Printout & Sons Ltd"), text);
        assertTrue(text.contains("GB555"), text);
    }

    @Test
    void consumerComplaintPdf() throws Exception {
        // This printout is printed through PDFPagePrinter directly, not through the print menu.
        ObjectionPDFPrintout printout = new ObjectionPDFPrintout(ObjectionPDFSettings.class, new ObjectionCustomerFields(customer)) {
        };
        printout.setObjects(Arrays.<AbstractDatabaseObject>asList(customer));
        Thread answer = TestProgram.answerDialog(d -> d.getRootPane().getDefaultButton().doClick());
        // beforeDialog opens the printout's settings dialog. Pressing its default button makes it
        // return true, so printing may go on.
        assertTrue(printout.beforeDialog());
        answer.join();
        PDFPagePrinter printer = new PDFPagePrinter();
        printer.setPrinter(printout);
        printer.initialize();
        String text = TestProgram.pdfText(printer.createPDF());
        printer.deinitialize();
        assertTrue(text.contains("JEGYZ\u0150K\u00d6NYV"), text);
        assertTrue(text.contains("Printout & Sons Ltd"), text);
    }

    @Test
    void copyToClipboard() throws Exception {
        // The text copy starts with the CUSTOMER label line, followed by "label: value" lines.
        handler().copyToClipboardAsText(customer);
        String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(text.startsWith(CustomerBundle.getString("CUSTOMER") + "\n"), text);
        assertTrue(text.contains(CustomerBundle.getString("CUSTOMER_VAT_NUMBER") + ": GB555\n"), text);
        assertTrue(text.contains(": office@printout.example\n"), text);
        handler().copyToClipboardAsHTML(customer);
        // The HTML copy is read as allHtmlFlavor; its markup starts in upper case and escapes the
        // ampersand.
        String html = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.allHtmlFlavor);
        assertTrue(html.startsWith("<HTML>") && html.contains("Printout &amp; Sons Ltd"), html);
    }
}
