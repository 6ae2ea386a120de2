/*
 * Format checks for a domestic VAT number, an EU VAT number and a postcode, each as a regular
 * expression; a null value, or an empty postcode, counts as valid.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import net.norvoto.commons.StringUtils;

public class OnlineInvoiceChecker {
	
	public static final String VAT_NUMBER = "[0-9]{8}";
	
	public static final String EU_VAT_NUMBER = "[A-Z]{2}[0-9A-Z]{2,13}";

	public static final String POSTCODE = "[A-Z0-9]{4,10}";
	
	public static boolean checkVatNumber(String vatNumber){
		if(vatNumber==null)
			return true;
		if(vatNumber.length()<8)
			return false;
		// Only the first eight characters are tested. Example: "12345678-1-23" gives "12345678",
		// which matches, so the rest is not checked.
		return vatNumber.substring(0, 8).matches(VAT_NUMBER);
	}
	
	public static boolean checkEuVatNumber(String euVatNumber){
		if(euVatNumber==null)
			return true;
		// The whole string must match: two uppercase letters, then 2 to 13 uppercase letters or
		// digits. Lowercase fails.
		return euVatNumber.matches(EU_VAT_NUMBER);
	}

	public static boolean checkPostcode(String postcode){
		if(StringUtils.isNullOrEmpty(postcode))
			return true;
		return postcode.matches(POSTCODE);
	}

}
