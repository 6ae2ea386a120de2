/*
 * Detailed address in the base namespace. Country code, postal code, city, street name and public
 * place category are required, while number, building, staircase, floor and door are optional.
 * OnlineInvoiceUtils.getDetailedAddressStreet joins street name through door into one line, in
 * this same order, leaving out blank parts.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetailedAddressType", namespace = "http://schemas.nav.gov.hu/OSA/3.0/base", propOrder = {
    "countryCode",
    "postalCode",
    "city",
    "streetName",
    "publicPlaceCategory",
    "number",
    "building",
    "staircase",
    "floor",
    "door"
})
public class DetailedAddressType {

    // Has a setter but no getter, so code outside JAXB can write it but not read it back.
    @XmlElement(required = true)
    protected String countryCode;
    @XmlElement(required = true)
    protected String postalCode;
    @XmlElement(required = true)
    protected String city;
    @XmlElement(required = true)
    protected String streetName;
    @XmlElement(required = true)
    protected String publicPlaceCategory;
    // Optional parts. Null ones are left out of the XML and skipped when the street line is built.
    protected String number;
    protected String building;
    protected String staircase;
    protected String floor;
    protected String door;

    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String value) {
        this.postalCode = value;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String value) {
        this.streetName = value;
    }

    public String getPublicPlaceCategory() {
        return publicPlaceCategory;
    }

    public void setPublicPlaceCategory(String value) {
        this.publicPlaceCategory = value;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String value) {
        this.building = value;
    }

    public String getStaircase() {
        return staircase;
    }

    public void setStaircase(String value) {
        this.staircase = value;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String value) {
        this.floor = value;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String value) {
        this.door = value;
    }

}
