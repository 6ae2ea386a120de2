package net.norvoto.ws.customer;

import java.util.regex.Pattern;

/**
 * Checks on Hungarian customer data.
 */
public class CustomerTools {

    /**
     * Eight digit base number, optionally followed by the VAT code (1 to 5) and the two digit area
     * code, with or without hyphens: "12345676", "12345676-2-41" or "12345676241".
     */
    private static final Pattern VAT_NUMBER = Pattern.compile("\\d{8}(-?[1-5]-?\\d{2})?");
    /**
     * Legal forms that mark a name as a business (company, partnership, sole trader, cooperative,
     * association or foundation), as separate words.
     */
    private static final Pattern BUSINESS = Pattern.compile(
            "(?iu)(^|[\\s.,])(kft|bt|zrt|nyrt|rt|kkt|kht|nkft|nonprofit|e\\.?\\s?v|egyéni vállalkozó|szövetkezet|egyesület|alapítvány|közhasznú)([\\s.,]|$)");

    private CustomerTools() {
    }

    /**
     * The base number's eighth digit must match its check digit: the first seven digits weighted
     * 9, 7, 3, 1, 9, 7, 3, and the last digit of the sum taken from ten (0 stays 0).
     */
    public static boolean isHungarianVatNumberValid(String vatNumber) {
        if (vatNumber == null || !VAT_NUMBER.matcher(vatNumber.trim()).matches()) {
            return false;
        }
        int[] weights = {9, 7, 3, 1, 9, 7, 3};
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += (vatNumber.trim().charAt(i) - '0') * weights[i];
        }
        return (10 - sum % 10) % 10 == vatNumber.trim().charAt(7) - '0';
    }

    /**
     * Whether the name carries the legal form of a business, e.g. "Minta Kft." or "Példa Bt".
     */
    public static boolean isHungarianBusiness(String name) {
        return name != null && BUSINESS.matcher(name).find();
    }
}
