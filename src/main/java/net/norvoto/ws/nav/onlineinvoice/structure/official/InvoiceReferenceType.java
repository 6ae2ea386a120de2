/*
 * References the invoice that a modifying document changes: its number, a modifyWithoutMaster flag
 * and a modification index, written in that order. The index can be read back after it is set.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceReferenceType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "originalInvoiceNumber",
    "modifyWithoutMaster",
    "modificationIndex"
})
public class InvoiceReferenceType {

    @XmlElement(required = true)
    protected String originalInvoiceNumber;
    // Both this flag and the index below are primitives, so unset values are written as false and
    // 0.
    protected boolean modifyWithoutMaster;
    protected int modificationIndex;

    public void setOriginalInvoiceNumber(String value) {
        this.originalInvoiceNumber = value;
    }

    public void setModifyWithoutMaster(boolean value) {
        this.modifyWithoutMaster = value;
    }

    public int getModificationIndex() {
        return modificationIndex;
    }

    public void setModificationIndex(int value) {
        this.modificationIndex = value;
    }

}
