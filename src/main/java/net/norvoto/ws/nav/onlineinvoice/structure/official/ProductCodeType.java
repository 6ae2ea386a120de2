/*
 * Classifies a product by a required category plus an optional value and an optional own value;
 * none of the three has accessors, so only JAXB fills or reads them, and null optional fields are
 * omitted.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductCodeType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "productCodeCategory",
    "productCodeValue",
    "productCodeOwnValue"
})
public class ProductCodeType {

    @XmlElement(required = true)
    protected String productCodeCategory;
    protected String productCodeValue;
    protected String productCodeOwnValue;

}
