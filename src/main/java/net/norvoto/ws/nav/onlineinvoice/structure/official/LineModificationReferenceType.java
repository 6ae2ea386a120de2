/*
 * Points a line at a line of another invoice by number and says whether it is created or modified;
 * both elements are marked required. BigInteger holds any line number without overflow, and the
 * setters accept null.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LineModificationReferenceType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "lineNumberReference",
    "lineOperation"
})
public class LineModificationReferenceType {

    @XmlElement(required = true)
    protected BigInteger lineNumberReference;
    @XmlElement(required = true)
    protected LineOperationType lineOperation;

    public void setLineNumberReference(BigInteger value) {
        this.lineNumberReference = value;
    }

    public void setLineOperation(LineOperationType value) {
        this.lineOperation = value;
    }

}
