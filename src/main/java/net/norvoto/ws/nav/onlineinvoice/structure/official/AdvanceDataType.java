/*
 * A single boolean element. As a primitive it defaults to false and is always written, even if it
 * was never set.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdvanceDataType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "advanceIndicator"
})
public class AdvanceDataType {

    protected boolean advanceIndicator;

    public void setAdvanceIndicator(boolean value) {
        this.advanceIndicator = value;
    }

}
