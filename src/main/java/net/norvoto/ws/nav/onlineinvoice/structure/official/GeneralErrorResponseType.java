/*
 * Basic response extended with a list of technical validation messages. XmlSeeAlso registers the
 * root element class with any context built from this type.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeneralErrorResponseType", propOrder = {
    "technicalValidationMessages"
})
@XmlSeeAlso({
    GeneralErrorResponse.class
})
public class GeneralErrorResponseType
    extends BasicOnlineInvoiceResponseType
{

    protected List<TechnicalValidationResultType> technicalValidationMessages;

    public List<TechnicalValidationResultType> getTechnicalValidationMessages() {
        // Created lazily, so the getter never returns null. An absent element therefore gives an
        // empty list, and callers can add to the returned live list.
        if (technicalValidationMessages == null) {
            technicalValidationMessages = new ArrayList<TechnicalValidationResultType>();
        }
        return this.technicalValidationMessages;
    }

}
