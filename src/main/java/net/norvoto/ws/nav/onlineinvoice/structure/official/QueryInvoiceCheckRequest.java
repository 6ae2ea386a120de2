/*
 * Reuses the invoice data request shape under another root element. A check request therefore
 * carries exactly the same invoice number query as a data request.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "QueryInvoiceCheckRequest")
public class QueryInvoiceCheckRequest
    extends QueryInvoiceDataRequestType
{


}
