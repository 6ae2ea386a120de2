/*
 * Writes outgoing invoices to one XML file. export checks mass-export rights, asks for a range,
 * picks a file, and loads the matching outgoing invoices sorted by reference number. Each invoice
 * goes through addInvoice, which writes the header, loads each party by id, writes the lines while
 * summing them per tax rate, links cancelling and correcting invoices to their original, and ends
 * with the per-rate and total sums. Each party and each original invoice is a separate entity
 * load.
 */
package net.norvoto.ws.invoice.nav;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceCustomer;
import net.norvoto.ws.invoice.InvoiceDataRange;
import net.norvoto.ws.invoice.InvoiceItem;
import net.norvoto.ws.invoice.InvoiceType;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.units.TaxRate;

/**
 * Data service for tax audits: the outgoing invoices of a period or of a reference number interval
 * as one XML file (szamlak), each invoice with its header, issuer, buyer, lines and VAT summary.
 * Invoice type 1 is an invoice, 2 a correcting and 3 a cancelling one.
 */
public class NavAdatszolg extends XmlExport {

    private static final String TITLE = "Adóhatósági ellenőrzési adatszolgáltatás";

    public void export() throws Exception {
        // Without mass-export rights the method returns silently.
        if (!Database.getInstance().getAuthorizationHandler().authorizeMassExport().isAuthorized()) {
            return;
        }
        PdfExportDialog dialog = new PdfExportDialog();
        dialog.initialize();
        boolean accepted = new SuperDialog(dialog).showDialog();
        // Deinitialized before the result is checked, so this also runs when the dialog is
        // cancelled.
        dialog.deinitialize();
        if (!accepted) {
            return;
        }
        InvoiceDataRange range = dialog.getDataRange();
        File file = chooseFile(TITLE, "Adatszolgáltatás" + (range.isSet() ? " (" + range + ")" : ""));
        if (file == null) {
            return;
        }
        // Without a set range, every outgoing invoice is exported.
        List<Invoice> invoices = Database.getInstance().getEntityHandler().loadList(Invoice.class,
                InvoiceType.getOutgoingTypeCondition() + (range.isSet() ? " AND " + range.getQueryCondition() : "") + " ORDER BY REFERENCE_NUMBER");

        Document document = newDocument();
        Element root = add(document, "szamlak", null);
        root.setAttribute("xmlns", "http://schemas.nav.gov.hu/2013/szamla");
        add(root, "export_datuma", new Date());
        add(root, "export_szla_db", invoices.size());
        // Any date bound selects the date elements; otherwise the number bounds are written,
        // whatever getFirstNumber and getLastNumber return.
        if (range.getStartDate() != null || range.getEndDate() != null) {
            add(root, "kezdo_ido", range.getStartDate());
            add(root, "zaro_ido", range.getEndDate());
        } else {
            add(root, "kezdo_szla_szam", range.getFirstNumber());
            add(root, "zaro_szla_szam", range.getLastNumber());
        }
        for (Invoice invoice : invoices) {
            addInvoice(root, invoice);
        }
        write(document, file);
        Io.showInfoMessage(TITLE, "Az adatszolgáltatás elkészült: " + file.getPath());
    }

    private void addInvoice(Element root, Invoice invoice) {
        Element invoiceElement = add(root, "szamla", null);
        Element header = add(invoiceElement, "fejlec", null);
        add(header, "szlasorszam", invoice.getReferenceNumber());
        // Cancellation gives 3, correction 2, and every other type 1.
        add(header, "szlatipus", invoice.getType() == InvoiceType.CANCELLATION ? 3 : invoice.getType() == InvoiceType.CORRECTION ? 2 : 1);
        add(header, "szladatum", invoice.getInvoiceDate());
        add(header, "teljdatum", invoice.getDeliverTime());
        // addParty skips a null id, so that party's element is left out.
        addParty(invoiceElement, "szamlakibocsato", invoice.getSellerId());
        addParty(invoiceElement, "vevo", invoice.getBuyerId());

        Map<TaxRate, BigDecimal[]> sums = new LinkedHashMap<>();
        for (InvoiceItem item : invoice.getItems()) {
            // A missing rate is treated as zero. Groups follow TaxRate equality and keep
            // first-seen order.
            TaxRate taxRate = item.getTaxRate() == null ? TaxRate.getInstance(BigDecimal.ZERO) : item.getTaxRate();
            Element line = add(invoiceElement, "termek_szolgaltatas_tetelek", null);
            add(line, "termeknev", item.getDenomination());
            add(line, "besorszam", item.getClassificationNumber());
            // stripTrailingZeros alone turns 10.00 into 1E+1; toPlainString prints "10", and 2.500
            // prints "2.5".
            add(line, "menny", item.getQuantity() == null ? null : item.getQuantity().stripTrailingZeros().toPlainString());
            add(line, "mertekegys", item.getUnit());
            add(line, "nettoegysar", item.getReducedNetPrice());
            add(line, "nettoar", item.getReducedNetSum());
            // The rate is moved two places right: a value of 0.27 prints "27", and 0.05 prints
            // "5".
            add(line, "adokulcs", taxRate.getTaxRateValue().movePointRight(2).stripTrailingZeros().toPlainString());
            add(line, "adoertek", item.getReducedTaxSum());
            add(line, "bruttoar", item.getReducedGrossSum());
            // The three slots hold net, tax and gross for this rate.
            BigDecimal[] sum = sums.computeIfAbsent(taxRate, t -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO });
            // Null line sums count as zero in the group totals.
            sum[0] = sum[0].add(zero(item.getReducedNetSum()));
            sum[1] = sum[1].add(zero(item.getReducedTaxSum()));
            sum[2] = sum[2].add(zero(item.getReducedGrossSum()));
        }

        // The original is loaded only for a cancelling or correcting invoice that has a connected
        // id.
        if (invoice.getConnectedInvoiceId() != null && (invoice.getType() == InvoiceType.CANCELLATION || invoice.getType() == InvoiceType.CORRECTION)) {
            Invoice original = new Invoice();
            original.setId(invoice.getConnectedInvoiceId());
            Database.getInstance().getEntityHandler().load(original);
            add(add(invoiceElement, "modosito_szla", null), "eredeti_sorszam", original.getReferenceNumber());
        }

        Element summary = add(invoiceElement, "osszesites", null);
        for (Map.Entry<TaxRate, BigDecimal[]> entry : sums.entrySet()) {
            Element rate = add(summary, "afarovat", null);
            add(rate, "nettoar", entry.getValue()[0]);
            add(rate, "adokulcs", entry.getKey().getTaxRateValue().movePointRight(2).stripTrailingZeros().toPlainString());
            add(rate, "adoertek", entry.getValue()[1]);
            add(rate, "bruttoar", entry.getValue()[2]);
        }
        Element total = add(summary, "vegosszeg", null);
        // The totals come from the invoice's own sums and are not recomputed from the line sums
        // above.
        add(total, "nettoarossz", invoice.getNetSum());
        add(total, "afaertekossz", invoice.getTaxSum());
        add(total, "bruttoarossz", invoice.getGrossSum());
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    private void addParty(Element parent, String name, Integer id) {
        if (id == null) {
            return;
        }
        // The party is loaded by id into an empty object before its fields are read.
        InvoiceCustomer customer = new InvoiceCustomer();
        customer.setId(id);
        Database.getInstance().getEntityHandler().load(customer);
        Element party = add(parent, name, null);
        add(party, "adoszam", customer.getVatNumber());
        add(party, "kozadoszam", customer.getEuVatNumber());
        add(party, "nev", customer.getName());
        Element address = add(party, "cim", null);
        add(address, "iranyitoszam", customer.getPostcode());
        add(address, "telepules", customer.getCityName());
        add(address, "kozterulet_neve", customer.getStreet());
        add(address, "kozterulet_jellege", customer.getSpaceType());
        add(address, "hazszam", customer.getHouse());
        add(address, "epulet", customer.getBuilding());
        add(address, "lepcsohaz", customer.getStaircase());
        add(address, "szint", customer.getFloor());
        add(address, "ajto", customer.getDoor());
    }
}
