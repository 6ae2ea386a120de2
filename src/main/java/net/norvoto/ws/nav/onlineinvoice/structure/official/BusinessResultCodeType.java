/*
 * Severity of a business validation message. OnlineInvoiceUtils filters messages by it using
 * identity comparison.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "BusinessResultCodeType")
@XmlEnum
public enum BusinessResultCodeType {

    ERROR,
    WARN,
    INFO;

}
