/*
 * Runs the Hungarian program against a local online-invoice service started as a separate process
 * over HTTPS, then drives the NAV features through their real classes and dialogs. The BeforeAll
 * step starts the process, points the program at it through system properties, and stores the
 * seller's company, bank data, technical user and an MK/ number range. Every test then issues
 * invoices from that range through the issue helper. The tests cover the settings check, reporting
 * and status polling, the XML summary, the taxpayer query, the QR code on the PDF printout and
 * three file exports. Invoices pile up in the shared database across tests, so the assertions look
 * only for the invoices a test issued itself.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import static net.norvoto.ws.invoice.InvoiceJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.commons.XmlUtils;
import net.norvoto.ws.company.BankDataSettings;
import net.norvoto.ws.company.Company;
import net.norvoto.ws.customer.Customer;
import net.norvoto.ws.customer.address.Address;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoicePeriodChooser;
import net.norvoto.ws.invoice.InvoiceRange;
import net.norvoto.ws.invoice.InvoiceType;
import net.norvoto.ws.invoice.nav.NavAdatszolg;
import net.norvoto.ws.invoice.nav.PTGSZLAH;
import net.norvoto.ws.invoice.nav.PdfExport;
import net.norvoto.ws.nav.onlineinvoice.logic.OnlineInvoiceSettingsLogic;
import net.norvoto.ws.nav.onlineinvoice.structure.OnlineInvoiceSettings;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.units.PaymentType;
import net.norvoto.ws3.system.FrameAdapter;
import net.norvoto.ws3.system.SettingsDialog;

/**
 * The tax authority's services in the Hungarian program, against the stand-in of the online
 * invoice API (stubs/onlineinvoice.py): the technical user's settings and the connection test,
 * invoices reported and their status, the taxpayer query of the customer editor, the payment QR
 * code of the printout and the data services written to files.
 */
public class OnlineInvoiceTest {

    static Process standIn;
    static InvoiceRange range;

    @BeforeAll
    static void start() throws Exception {
        // The service needs a port nobody uses; the same port goes into the onlineinvoice.url
        // property, so the program's client connects to this process.
        int port = TestProgram.freePort();
        String trustStore = new File("onlineinvoice-trust.p12").getAbsolutePath();
        standIn = TestProgram.startStandIn("onlineinvoice.py", port, "--truststore", trustStore, "--delay", "1");
        System.setProperty("onlineinvoice.url", "https://127.0.0.1:" + port);
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The invoice module asks at its start for the settings still missing.
        Thread question = TestProgram.answerOptionPane(JOptionPane.NO_OPTION);
        // The answering thread is started before the program so the startup question is dismissed
        // with No, and join waits until it has been answered.
        TestProgram.start("hu-HU");
        question.join();
        MainWindow.setInstance(new FrameAdapter(false));

        Company company = new Company();
        // The company is loaded first so only the listed fields change; the name, address and VAT
        // number end up on the printout and in the exports.
        company.load();
        for (String[] part : new String[][] { { "name", "Minta Kft." }, { "postcode", "1051" }, { "city", "Budapest" },
                { "street", "Petőfi" }, { "spaceType", "utca" }, { "house", "12" }, { "vatNumber", "12345678-2-41" } }) {
            company.set(part[0], part[1]);
        }
        company.store();
        BankDataSettings bank = new BankDataSettings();
        // The BIC, the IBAN and the company name are the fields printoutHasPaymentQrCode expects
        // in the QR text.
        bank.bic = "OTPVHUHB";
        bank.iban = "HU42117730161111101800000000";
        bank.store();
        // The login and keys must match the technical user known to the service;
        // settingsPageAndConnectionTest relies on this pair being accepted.
        OnlineInvoiceSettingsLogic.set(settings("Jelszo-2024", "aa-bb-cc-dd-ee-ff-0011-2233"));
        Database.getInstance().getSettings().set("invoice.outgoing.editor.printcashcertificate", false);

        range = new InvoiceRange();
        range.prefix = "MK/";
        range.digits = 4;
        // The range is stored once and shared, so invoices across all tests get numbers such as
        // MK/0001, MK/0002 in the order they are issued.
        range.sample = false;
        Database.getInstance().getEntityHandler().store(range);
    }

    @AfterAll
    static void stop() {
        // Without destroying the process it would keep the port and outlive the test JVM.
        standIn.destroy();
    }

    /** The technical user of the stand-in's data file, with the given password and signing key. */
    static OnlineInvoiceSettings settings(String password, String signingKey) {
        OnlineInvoiceSettings s = new OnlineInvoiceSettings();
        s.login = "szamlazo01";
        // Password is a char array in the settings, so the string is converted on each call.
        s.password = password.toCharArray();
        s.signingKey = signingKey;
        s.exchangeKey = "K3yK3yK3yK3y1234";
        return s;
    }

    /** A new invoice of the real range, made as the user makes it. */
    static Invoice issue(PaymentType payment) throws Exception {
        // A fresh buyer is stored with a VAT number before the editor runs, because the reported
        // invoice and the audit export carry the buyer's tax number.
        Customer buyer = customer();
        buyer.setVatNumber("87654321-2-06");
        Database.getInstance().getEntityHandler().store(buyer);
        // The single line, 10 of Csavar at 100 with 27%, yields a gross of 10 × 100 × 1.27 = 1270,
        // the amount the QR test reads back.
        return (Invoice) withDialogs(() -> handler().create(Invoice.class, InvoiceType.NORMAL),
                editor(buyer, List.of(line("Csavar", "100", "27%", 10)), e -> {
                    e.setRange(range);
                    e.setPaymentType(payment);
                }), ONLY_SAVE).object;
    }

    static OnlineInvoiceState waitFor(Invoice invoice, OnlineInvoiceState state) throws Exception {
        // Reloads the invoice from the database up to 100 times, 200 ms apart, so about 20 s in
        // all. It returns whatever state was last read, so on timeout the caller's assertEquals
        // shows the actual state instead of hanging.
        for (int i = 0; i < 100; i++) {
            Database.getInstance().getEntityHandler().load(invoice);
            if (invoice.onlineInvoice.state == state) {
                break;
            }
            Thread.sleep(200);
        }
        return invoice.onlineInvoice.state;
    }

    @Test
    void settingsPageAndConnectionTest() throws Exception {
        // The page the NAV module adds to the settings dialog shows the stored technical user.
        SettingsDialog dialog = (SettingsDialog) Settings.getInstance().getSettingsDialog();
        dialog.initialize();
        dialog.selectComponent(OnlineInvoiceSettingsDialog.class);
        // The first text field on the NAV page holds the login, which proves the page reads the
        // stored settings.
        assertEquals("szamlazo01", TestProgram.find(TestProgram.find(dialog, OnlineInvoiceSettingsDialog.class), JTextField.class).getText());
        dialog.deinitialize();
        // checkSettings yields null when the service accepts the user and a non-null message
        // otherwise, as the three calls show.
        assertNull(OnlineInvoiceUserLogic.checkSettings(OnlineInvoiceSettingsLogic.get(), true));
        // The stand-in refuses a wrong password and a wrong signing key.
        assertNotNull(OnlineInvoiceUserLogic.checkSettings(settings("rossz", "aa-bb-cc-dd-ee-ff-0011-2233"), true));
        assertNotNull(OnlineInvoiceUserLogic.checkSettings(settings("Jelszo-2024", "rossz-kulcs"), true));
    }

    @Test
    void invoiceReportedStatusCheckedAndShown() throws Exception {
        Invoice invoice = issue(PaymentType.WIRE);
        // Sent at once; the service is still processing it at the first status query.
        assertEquals(OnlineInvoiceState.IN_PROGRESS, waitFor(invoice, OnlineInvoiceState.IN_PROGRESS));
        // The wait lets the service finish processing, so the next status query can return
        // REPORTED.
        Thread.sleep(1200);
        // "Frissítés" of the invoice table: the status is queried again.
        OnlineInvoiceManager.manageInvoices(true, true);
        assertEquals(OnlineInvoiceState.REPORTED, waitFor(invoice, OnlineInvoiceState.REPORTED));

        OnlineInvoiceFootPanel foot = new OnlineInvoiceFootPanel();
        foot.setObjects(List.of(invoice), null);
        foot.fillTab(null, null);
        String shown = TestProgram.find(foot, JLabel.class).getText();
        // The foot panel's label must name both the state and the transaction id the service
        // assigned.
        assertTrue(shown.contains(OnlineInvoiceState.REPORTED.getName()) && shown.contains(invoice.onlineInvoice.transactionId), shown);
    }

    @Test
    void vatSummaryListsTheOneRateOnce() throws Exception {
        Invoice invoice = issue(PaymentType.WIRE); // one line at 27%
        Database.getInstance().getEntityHandler().load(invoice);
        String xml = XmlUtils.marshal(OnlineInvoiceFactory.createOnlineInvoice(invoice), "UTF-8");
        // The regex allows an optional namespace prefix, so the count holds however the marshaller
        // names the namespace.
        assertEquals(1, Pattern.compile("<(\\w+:)?summaryByVatRate>").matcher(xml).results().count(), xml);
    }

    @Test
    void taxpayerQueryFillsCustomer() throws Exception {
        OnlineTaxpayerDataProvider provider = new OnlineTaxpayerDataProvider();
        Address address = provider.getTaxpayerData("87654321-2-06", false);
        assertEquals("Vevő Bt.", address.getAddressName());
        assertEquals("Szeged", address.getCity().getCityName());
        assertEquals("6720", address.getCity().getPostcode());
        // The street line joins the street name, its type, the house number and the further
        // address parts, separated by spaces.
        assertEquals("Kárász utca 5 2 3", address.getStreet());
        // From the customer editor the unactivated program offers the licence instead.
        Thread licence = TestProgram.answerOptionPane("Mégsem");
        // With the second argument true the query is refused and returns null; the answering
        // thread picks Mégsem on the licence offer shown meanwhile.
        assertNull(provider.getTaxpayerData("87654321-2-06", true));
        licence.join();
    }

    @Test
    void printoutHasPaymentQrCode() throws Exception {
        Invoice invoice = issue(PaymentType.WIRE);
        assertTrue(pdfText(invoice).contains("FAST PAYMENT"));
        String code = null;
        // Each image on the first page is tried in turn, and the first one that decodes to a QR
        // code is kept.
        try (PDDocument pdf = PDDocument.load(invoice.getArchive())) {
            PDResources resources = pdf.getPage(0).getResources();
            for (COSName name : resources.getXObjectNames()) {
                if (code == null && resources.getXObject(name) instanceof PDImageXObject) {
                    code = decode(((PDImageXObject) resources.getXObject(name)).getImage());
                }
            }
        }
        // The expected text runs through the amount line: "HUF" plus twelve digits is 15
        // characters, and +16 also includes its newline. 1270 is the gross of the invoice built by
        // issue.
        assertEquals("HCT\n001\n1\nOTPVHUHB\nMinta Kft.\nHU42117730161111101800000000\nHUF000000001270\n", code.substring(0, code.indexOf("HUF") + 16));
        assertTrue(code.contains("\n" + invoice.getReferenceNumber() + "\n"), code);
    }

    /** The QR code of the image (one pixel a module, no margin), or null. */
    static String decode(BufferedImage image) {
        // Each source pixel is one module with no quiet zone, so the image is drawn four times
        // larger with a 20-pixel white border, which gives the reader the margin it needs.
        BufferedImage big = new BufferedImage(image.getWidth() * 4 + 40, image.getHeight() * 4 + 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = big.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, big.getWidth(), big.getHeight());
        g.drawImage(image, 20, 20, image.getWidth() * 4, image.getHeight() * 4, null);
        int[] pixels = big.getRGB(0, 0, big.getWidth(), big.getHeight(), null, 0, big.getWidth());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(big.getWidth(), big.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any failure of the reader, including no code found, counts as no code.
            return null;
        }
    }

    /** The file chooser of an export: the file given, then the done message. */
    static Consumer<JDialog> saveAs(File file) {
        return d -> {
            JFileChooser chooser = TestProgram.find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            // Approving the selection closes the chooser as if the user had pressed save.
            chooser.approveSelection();
        };
    }

    /** A file of the working directory, not there yet (the chooser would ask to overwrite it). */
    static File fresh(String name) {
        File file = new File(name).getAbsoluteFile();
        // The result of delete is ignored, since an absent file is the wanted outcome.
        file.delete();
        return file;
    }

    /**
     * Setting the value on the option pane answers the completion message with OK.
     */
    static final Consumer<JDialog> DONE = d -> TestProgram.find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);

    /** The invoice chooser of the exports: every invoice (by number, no bounds). */
    static final Consumer<JDialog> ALL_INVOICES = d -> {
        // The second radio button selects by number with no bounds; ok, from the static import,
        // confirms the dialog.
        TestProgram.findAll(d, JRadioButton.class).get(1).doClick();
        ok(d);
    };

    @Test
    void navExportsWrittenToFiles() throws Exception {
        Invoice wire = issue(PaymentType.WIRE);
        Invoice cash = issue(PaymentType.CASH);

        File audit = fresh("audit.xml");
        // The dialog handlers are passed in the order the export opens its dialogs: invoice
        // choice, file chooser, then the completion message.
        withDialogs(() -> {
            new NavAdatszolg().export();
            return null;
        }, ALL_INVOICES, saveAs(audit), DONE);
        String xml = Files.readString(audit.toPath(), StandardCharsets.UTF_8);
        // The audit export must hold the wire invoice's number and the buyer's tax number.
        assertTrue(xml.contains("<szlasorszam>" + wire.getReferenceNumber() + "</szlasorszam>") && xml.contains("<adoszam>87654321-2-06</adoszam>"), xml);

        File monthly = fresh("ptgszlah.xml");
        withDialogs(() -> {
            new PTGSZLAH().export();
            return null;
        }, d -> {
            // The first entry of the period combo is chosen; both invoices were issued just now,
            // so the cash one falls in it.
            TestProgram.find(TestProgram.find(d, InvoicePeriodChooser.class), JComboBox.class).setSelectedIndex(0);
            ok(d);
        }, saveAs(monthly), DONE);
        xml = Files.readString(monthly.toPath(), StandardCharsets.UTF_8);
        // Only the invoices paid in cash replace cash register receipts.
        assertTrue(xml.contains(cash.getReferenceNumber()) && !xml.contains(wire.getReferenceNumber()), xml);

        File zip = fresh("invoices.zip");
        withDialogs(() -> {
            new PdfExport().export();
            return null;
        }, ALL_INVOICES, saveAs(zip), DONE);
        try (ZipFile z = new ZipFile(zip)) {
            // The slash of MK/ is replaced with an underscore in the entry names, since a slash
            // would make a folder inside the zip.
            assertNotNull(z.getEntry(wire.getReferenceNumber().replace('/', '_') + ".pdf"));
            assertNotNull(z.getEntry(cash.getReferenceNumber().replace('/', '_') + ".pdf"));
        }
    }
}
