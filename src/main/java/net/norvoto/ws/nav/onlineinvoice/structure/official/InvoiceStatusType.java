/*
 * Processing states an invoice can be reported in; each constant name is written as its XML value.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "InvoiceStatusType")
@XmlEnum
public enum InvoiceStatusType {

    RECEIVED,
    PROCESSING,
    SAVED,
    DONE,
    ABORTED;

}
