/*
 * Authentication header in the common namespace: login, password hash, tax number and request
 * signature. All four are required and written in that order.
 */
package net.norvoto.ws.nav.onlineinvoice.structure.official;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserHeaderType", namespace = "http://schemas.nav.gov.hu/NTCA/1.0/common", propOrder = {
    "login",
    "passwordHash",
    "taxNumber",
    "requestSignature"
})
public class UserHeaderType {

    @XmlElement(required = true)
    protected String login;
    // The password hash and the request signature are both CryptoType values, not plain strings.
    // This class only stores them and does not compute them.
    @XmlElement(required = true)
    protected CryptoType passwordHash;
    @XmlElement(required = true)
    protected String taxNumber;
    @XmlElement(required = true)
    protected CryptoType requestSignature;

    public void setLogin(String value) {
        this.login = value;
    }

    public void setPasswordHash(CryptoType value) {
        this.passwordHash = value;
    }

    public void setTaxNumber(String value) {
        this.taxNumber = value;
    }

    public void setRequestSignature(CryptoType value) {
        this.requestSignature = value;
    }

}
