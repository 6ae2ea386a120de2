/*
 * Renders an InvoiceCustomer as a two-column HTML table of labels and values, with labels taken
 * from the invoice resource bundle. getSource builds the table, getNameString adds status flags to
 * the name, and insertRow skips blank values. A null customer therefore yields an empty string,
 * and a customer with only a name yields a one-row table.
 */
package net.norvoto.ws.invoice;

import java.util.Objects;
import java.util.ResourceBundle;

import net.norvoto.ws.print.HTMLPage;

public class InvoiceCustomerHTMLPage
    extends HTMLPage<InvoiceCustomer>
{
    private final static ResourceBundle bundle = InvoiceBundle.getResource();
    
    @Override
    public String getSource(InvoiceCustomer x)
    {
        final StringBuilder b = new StringBuilder();
        if (x != null)
        {
            b.append("<table style=\"text-align: left;\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\">");
            b.append("<tbody>");
            insertRow(b, bundle.getString("INVOICE_NAME"), getNameString(x));
            insertRow(b, bundle.getString("INVOICE_ADDRESS"), x.getAddress());
            insertRow(b, bundle.getString("INVOICE_SELF_EMPLOYED_NAME"), x.getSelfEmployedName());
            insertRow(b, bundle.getString("INVOICE_SELF_EMPLOYED_NUMBER"), x.getSelfEmployedNumber());
            insertRow(b, bundle.getString("INVOICE_VAT_NUMBER"), x.getVatNumber());
            insertRow(b, bundle.getString("INVOICE_EU_VAT_NUMBER"), x.getEuVatNumber());
            b.append("</tbody>");
            b.append("</table>");
        }
        
        return b.toString();
    }
    
    /**
     * A parenthesized suffix is added only when self-employed or small-taxpayer is Boolean.TRUE,
     * and null counts as false. With both flags set the result reads name (self-employed label,
     * small-taxpayer label). With one flag set, only that label appears inside the parentheses.
     */
    private String getNameString(InvoiceCustomer x)
    {
        final StringBuilder nameString = new StringBuilder();
        nameString.append(x.getName());
        if (Objects.equals(x.getSelfEmployed(), Boolean.TRUE) || Objects.equals(x.getSmallTaxpayer(),Boolean.TRUE))
        {
            nameString.append(" (");
            if (Objects.equals(x.getSelfEmployed(), Boolean.TRUE))
                nameString.append(insert(bundle.getString("INVOICE_SELF_EMPLOYED")));
            if (Objects.equals(x.getSmallTaxpayer(), Boolean.TRUE))
            {
                if (Objects.equals(x.getSelfEmployed(), Boolean.TRUE))
                {
                    nameString.append(insert(", "));

                }
                nameString.append(insert(bundle.getString("INVOICE_SMALL_TAXPAYER")));
            }
            nameString.append(")");
        }
        return nameString.toString();
    }
    
    /**
     * A null or whitespace-only value drops the whole row, so absent fields leave no empty line.
     * The third cell is a fixed 25px spacer.
     */
    private void insertRow(StringBuilder b, String key, String value)
    {
        if (value == null || value.trim().isEmpty())
            return;
        
        b.append("<tr>");
        b.append("<td style=\"text-align: right;\">").append(insert(key+":")).append("</td>");
        b.append("<td >").append(insert(value)).append("</td>");
        b.append("<td style=\"width: 25px;\"></td>");
        b.append("</tr>");
    }
        
}
