/*
 * Adds a single tax number string to the inherited request fields, bound by field.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryTaxpayerRequestType", propOrder = {
    "taxNumber"
})
@XmlSeeAlso({
    QueryTaxpayerRequest.class
})
public class QueryTaxpayerRequestType
    extends BasicOnlineInvoiceRequestType
{

    // Taken as given: no format or length check happens here, and null is accepted by the setter.
    @XmlElement(required = true)
    protected String taxNumber;

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String value) {
        this.taxNumber = value;
    }

}
