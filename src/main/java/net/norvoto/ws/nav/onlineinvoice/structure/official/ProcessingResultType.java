/*
 * Result for one processed invoice: its index, status, and any technical and business validation
 * messages. The index and status are read back, and the message lists are created empty on first
 * access when JAXB found none, so callers can loop over them without null checks.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessingResultType", propOrder = {
    "index",
    "invoiceStatus",
    "technicalValidationMessages",
    "businessValidationMessages"
})
public class ProcessingResultType {

    // Primitive and not marked required, so a missing element leaves it 0.
    protected int index;
    @XmlElement(required = true)
    protected InvoiceStatusType invoiceStatus;
    protected List<TechnicalValidationResultType> technicalValidationMessages;
    protected List<BusinessValidationResultType> businessValidationMessages;

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public InvoiceStatusType getInvoiceStatus() {
        return invoiceStatus;
    }

    // Returns the same list instance on every call; changes made through it change this object.
    public List<TechnicalValidationResultType> getTechnicalValidationMessages() {
        if (technicalValidationMessages == null) {
            technicalValidationMessages = new ArrayList<TechnicalValidationResultType>();
        }
        return this.technicalValidationMessages;
    }

    public List<BusinessValidationResultType> getBusinessValidationMessages() {
        if (businessValidationMessages == null) {
            businessValidationMessages = new ArrayList<BusinessValidationResultType>();
        }
        return this.businessValidationMessages;
    }

}
