/*
 * Root InvoiceData element of the data namespace, holding the invoice number, issue date,
 * completeness flag and main body in that order. Callers set the number, date and body, then reach
 * the nested invoice again through getInvoiceMain. The required marks only describe the schema,
 * since every setter here accepts null.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Root of the invoice data document that is sent base64 encoded inside the manage invoice request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "invoiceNumber",
    "invoiceIssueDate",
    "completenessIndicator",
    "invoiceMain"
})
@XmlRootElement(name = "InvoiceData", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data")
public class InvoiceData {

    @XmlElement(required = true)
    protected String invoiceNumber;
    // Mapped to xsd:date, so the calendar passed to setInvoiceIssueDate should carry a date.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar invoiceIssueDate;
    // Primitive with no setter here, so it is always written and stays false unless JAXB reads
    // another value.
    protected boolean completenessIndicator;
    @XmlElement(required = true)
    protected InvoiceMainType invoiceMain;

    public void setInvoiceNumber(String value) {
        this.invoiceNumber = value;
    }

    public void setInvoiceIssueDate(XMLGregorianCalendar value) {
        this.invoiceIssueDate = value;
    }

    public InvoiceMainType getInvoiceMain() {
        return invoiceMain;
    }

    public void setInvoiceMain(InvoiceMainType value) {
        this.invoiceMain = value;
    }

}
