/*
 * Root element of the token exchange reply: the encoded token and the start and end of its
 * validity. All three elements are required, and each has a getter.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The exchange token arrives base64 encoded and encrypted with the technical user's exchange key.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "encodedExchangeToken",
    "tokenValidityFrom",
    "tokenValidityTo"
})
@XmlRootElement(name = "TokenExchangeResponse")
public class TokenExchangeResponse
    extends BasicOnlineInvoiceResponseType
{

    // JAXB maps byte[] to base64Binary and decodes the text while unmarshalling. These bytes are
    // therefore the token still encrypted, with the base64 layer already removed.
    @XmlElement(required = true)
    protected byte[] encodedExchangeToken;
    // dateTime keeps the offset it was sent with. Convert with toGregorianCalendar() before
    // comparing against the local clock.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar tokenValidityFrom;
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar tokenValidityTo;

    public byte[] getEncodedExchangeToken() {
        return encodedExchangeToken;
    }

    public XMLGregorianCalendar getTokenValidityFrom() {
        return tokenValidityFrom;
    }

    public XMLGregorianCalendar getTokenValidityTo() {
        return tokenValidityTo;
    }

}
