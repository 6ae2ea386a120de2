/*
 * Two invoice directions; each constant name is written as its XML value.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "InvoiceDirectionType")
@XmlEnum
public enum InvoiceDirectionType {

    INBOUND,
    OUTBOUND;

}
