/*
 * Request id, timestamp and request version, in that order, in the common namespace.
 * OnlineInvoiceUtils signs a request from its id and timestamp, formatting the timestamp to UTC
 * seconds. The id and version have setters only; the timestamp can also be read back.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicHeaderType", namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common", propOrder = {
    "requestId",
    "timestamp",
    "requestVersion"
})
public class BasicHeaderType {

    @XmlElement(required = true)
    protected String requestId;
    // Mapped to xsd dateTime, so the calendar is written in its lexical form, with an offset only
    // when the calendar has one.
    @XmlElement(required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar timestamp;
    @XmlElement(required = true)
    protected String requestVersion;

    public void setRequestId(String value) {
        this.requestId = value;
    }

    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XMLGregorianCalendar value) {
        this.timestamp = value;
    }

    public void setRequestVersion(String value) {
        this.requestVersion = value;
    }

}
