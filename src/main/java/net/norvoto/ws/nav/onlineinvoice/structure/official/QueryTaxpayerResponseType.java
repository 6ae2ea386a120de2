/*
 * Extends the inherited response fields with an information date, a validity flag and taxpayer
 * data, written in that order. All three are optional in the mapping and bound by field.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryTaxpayerResponseType", propOrder = {
    "infoDate",
    "taxpayerValidity",
    "taxpayerData"
})
@XmlSeeAlso({
    QueryTaxpayerResponse.class
})
public class QueryTaxpayerResponseType
    extends BasicOnlineInvoiceResponseType
{

    // Written as xs:dateTime. Null leaves the element out.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar infoDate;
    // A Boolean wrapper rather than a primitive, so null can mean the element was absent, distinct
    // from true or false. The getter returns it unboxed-free, so callers must handle null.
    protected Boolean taxpayerValidity;
    protected TaxpayerDataType taxpayerData;

    public XMLGregorianCalendar getInfoDate() {
        return infoDate;
    }

    public void setInfoDate(XMLGregorianCalendar value) {
        this.infoDate = value;
    }

    public Boolean isTaxpayerValidity() {
        return taxpayerValidity;
    }

    public void setTaxpayerValidity(Boolean value) {
        this.taxpayerValidity = value;
    }

    public TaxpayerDataType getTaxpayerData() {
        return taxpayerData;
    }

    public void setTaxpayerData(TaxpayerDataType value) {
        this.taxpayerData = value;
    }

}
