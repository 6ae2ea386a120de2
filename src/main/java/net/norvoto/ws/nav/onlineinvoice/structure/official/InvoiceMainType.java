/*
 * Wraps a single invoice inside the main element of the invoice data; the field is optional in the
 * binding and is reached again through getInvoice.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceMainType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "invoice"
})
public class InvoiceMainType {

    protected InvoiceType invoice;

    public InvoiceType getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceType value) {
        this.invoice = value;
    }

}
