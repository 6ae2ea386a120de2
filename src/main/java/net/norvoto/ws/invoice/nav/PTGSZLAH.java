/*
 * Builds the PTGSZLAH XML report for a chosen period. export loads the saved submitter data and
 * lets the user edit it, together with the period, in DataDialog. It then saves the data, asks for
 * the target file, selects the outgoing invoices created in the period and keeps the cash-like
 * ones, and createDocument turns them into XML. SECTIONS drives both the dialog tabs and the XML
 * sections. get and set reach the PTGSZLAHData properties by reflection from the names SECTIONS
 * holds, so one table row adds a field to the dialog, the stored data and the output.
 */
package net.norvoto.ws.invoice.nav;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoicePeriodChooser;
import net.norvoto.ws.invoice.InvoiceType;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Monthly data service on the invoices issued instead of cash register receipts (form PTGSZLAH):
 * the submitter, its seat, mailing address and place of taking payments, and every outgoing
 * invoice of the period paid in cash or a cash-like way, with totals.
 */
public class PTGSZLAH extends XmlExport {

    /**
     * Used as the dialog title, the file chooser title and the heading of every message.
     */
    private static final String TITLE = "Havi adatszolgáltatás pénztárgép kiváltására";

    /**
     * Any exception along the way, from loading the data to writing the file, is logged and
     * reported with one error message; nothing is rethrown.
     */
    public void export() {
        try {
            PTGSZLAHData data = new PTGSZLAHData();
            data.load();
            DataDialog dialog = new DataDialog(data);
            // Cancelling the dialog returns before store, so edits in the fields are dropped and
            // the saved data stay as they were.
            if (!new SuperDialog(dialog).showDialog()) {
                return;
            }
            // store copies the field texts into data before save; without store first, save would
            // write the old values.
            dialog.store();
            data.save();
            // The data are already saved at this point, so cancelling the file chooser keeps the
            // edited submitter data but writes no report.
            File file = chooseFile(TITLE, "PTGSZLAH");
            if (file == null) {
                return;
            }
            Timestamp start = dialog.period.getStart();
            Timestamp end = dialog.period.getEnd();
            List<Invoice> invoices = new ArrayList<>();
            // Both bounds are inclusive, and the rows come ordered by reference number, which is
            // also the order of the szamla elements in the output.
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT * FROM INVOICE WHERE " + InvoiceType.getOutgoingTypeCondition()
                    + " AND CREATION_TIME >= ? AND CREATION_TIME <= ? ORDER BY REFERENCE_NUMBER")) {
                p.setTimestamp(1, start);
                p.setTimestamp(2, end);
                ResultSet r = p.executeQuery();
                while (r.next()) {
                    Invoice invoice = new Invoice();
                    Database.getInstance().getEntityHandler().load(r, invoice);
                    // Invoices without a payment type are skipped along with those whose type is
                    // not cash-like, so the summary count covers only the kept ones.
                    if (invoice.getPaymentType() != null && invoice.getPaymentType().isCashLike()) {
                        invoices.add(invoice);
                    }
                }
            }
            write(createDocument(data, start, end, invoices), file);
            Io.showInfoMessage(TITLE, "Az adatszolgáltatás elkészült: " + file.getPath());
        } catch (Exception e) {
            Log.error("PTGSZLAH export.", e);
            Io.showErrorMessage(TITLE, "Az adatszolgáltatás nem készült el.");
        }
    }

    /**
     * The sections of the submitter data: XML element, tab title, property prefix in
     * PTGSZLAHData, and the fields as property suffix, label and XML element.
     */
    private static final String[][] ADDRESS = { { "Iranyitoszam", "Irányítószám", "iranyitoszam" }, { "Varos", "Város", "varos" },
            { "KozteruletNeve", "Közterület neve", "kozterulet_neve" }, { "KozteruletJellege", "Közterület jellege", "kozterulet_jellege" },
            { "Hazszam", "Házszám", "hazszam" }, { "Epulet", "Épület", "epulet" }, { "Lepcsohaz", "Lépcsőház", "lepcsohaz" },
            { "Emelet", "Emelet", "emelet" }, { "Ajto", "Ajtó", "ajto" } };
    /**
     * Three sections share the same ADDRESS rows, so a field added there appears on three tabs and
     * in three XML sections. It then needs a getter and setter for each prefix, e.g.
     * getSzekhelyHazszam, getLevelezesHazszam and getPenzatvetelHazszam.
     */
    private static final Object[][] SECTIONS = {
            { "bevallo", "Bevalló", "Bevallo", new String[][] { { "Nev", "Bevalló neve", "nev" }, { "Adoszam", "Adószám", "adoszam" },
                    { "Ugyintezo", "Ügyintéző", "ugyintezo" }, { "Telefon", "Telefonszám", "telefon" } } },
            { "szekhely", "Székhely", "Szekhely", ADDRESS },
            { "levelezesi_cim", "Levelezési cím", "Levelezes", ADDRESS },
            { "penzatveteli_hely", "Pénzátvételi hely", "Penzatvetel", concat(new String[][] { { "UzletNeve", "Üzlet neve", "uzlet_neve" } }, ADDRESS) } };

    /**
     * Returns a new array with a's rows followed by b's; here the shop name row comes first and
     * then the nine ADDRESS rows, ten in all.
     */
    private static String[][] concat(String[][] a, String[][] b) {
        String[][] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Reads one property of the data, e.g. "Szekhely" + "Varos" through getSzekhelyVaros.
     */
    private static String get(PTGSZLAHData data, String property) {
        try {
            // A missing getter, or one that does not return a String, surfaces as an exception; in
            // export it ends up in the common catch and no report is made.
            return (String) PTGSZLAHData.class.getMethod("get" + property).invoke(data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(property, e);
        }
    }

    /**
     * Counterpart of get: calls the one-argument String setter, e.g. setSzekhelyVaros, and wraps a
     * missing setter in an IllegalArgumentException naming the property.
     */
    private static void set(PTGSZLAHData data, String property, String value) {
        try {
            PTGSZLAHData.class.getMethod("set" + property, String.class).invoke(data, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(property, e);
        }
    }

    private Document createDocument(PTGSZLAHData data, Timestamp start, Timestamp end, List<Invoice> invoices) throws Exception {
        Document document = newDocument();
        Element root = add(document, "PTGSZLAH", null);
        // The period bounds are Timestamps and therefore Dates, so add writes only their day as
        // yyyy-MM-dd.
        Element period = add(root, "idoszak", null);
        add(period, "kezdete", start);
        add(period, "vege", end);
        // Section elements follow the period in SECTIONS order, and their children follow the
        // field order of each row; a null property still yields an empty element.
        for (Object[] section : SECTIONS) {
            Element element = add(root, (String) section[0], null);
            for (String[] field : (String[][]) section[3]) {
                add(element, field[2], get(data, section[2] + field[0]));
            }
        }

        Element list = add(root, "szamlak", null);
        // Totals start at zero, so an empty list gives 0.00 for every sum and 0 as the count.
        BigDecimal net = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (Invoice invoice : invoices) {
            Element element = add(list, "szamla", null);
            add(element, "sorszam", invoice.getReferenceNumber());
            add(element, "kelte", invoice.getInvoiceDate());
            add(element, "teljesites_datuma", invoice.getDeliverTime());
            add(element, "fizetesi_mod", invoice.getPaymentType());
            add(element, "netto_osszeg", invoice.getNetSum());
            add(element, "afa_osszeg", invoice.getTaxSum());
            add(element, "brutto_osszeg", invoice.getGrossSum());
            // A null net or tax sum is left out of the total rather than failing, though the
            // invoice still gets an empty element for it.
            net = invoice.getNetSum() == null ? net : net.add(invoice.getNetSum());
            tax = invoice.getTaxSum() == null ? tax : tax.add(invoice.getTaxSum());
        }
        Element summary = add(root, "osszesites", null);
        add(summary, "szamlak_szama", invoices.size());
        add(summary, "netto_osszeg", net);
        add(summary, "afa_osszeg", tax);
        // The gross total is net plus tax, not the sum of the invoices' gross sums: net 100 and 50
        // with tax 27 and null gives 150.00, 27.00 and 177.00.
        add(summary, "brutto_osszeg", net.add(tax));
        return document;
    }

    /**
     * The period of the report and the submitter data, one tab per address.
     */
    private static class DataDialog extends DialogPanel {

        private final InvoicePeriodChooser period = new InvoicePeriodChooser();
        /**
         * One writer per text field, added by row; store runs them to copy the typed values back
         * into the data.
         */
        private final List<Runnable> stores = new ArrayList<>();

        /**
         * Each section becomes one tab whose rows follow its field list; the period chooser sits
         * above the tabs.
         */
        DataDialog(PTGSZLAHData data) {
            JTabbedPane tabs = new JTabbedPane();
            for (Object[] section : SECTIONS) {
                JPanel panel = new JPanel(new GridBagLayout());
                tabs.addTab((String) section[1], panel);
                for (String[] field : (String[][]) section[3]) {
                    row(panel, field[1], data, section[2] + field[0]);
                }
            }
            setLayout(new BorderLayout());
            add(period, BorderLayout.NORTH);
            add(tabs, BorderLayout.CENTER);
        }

        private void row(JPanel panel, String label, PTGSZLAHData data, String property) {
            // The field starts with the current property value, and the lambda keeps both the
            // field and the property name so that store can write back later.
            JTextField field = new JTextField(get(data, property), 30);
            stores.add(() -> set(data, property, field.getText().trim()));
            GridBagConstraints c = new GridBagConstraints();
            // Each row adds a label and a field, so half the component count is the next row
            // index: 0 for the first row, 1 once two components are in.
            c.gridy = panel.getComponentCount() / 2;
            c.insets = new Insets(2, 5, 2, 5);
            c.anchor = GridBagConstraints.LINE_END;
            panel.add(new JLabel(label + ":"), c);
            c.gridx = 1;
            c.anchor = GridBagConstraints.LINE_START;
            panel.add(field, c);
        }

        void store() {
            for (Runnable store : stores) {
                store.run();
            }
        }

        @Override
        public boolean action(boolean okPressed) {
            // Only OK needs a complete period; cancel always closes.
            if (okPressed && !period.check()) {
                Io.showWarningMessage(getTitle(), "Adja meg az időszak kezdetét és végét!");
                return false;
            }
            return true;
        }

        @Override
        public String getTitle() {
            return TITLE;
        }

        @Override
        public Icon getLogo() {
            return Invoice.getIcon(48);
        }
    }
}
