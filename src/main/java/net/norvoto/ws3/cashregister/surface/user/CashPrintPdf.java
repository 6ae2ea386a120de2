/*
 * Builds printable pages for a cash certificate or a cash report and shows them in a PDF page
 * printer dialog. Each public entry point fills a page object and passes it to show. show wires
 * the page into the printer, initializes it, opens the dialog, and deinitializes the printer once
 * showDialog returns. Both page kinds share a base that adds the title, an issuer block and two
 * signature fields, and each resetPage clears the page and lays out its blocks again from the
 * object given before showing. The currency and date helpers turn a null value into empty text.
 */
package net.norvoto.ws3.cashregister.surface.user;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import net.norvoto.lpdf.LBlock;
import net.norvoto.lpdf.LLineBorder;
import net.norvoto.lpdf.LSizing;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.print.PDFPagePrinter;
import net.norvoto.ws3.cashregister.CashRegisterBundle;
import net.norvoto.ws3.cashregister.logic.CashCertificateLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashCertificateType;
import net.norvoto.ws3.cashregister.structure.CashItem;
import net.norvoto.ws3.cashregister.structure.CashReport;

/**
 * Prints cash certificates and cash reports through the PDF printer dialog. Both printouts use
 * the settings of CashReportPdfSettings.
 */
public class CashPrintPdf {

    /**
     * Both page kinds store their settings under this single key with the same settings class, so
     * certificate and report printouts share one configuration.
     */
    private static final String KEY = "cashregister.printout.report.pdf";

    private CashPrintPdf() {
    }

    public static void printCertificatePdf(CashCertificate certificate) {
        CertificatePage page = new CertificatePage();
        page.setCashCertificate(certificate);
        show(page);
    }

    public static void printReportPdf(CashReport report) {
        ReportPage page = new ReportPage();
        page.setReport(report);
        show(page);
    }

    private static void show(CashCertificatePDFPage page) {
        PDFPagePrinter pagePrinter = new PDFPagePrinter();
        pagePrinter.setPrinter(page);
        // The printer is initialized before the dialog opens and is deinitialized after the dialog
        // closes, whatever the dialog returns.
        pagePrinter.initialize();
        SuperDialog sd = new SuperDialog(pagePrinter);
        sd.setLogoVisible(false);
        sd.setButtonsVisible(false);
        sd.showDialog();
        pagePrinter.deinitialize();
    }

    private static String currency(BigDecimal value) {
        // A null value gives an empty cell. Any other value becomes the formatted number, a space
        // and the currency suffix.
        return value == null ? "" : Format.getCurrencyFormat().format(value) + " " + Format.getCurrencySuffix();
    }

    private static String date(Date date) {
        return date == null ? "" : Format.getDateFormat().format(date);
    }

    private static void addPair(ArrayList<String[]> data, String key, String value) {
        // Each row is a two-cell pair: the localized label with a colon appended, then the value.
        data.add(new String[] { CashRegisterBundle.getString(key) + ":", value });
    }

    /**
     * Title line, issuer and signature lines shared by both printouts.
     */
    private abstract static class Page extends CashCertificatePDFPage {

        Page(String name) {
            super(KEY, CashReportPdfSettings.class, name);
        }

        protected void addTitle(String title) {
            add(newText(title, newFont(Font.BOLD, 4f), CENTER, new LSizing(100, 12)));
            add(newBox(CENTER, new LSizing(0, 10, 5, 11)));
        }

        protected void addSigns(String leftRole, String rightRole) {
            // Boxes bordered on a single side by a black line form the two signature fields. The
            // next line puts the role names under them with the same sizing, so each name lines up
            // with its field.
            add(newBox(CENTER, new LSizing(0, 10, 20, 11)));
            add(newLine(7)
                    .add(newBox(CENTER, new LSizing(30, 12), new LLineBorder(0, 0, 1, 0, Color.black)))
                    .add(newBox(CENTER, new LSizing(30, 12), new LLineBorder(0, 0, 1, 0, Color.black))));
            add(newLine(7)
                    .add(newText(leftRole, newFont(Font.BOLD), CENTER, new LSizing(30, 12)))
                    .add(newText(rightRole, newFont(Font.BOLD), CENTER, new LSizing(30, 12))));
        }

        protected LBlock issuerBlock(ArrayList<String[]> data) {
            // The issuer row is inserted at index 0 so it prints above the caller's pairs. Note
            // that this changes the list the caller passed in.
            data.add(0, new String[] { CashRegisterBundle.getString("ISSUER") + ":", company.getName() });
            return dataBlock(data, 2, 0, false, null);
        }
    }

    private static class CertificatePage extends Page {

        CertificatePage() {
            super(CashRegisterBundle.getString("CASH_CERTIFICATE"));
        }

        @Override
        public void resetPage(PageFormat pageFormat) {
            super.resetPage(pageFormat);
            // Clearing first makes each resetPage call rebuild the page instead of appending a
            // second copy of every block.
            removeAll();
            addTitle(certificate.type.getName() + " " + certificate.referenceNumber);

            ArrayList<String[]> header = new ArrayList<>();
            addPair(header, "CASH_CUSTOMER", certificate.customerName);
            addPair(header, "CASH_DATE", date(certificate.date));
            // A missing cashier name prints as empty text.
            addPair(header, "CASHIER", certificate.cashierName == null ? "" : certificate.cashierName);
            addPair(header, "CASH_STATE", certificate.state.getName());
            add(issuerBlock(header));
            add(certificateDataBlock(certificate, 2));

            ArrayList<String[]> items = new ArrayList<>();
            for (CashItem item : certificate.items) {
                // The document number is added in parentheses only when it is set, and values
                // print without sign. For example, "Rent" with document "F12" and value -150 gives
                // "Rent (F12)" beside 150 in currency format.
                items.add(new String[] { item.description + (isset(item.documentNumber) ? " (" + item.documentNumber + ")" : ""), currency(item.value.abs()) });
            }
            // The total row goes last, also as an absolute value, and the notes go into the same
            // block.
            addPair(items, "CASH_AMOUNT", currency(certificate.amount.abs()));
            add(dataBlock(items, 1, 0, true, certificate.notes));

            // The right signature is labelled payer for TAKE_IN and receiver for any other
            // certificate type.
            addSigns(CashRegisterBundle.getString("CASHIER"),
                    CashRegisterBundle.getString(certificate.type == CashCertificateType.TAKE_IN ? "CASH_PAYER" : "CASH_RECEIVER"));
        }
    }

    private static class ReportPage extends Page {

        private CashReport report;

        ReportPage() {
            super(CashRegisterBundle.getString("CASH_REPORT"));
        }

        void setReport(CashReport report) {
            // The report is kept in a field because resetPage reads it each time it lays out the
            // page.
            setObject(report);
            this.report = report;
        }

        @Override
        public void resetPage(PageFormat pageFormat) {
            super.resetPage(pageFormat);
            removeAll();
            addTitle(CashRegisterBundle.getString("CASH_REPORT") + " " + report.referenceNumber);

            ArrayList<String[]> header = new ArrayList<>();
            addPair(header, "STARTING_DATE", date(report.startingDate));
            addPair(header, "CLOSING_DATE", date(report.closingDate));
            addPair(header, "STARTING_VALUE", currency(report.startingValue));
            addPair(header, "INCOME", currency(report.income));
            addPair(header, "OUTCOME", currency(report.outcome));
            addPair(header, "CLOSING_VALUE", currency(report.closingValue));
            addPair(header, "DIFFERENCE", currency(report.difference));
            add(issuerBlock(header));

            // The banknote block appears only when counts were stored. An entry of 20 with 3
            // pieces prints "3 x 20" and 60, both in currency format.
            if (!report.banknotes.isEmpty()) {
                ArrayList<String[]> banknotes = new ArrayList<>();
                for (Map.Entry<BigDecimal, Integer> entry : report.banknotes.entrySet()) {
                    banknotes.add(new String[] { entry.getValue() + " x " + currency(entry.getKey()),
                        currency(entry.getKey().multiply(BigDecimal.valueOf(entry.getValue()))) });
                }
                add(dataBlock(banknotes, 2, 0, false, null));
            }

            ArrayList<String[]> certificates = new ArrayList<>();
            // Certificates are loaded again on every reset. Unlike the certificate printout, their
            // amounts keep their sign here.
            for (CashCertificate c : CashCertificateLogic.getCertificatesForReport(report)) {
                certificates.add(new String[] { c.referenceNumber + "  " + date(c.date) + "  " + c.customerName, currency(c.amount) });
            }
            add(dataBlock(certificates, 1, 0, true, null));

            addSigns(CashRegisterBundle.getString("CASHIER"), CashRegisterBundle.getString("CASH_INSPECTOR"));
        }
    }
}
