/*
 * Holds the detail block of an invoice head: category, delivery date, currency and exchange rate,
 * optional payment data, appearance and extra data entries. Fields bind directly and are written
 * in the propOrder sequence; the required ones are only marked so in the schema model, since the
 * setters accept null. The currency code and payment method can be read back, and extra data
 * entries are added through the list returned by getAdditionalInvoiceData.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceDetailType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "invoiceCategory",
    "invoiceDeliveryDate",
    "currencyCode",
    "exchangeRate",
    "paymentMethod",
    "paymentDate",
    "cashAccountingIndicator",
    "invoiceAppearance",
    "additionalInvoiceData"
})
public class InvoiceDetailType {

    @XmlElement(required = true)
    protected InvoiceCategoryType invoiceCategory;
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar invoiceDeliveryDate;
    @XmlElement(required = true)
    protected String currencyCode;
    // BigDecimal keeps the scale it was given, so a rate of 1 and one of 1.000000 are written as
    // different text.
    @XmlElement(required = true)
    protected BigDecimal exchangeRate;
    // Optional; a null method leaves the element out of the output.
    protected PaymentMethodType paymentMethod;
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar paymentDate;
    // Boxed Boolean, so null omits the element while true and false are both written.
    protected Boolean cashAccountingIndicator;
    @XmlElement(required = true)
    protected InvoiceAppearanceType invoiceAppearance;
    // Null until the first call to getAdditionalInvoiceData; there is no setter.
    protected List<AdditionalDataType> additionalInvoiceData;

    public void setInvoiceCategory(InvoiceCategoryType value) {
        this.invoiceCategory = value;
    }

    public void setInvoiceDeliveryDate(XMLGregorianCalendar value) {
        this.invoiceDeliveryDate = value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String value) {
        this.currencyCode = value;
    }

    public void setExchangeRate(BigDecimal value) {
        this.exchangeRate = value;
    }

    public PaymentMethodType getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethodType value) {
        this.paymentMethod = value;
    }

    public void setPaymentDate(XMLGregorianCalendar value) {
        this.paymentDate = value;
    }

    public void setCashAccountingIndicator(Boolean value) {
        this.cashAccountingIndicator = value;
    }

    public void setInvoiceAppearance(InvoiceAppearanceType value) {
        this.invoiceAppearance = value;
    }

    // Creates the list on first call and returns that same live list afterwards, so callers add
    // entries to it directly; an empty list writes no elements.
    public List<AdditionalDataType> getAdditionalInvoiceData() {
        if (additionalInvoiceData == null) {
            additionalInvoiceData = new ArrayList<AdditionalDataType>();
        }
        return this.additionalInvoiceData;
    }

}
