package net.norvoto.ws.nav.onlineinvoice.structure;

/**
 * Data of the invoicing software, sent in every request.
 */
public class Software {

    /**
     * Exactly 18 characters of digits, capital letters and hyphens.
     */
    public String softwareId;
    public String softwareName;
    public String softwareMainVersion;
    public String softwareDevName;
    public String softwareDevContact;
    public String softwareDevCountryCode;
    /**
     * Optional; when given, the 8 digit taxpayer id of the developer.
     */
    public String softwareDevTaxnumber;
}
