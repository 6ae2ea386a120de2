/*
 * JAXB-bound name, description and value triple in the data namespace. Field access means the
 * fields are read directly, and propOrder fixes the element order. InvoiceNote and InvoiceUniqueId
 * extend it and fill all three in their constructors.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdditionalDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "dataName",
    "dataDescription",
    "dataValue"
})
public class AdditionalDataType {

    // Each element is marked required, so it is mapped as mandatory in the XML.
    @XmlElement(required = true)
    protected String dataName;
    @XmlElement(required = true)
    protected String dataDescription;
    @XmlElement(required = true)
    protected String dataValue;

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String value) {
        this.dataName = value;
    }

    public void setDataDescription(String value) {
        this.dataDescription = value;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String value) {
        this.dataValue = value;
    }

}
