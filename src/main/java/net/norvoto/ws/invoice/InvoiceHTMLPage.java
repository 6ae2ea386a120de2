/*
 * Renders an invoice as an HTML fragment. getSource emits a main header with the invoice id, then
 * the summary table from getHeaderData, then a seller block and a buyer block. Each party is
 * loaded from the database by id into a fresh InvoiceCustomer and rendered by one shared
 * InvoiceCustomerHTMLPage. A null invoice yields an empty string from both methods.
 */
package net.norvoto.ws.invoice;

import java.math.BigDecimal;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.print.HTMLPage;

public class InvoiceHTMLPage extends HTMLPage<Invoice> {

    /**
     * Created once and reused for both the seller and the buyer blocks.
     */
    private final InvoiceCustomerHTMLPage customerPage;

    public InvoiceHTMLPage() {
        customerPage = new InvoiceCustomerHTMLPage();
    }

    @Override
    public String getSource(Invoice x) {
        StringBuilder b = new StringBuilder();
        if (x != null) {
            b.append(getMainHeader(InvoiceBundle.getString("INVOICE"), x.getId()));
            b.append(getHeaderData(x));
            // A party section, header included, is emitted only when its id is set; with no seller
            // id, the output goes straight from the summary table to the buyer.
            if (x.getSellerId() != null) {
                b.append(getGeneralHeader(InvoiceBundle.getString("INVOICE_SELLER"), null));
                // Only the id is set here; the entity handler's load fills in the rest. Each party
                // therefore costs one database load per render.
                InvoiceCustomer seller = new InvoiceCustomer();
                seller.setId(x.getSellerId());
                Database.getInstance().getEntityHandler().load(seller);
                b.append(customerPage.getSource(seller));
            }
            if (x.getBuyerId() != null) {
                b.append(getGeneralHeader(InvoiceBundle.getString("INVOICE_BUYER"), null));
                InvoiceCustomer buyer = new InvoiceCustomer();
                buyer.setId(x.getBuyerId());
                Database.getInstance().getEntityHandler().load(buyer);
                b.append(customerPage.getSource(buyer));
            }
        }
        return b.toString();
    }

    /**
     * Builds a table of five rows with six cells each: left label, left value, spacer, right
     * label, right value, trailing spacer. The left side shows reference number, payment method,
     * creation date, deadline and fulfilment date. The right side shows net, tax and gross sums,
     * then the paid marker and payment time.
     */
    public String getHeaderData(Invoice invoice) {
        StringBuilder b = new StringBuilder();
        if (invoice != null) {
            BigDecimal netSum = invoice.getNetSum();
            BigDecimal taxSum = invoice.getTaxSum();
            // A missing sum is treated as zero so the gross total can still be computed. For
            // example, net 1000 and tax 270 give 1270, while a null net with tax 270 gives 270.
            if (netSum == null) {
                netSum = BigDecimal.ZERO;
            }
            if (taxSum == null) {
                taxSum = BigDecimal.ZERO;
            }
            // The gross sum is derived here from net plus tax, not read from the invoice.
            BigDecimal grossSum = netSum.add(taxSum);
            b.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"0\">");
            b.append("<tbody>");
            b.append("<tr>");
            b.append("<td>").append("\t").append("<span style=\"text-align: right; vertical-align: middle; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_REFERENCE_NUMBER") + ":")).append("</span>").append("\t").append("</td>");
            b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insert(invoice.getReferenceNumber())).append("</td>");
            b.append("<td style=\"width: 25px;\">").append("\t").append("</td>");
            b.append("<td style=\"text-align: right; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_NET_SUM") + ":")).append("\t").append("</td>");
            b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insertCurrency(netSum, true)).append("\t").append("</td>");
            b.append("<td style=\"width: 25px;\">").append("<br>").append("</td>");
            b.append("</tr>");
            b.append("<tr>");
            b.append("<td>").append("\t").append("<span style=\"text-align: right; vertical-align: middle; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_PAYMENT_METHOD") + ":")).append("</span>").append("\t").append("</td>");
            // Null is passed to insert when there is no payment type; otherwise its type name is
            // shown.
            b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insert(invoice.getPaymentType() == null ? null : invoice.getPaymentType().getTypeName())).append("</td>");
            b.append("<td style=\"width: 25px;\">").append("\t").append("</td>");
            b.append("<td style=\"text-align: right; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_TAX_SUM") + ":")).append("\t").append("</td>");
            b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insertCurrency(taxSum, true)).append("\t").append("</td>");
            b.append("<td style=\"width: 25px;\">").append("<br>").append("</td>");
            b.append("</tr>");
            b.append("<tr>");
            b.append("<td>").append("\t").append("<span style=\"text-align: right; vertical-align: middle; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_CREATION_TIME") + ":")).append("</span>").append("\t").append("</td>");
            // Dates are formatted with the shared Format date format only when set; otherwise null
            // goes to insert.
            b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insert(invoice.getInvoiceDate() == null ? null : Format.getDateFormat().format(invoice.getInvoiceDate()))).append("</td>");
            b.append("<td style=\"width: 25px;\">").append("\t").append("</td>");
            b.append("<td style=\"text-align: right; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_GROSS_SUM") + ":")).append("\t").append("</td>");
            b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insertCurrency(grossSum, true)).append("\t").append("</td>");
            b.append("<td style=\"width: 25px;\">").append("<br>").append("</td>");
            b.append("</tr>");
            b.append("<tr>");
            b.append("<td>").append("\t").append("<span style=\"text-align: right; vertical-align: middle; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_DEADLINE") + ":")).append("</span>").append("\t").append("</td>");
            b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insert(invoice.getDeadline() == null ? null : Format.getDateFormat().format(invoice.getDeadline()))).append("</td>");
            b.append("<td style=\"width: 25px;\">").append("\t").append("</td>");
            // For unpaid invoices, the paid and payment-time cells hold &nbsp;, so those rows keep
            // all six cells.
            if (invoice.isPaid()) {
                b.append("<td style=\"text-align: right; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_PAYED") + ":")).append("\t").append("</td>");
                // The paid marker is left-aligned, unlike the right-aligned values in the other
                // cells.
                b.append("<td style=\"text-align: left; vertical-align: middle;\">").append(insert("✔")).append("\t").append("</td>");
            } else {
                b.append("<td style=\"text-align: right; font-weight: bold;\">").append("&nbsp;").append("\t").append("</td>");
                b.append("<td style=\"text-align: right; vertical-align: middle;\">").append("&nbsp;").append("</td>");
            }
            b.append("<td style=\"width: 25px;\">").append("<br>").append("</td>");
            b.append("</tr>");
            b.append("<tr>");
            b.append("<td>").append("\t").append("<span style=\"text-align: right; vertical-align: middle; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_FULFILL_TIME") + ":")).append("</span>").append("\t").append("</td>");
            b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insert(invoice.getDeliverTime() == null ? null : Format.getDateFormat().format(invoice.getDeliverTime()))).append("</td>");
            b.append("<td style=\"width: 25px;\">").append("\t").append("</td>");
            // A paid invoice always gets the payment-time label; if its payment time is null, the
            // value cell receives insert(null).
            if (invoice.isPaid()) {
                b.append("<td style=\"text-align: right; font-weight: bold;\">").append(insert(InvoiceBundle.getString("INVOICE_PAYMENT_TIME") + ":")).append("\t").append("</td>");
                b.append("<td style=\"text-align: right; vertical-align: middle;\">").append(insert(invoice.getPaymentTime() == null ? null : Format.getDateFormat().format(invoice.getPaymentTime()))).append("\t").append("</td>");
            } else {
                b.append("<td style=\"text-align: right; font-weight: bold;\">").append("&nbsp;").append("\t").append("</td>");
                b.append("<td style=\"text-align: right; vertical-align: middle;\">").append("&nbsp;").append("</td>");
            }
            b.append("<td style=\"width: 25px;\">").append("<br>").append("</td>");
            b.append("</tr>");
            b.append("</tbody>");
            b.append("</table>");
        }
        return b.toString();
    }


}
