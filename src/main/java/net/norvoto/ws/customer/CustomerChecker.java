/*
 * Static format checks for VAT numbers, EU VAT numbers and postcodes; most of them accept null or
 * empty input as valid.
 */
package net.norvoto.ws.customer;

import net.norvoto.commons.StringUtils;

public class CustomerChecker {

    public final static String VAT_NUMBER = "[0-9]{8}";
    public final static String EU_VAT_NUMBER = "[A-Z]{2}[0-9A-Z]{2,13}";
    public final static String POSTCODE = "[A-Z0-9]{4,10}";

    /**
     * Only the first eight characters must be digits and the rest is ignored, so "12345678-1-42"
     * passes while "1234567" fails.
     */
    public static boolean checkVatNumber(String vatNumber) {
        if (StringUtils.isNullOrEmpty(vatNumber)) {
            return true;
        }
        if (vatNumber.length() < 8) {
            return false;
        }
        return vatNumber.substring(0, 8).matches(VAT_NUMBER);
    }

    public static boolean checkEuVatNumber(String euVatNumber) {
        if (StringUtils.isNullOrEmpty(euVatNumber)) {
            return true;
        }
        return euVatNumber.matches(EU_VAT_NUMBER);
    }

    /**
     * Unlike the one-argument form, empty input fails here. The value must match the EU pattern
     * and start with the country, ignoring case; for example, "DE123456789" with "de" passes.
     */
    public static boolean checkEuVatNumber(String euVatNumber, String country) {
        if (StringUtils.isNullOrEmpty(euVatNumber)) {
            return false;
        }
        if (!euVatNumber.matches(EU_VAT_NUMBER)) {
            return false;
        }
        return euVatNumber.toUpperCase().startsWith(country.toUpperCase());
    }

    /**
     * Allows uppercase letters and digits only, 4 to 10 characters; "1051" passes, but "sw1a 1aa"
     * fails on case and on the space.
     */
    public static boolean checkPostcode(String postcode) {
        if (StringUtils.isNullOrEmpty(postcode)) {
            return true;
        }
        return postcode.matches(POSTCODE);
    }

}
