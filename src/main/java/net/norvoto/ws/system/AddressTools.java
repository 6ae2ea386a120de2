package net.norvoto.ws.system;

import java.util.StringJoiner;

import net.norvoto.ws.locale.ExtendedLocale;
import net.norvoto.ws.locale.Language;

/**
 * Writes addresses in the order the locale uses: Hungarian puts the postcode before the city and
 * the city before the street, the others the street first and the postcode after the city.
 */
public final class AddressTools {

    private AddressTools() {
    }

    /**
     * @param locale the address style, or null for the default locale
     */
    public static String toString(String state, String postcode, String city, ExtendedLocale locale) {
        if (isHungarian(locale)) {
            return join(" ", postcode, city);
        }
        return join(" ", join(", ", city, state), postcode);
    }

    /**
     * One line, e.g. "Name, 1234 City, Street 1." or "Name, 1 Street, City, ST 12345, Country".
     *
     * @param locale the address style, or null for the default locale
     */
    public static String toString(String country, String state, String postcode, String city, String street, String name, ExtendedLocale locale) {
        String cityPart = toString(state, postcode, city, locale);
        if (isHungarian(locale)) {
            return join(", ", name, cityPart, street, country);
        }
        return join(", ", name, street, cityPart, country);
    }

    /**
     * The address on separate lines, as written on an envelope, in the default locale's style.
     */
    public static String toPostalString(String country, String state, String postcode, String city, String street, String name) {
        String cityPart = toString(state, postcode, city, null);
        if (isHungarian(null)) {
            return join("\n", name, cityPart, street, country);
        }
        return join("\n", name, street, cityPart, country);
    }

    private static boolean isHungarian(ExtendedLocale locale) {
        return Language.HU.equals(locale == null ? Language.getDefaultLocale() : locale);
    }

    /**
     * Joins the parts that are not empty.
     */
    private static String join(String separator, String... parts) {
        StringJoiner joiner = new StringJoiner(separator);
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                joiner.add(part.trim());
            }
        }
        return joiner.toString();
    }
}
