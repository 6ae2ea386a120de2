/*
 * Static helpers for online invoice handling. One checks whether any invoice in a list is in
 * SETTINGS_ERROR state. Two build an HTML error message for an invoice, either from its stored
 * state and messages or from texts passed in. Another picks one additional-data entry by a fixed
 * name. The last decodes the invoice XML carried in a query result and unmarshals it with JAXB.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.bind.JAXBException;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.XmlUtils;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.nav.onlineinvoice.structure.official.AdditionalDataType;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceData;
import net.norvoto.ws.nav.onlineinvoice.structure.official.InvoiceDataResultType;

public class OnlineInvoiceTools {

    /**
     * Returns true at the first invoice in SETTINGS_ERROR; an empty list gives false. Each element
     * checked must have a non-null onlineInvoice.
     */
    public static boolean invoicesHasSettingsError(List<Invoice> invoices) {
        for (Invoice invoice : invoices) {
            if (invoice.onlineInvoice.state == OnlineInvoiceState.SETTINGS_ERROR) {
                return true;
            }
        }
        return false;
    }
    
    public static String createInvoiceErrorHtml(Invoice invoice) {
        StringBuilder errorString = new StringBuilder();
        errorString.append("<html><div style=\"width: 400px;\">");
        errorString.append("<p><strong><font color=\"red\">");
        errorString.append("Hiba történt a számlák online rendszerben történő rögzítése során.");
        errorString.append("</font></strong></p>");
        final OnlineInvoiceData onlineInvoiceData = invoice.onlineInvoice;
        final OnlineInvoiceState onlineInvoiceState = invoice.onlineInvoice.state;
        if (!StringUtils.isNullOrEmpty(onlineInvoiceState.description)) {
            errorString.
                append("<p>&nbsp;</p><p>").
                append(onlineInvoiceState.description).
                append("</p>");
        }
        errorString.append("<p>&nbsp;</p><p>");
        errorString.append("Számla sorszáma: ");
        errorString.append("<b>");
        errorString.append(invoice.referenceNumber);
        errorString.append("</b>");
        errorString.append("</p>");
        errorString.append("<p>");
        errorString.append("Kiállítás kelte: ");
        errorString.append("<b>");
        // The date is formatted with the application's shared date format, so it matches dates
        // shown elsewhere.
        errorString.append(Format.getDateFormat().format(invoice.invoiceDate));
        errorString.append("</b>");
        errorString.append("</p>");
        // A null or empty array skips the section. Blank entries are skipped one by one, so an
        // array such as {"", null} still prints the heading above an empty list.
        if (onlineInvoiceData.errorMessages!=null && onlineInvoiceData.errorMessages.length>0) {
            errorString.append("<p>&nbsp;</p><p>");
            errorString.append("Problémák: ");
            errorString.append("</p>");
            errorString.append("<ul>");
            for (String error : onlineInvoiceData.errorMessages) {
                if (!StringUtils.isNullOrEmpty(error)) {
                    errorString.append("<li><b>");
                    errorString.append(error);
                    errorString.append("</b></li>");
                }
            }
            errorString.append("</ul>");
        }
        if (!StringUtils.isNullOrEmpty(onlineInvoiceState.todo)) {
            errorString.
                append("<p>&nbsp;</p><p>").
                append("Teendők: ").
                append("</p>").
                append("<p><b>").
                append(onlineInvoiceState.todo).
                append("</b></p>");
        }
        errorString.append("</div></html>");
        return errorString.toString();
    }
    
    /**
     * Uses the same layout as the other overload, but all texts come from the arguments and error
     * is one bold paragraph instead of a list. Only the reference number and date are read from
     * the invoice.
     */
    public static String createInvoiceErrorHtml(Invoice invoice, String description, String error, String todo) {
        StringBuilder errorString = new StringBuilder();
        errorString.append("<html><div style=\"width: 400px;\">");
        errorString.append("<p><strong><font color=\"red\">");
        errorString.append("Hiba történt a számlák online rendszerben történő rögzítése során.");
        errorString.append("</font></strong></p>");
        if (!StringUtils.isNullOrEmpty(description)) {
            errorString.
                append("<p>&nbsp;</p><p>").
                append(description).
                append("</p>");
        }
        errorString.append("<p>&nbsp;</p><p>");
        errorString.append("Számla sorszáma: ");
        errorString.append("<b>");
        errorString.append(invoice.referenceNumber);
        errorString.append("</b>");
        errorString.append("</p>");
        errorString.append("<p>");
        errorString.append("Kiállítás kelte: ");
        errorString.append("<b>");
        errorString.append(Format.getDateFormat().format(invoice.invoiceDate));
        errorString.append("</b>");
        errorString.append("</p>");
        if (!StringUtils.isNullOrEmpty(error)) {
            errorString.
                append("<p>&nbsp;</p><p>").
                append("Probléma: ").
                append("</p>").
                append("<p><b>").
                append(error).
                append("</b></p>");
        }
        if (!StringUtils.isNullOrEmpty(todo)) {
            errorString.
                append("<p>&nbsp;</p><p>").
                append("Teendők: ").
                append("</p>").
                append("<p><b>").
                append(todo).
                append("</b></p>");
        }
        errorString.append("</div></html>");
        return errorString.toString();
    }
    
    /**
     * Returns the first entry whose name equals the fixed key, or null when none does. Calling
     * equals on the constant means entries with a null name are skipped rather than throwing.
     */
    public static AdditionalDataType findUniqueIdData(List<AdditionalDataType> dataList) {
        for (AdditionalDataType data : dataList) {
            if ("A00001_UID".equals(data.getDataName())) {
                return data;
            }
        }
        return null;
    }
    
    public static InvoiceData getInvoiceFromResult(InvoiceDataResultType result) throws UnsupportedEncodingException, JAXBException {
        // The result bytes are decoded as UTF-8 before unmarshalling; the checked
        // UnsupportedEncodingException comes from this String constructor.
        String invoiceXml = new String(result.getInvoiceData(), "UTF-8");
        // The unmarshalled object is cast to InvoiceData; an object of any other type fails with
        // ClassCastException.
        return (InvoiceData)XmlUtils.unmarshal(invoiceXml, InvoiceData.class);
    }
}
