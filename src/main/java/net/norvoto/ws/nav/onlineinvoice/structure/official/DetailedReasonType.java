/*
 * Pairs a case text with a reason text. The field is named _case because case is a Java keyword,
 * and the element name maps it back to case.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetailedReasonType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "_case",
    "reason"
})
public class DetailedReasonType {

    @XmlElement(name = "case", required = true)
    protected String _case;
    @XmlElement(required = true)
    protected String reason;

    public void setCase(String value) {
        this._case = value;
    }

    public void setReason(String value) {
        this.reason = value;
    }

}
