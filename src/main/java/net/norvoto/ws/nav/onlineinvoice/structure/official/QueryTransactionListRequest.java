/*
 * Gives QueryTransactionListRequestType a root element, so a whole request can be marshalled. It
 * adds no fields of its own.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "QueryTransactionListRequest")
public class QueryTransactionListRequest
    extends QueryTransactionListRequestType
{


}
