/*
 * Adds no members to TaxNumberType. It is bound under its own type name in the data namespace, so
 * it appears as a distinct schema type.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerTaxNumberType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data")
public class CustomerTaxNumberType
    extends TaxNumberType
{

}
