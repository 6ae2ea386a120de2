/*
 * Describes the invoicing software that sends a request: identifier, name, how it runs, main
 * version and developer details, written in propOrder. This class only exposes setters; JAXB reads
 * the fields directly when marshalling.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SoftwareType", propOrder = {
    "softwareId",
    "softwareName",
    "softwareOperation",
    "softwareMainVersion",
    "softwareDevName",
    "softwareDevContact",
    "softwareDevCountryCode",
    "softwareDevTaxNumber"
})
public class SoftwareType {

    // The first six elements are schema-required. Any of them left null is silently dropped from
    // the XML, so set all six before sending.
    @XmlElement(required = true)
    protected String softwareId;
    @XmlElement(required = true)
    protected String softwareName;
    @XmlElement(required = true)
    protected SoftwareOperationType softwareOperation;
    @XmlElement(required = true)
    protected String softwareMainVersion;
    @XmlElement(required = true)
    protected String softwareDevName;
    @XmlElement(required = true)
    protected String softwareDevContact;
    // The developer's country code and tax number are optional; null removes them from the output.
    protected String softwareDevCountryCode;
    protected String softwareDevTaxNumber;

    public void setSoftwareId(String value) {
        this.softwareId = value;
    }

    public void setSoftwareName(String value) {
        this.softwareName = value;
    }

    // Written as the constant name, LOCAL_SOFTWARE or ONLINE_SERVICE.
    public void setSoftwareOperation(SoftwareOperationType value) {
        this.softwareOperation = value;
    }

    public void setSoftwareMainVersion(String value) {
        this.softwareMainVersion = value;
    }

    public void setSoftwareDevName(String value) {
        this.softwareDevName = value;
    }

    public void setSoftwareDevContact(String value) {
        this.softwareDevContact = value;
    }

    public void setSoftwareDevCountryCode(String value) {
        this.softwareDevCountryCode = value;
    }

    public void setSoftwareDevTaxNumber(String value) {
        this.softwareDevTaxNumber = value;
    }

}
