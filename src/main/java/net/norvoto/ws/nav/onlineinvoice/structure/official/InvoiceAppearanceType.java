/*
 * Lists the ways an invoice can appear; with no @XmlEnumValue, each constant name is written
 * unchanged as its XML value.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "InvoiceAppearanceType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data")
@XmlEnum
public enum InvoiceAppearanceType {

    PAPER,
    ELECTRONIC,
    EDI,
    UNKNOWN;

}
