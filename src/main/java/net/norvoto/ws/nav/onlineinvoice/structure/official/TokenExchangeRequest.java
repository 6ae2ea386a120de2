/*
 * Root element of the token exchange request. It declares no fields of its own, so it sends only
 * what BasicOnlineInvoiceRequestType holds.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "TokenExchangeRequest")
public class TokenExchangeRequest
    extends BasicOnlineInvoiceRequestType
{

}
