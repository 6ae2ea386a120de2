package net.norvoto.commons;

import java.util.Locale;
import java.util.Set;

/**
 * Countries by their ISO 3166 two-letter codes.
 */
public class Country {

    /**
     * The member states of the European Union.
     */
    private static final Set<String> EU_MEMBERS = Set.of("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES",
            "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK");

    private Country() {
    }

    /**
     * Name of the country in the default locale's language, e.g. "DE" gives "Germany". An
     * unknown code is returned as it is.
     */
    public static String getNameForCode(String code) {
        return new Locale("", code.toUpperCase()).getDisplayCountry();
    }

    public static boolean isEuMember(String code) {
        return code != null && EU_MEMBERS.contains(code.toUpperCase());
    }
}
