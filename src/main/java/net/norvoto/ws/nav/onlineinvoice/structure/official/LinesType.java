/*
 * Holds all lines of an invoice plus a merged-item flag. Lines are added through the live list
 * from getLine, which is created on first call; the flag has no setter and is written as false
 * unless JAXB reads another value.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinesType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "mergedItemIndicator",
    "line"
})
public class LinesType {

    protected boolean mergedItemIndicator;
    @XmlElement(required = true)
    protected List<LineType> line;

    public List<LineType> getLine() {
        if (line == null) {
            line = new ArrayList<LineType>();
        }
        return this.line;
    }

}
