/*
 * Holds the current and available page numbers of a digest result; the ints have no accessors and
 * read as 0 when an element is missing.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceDigestResultType", propOrder = {
    "currentPage",
    "availablePage"
})
public class InvoiceDigestResultType {

    protected int currentPage;
    protected int availablePage;

}
