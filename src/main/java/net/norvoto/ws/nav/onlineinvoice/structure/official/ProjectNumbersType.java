/*
 * Wraps a repeating list of project number strings for JAXB binding in the data namespace.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectNumbersType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/data", propOrder = {
    "projectNumber"
})
public class ProjectNumbersType {

    @XmlElement(required = true)
    protected List<String> projectNumber;

    // Creates the list on first call, so callers never get null. With no setter, entries are added
    // or removed through the returned live list.
    public List<String> getProjectNumber() {
        if (projectNumber == null) {
            projectNumber = new ArrayList<String>();
        }
        return this.projectNumber;
    }

}
