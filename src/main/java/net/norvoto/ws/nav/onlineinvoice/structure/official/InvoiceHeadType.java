/*
 * Groups the supplier, optional customer and detail data of one invoice, written in that order.
 * The detail is read back through getInvoiceDetail so callers can reach its currency and payment
 * data after the head is built.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceHeadType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "supplierInfo",
    "customerInfo",
    "invoiceDetail"
})
public class InvoiceHeadType {

    @XmlElement(required = true)
    protected SupplierInfoType supplierInfo;
    // Not required; null leaves the customer element out of the XML.
    protected CustomerInfoType customerInfo;
    @XmlElement(required = true)
    protected InvoiceDetailType invoiceDetail;

    public void setSupplierInfo(SupplierInfoType value) {
        this.supplierInfo = value;
    }

    public void setCustomerInfo(CustomerInfoType value) {
        this.customerInfo = value;
    }

    public InvoiceDetailType getInvoiceDetail() {
        return invoiceDetail;
    }

    public void setInvoiceDetail(InvoiceDetailType value) {
        this.invoiceDetail = value;
    }

}
