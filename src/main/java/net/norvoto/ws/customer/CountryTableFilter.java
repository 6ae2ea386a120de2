/*
 * Turns the filter's min value into an SQL condition on a country column, matching the country
 * code case-insensitively.
 */
package net.norvoto.ws.customer;

import java.util.Locale;

import net.norvoto.ws.locale.Language;
import net.norvoto.ws.table.filter.StringTableFilter;

public class CountryTableFilter extends StringTableFilter {

    public String getFilter() {
        if (min == null) {
            return "(" + column.getFilterField() + " IS NULL" + " OR " + column.getFilterField() + "='')";
        }
        // A blank value or "-" is handled the same as null, selecting rows whose country is NULL
        // or an empty string.
        if (((String) min).isEmpty() || ((String) min).equals("-")) {
            return "(" + column.getFilterField() + " IS NULL" + " OR " + column.getFilterField() + "='')";
        }
        // escape quotes, the value is embedded in an SQL literal
        String code = min.toString().toUpperCase(Locale.ROOT).replace("'", "''");
        // Example: with default country HU, the input "hu" gives (UPPER(f)='HU' OR f IS NULL), so
        // rows with no country also match.
        if (code.equalsIgnoreCase(Language.getDefaultLocale().getLocale().getCountry())) {
            return "(UPPER(" + column.getFilterField() + ")='" + code + "' OR " + column.getFilterField() + " IS NULL)";
        } else {
            return "UPPER(" + column.getFilterField() + ")='" + code + "'";
        }

    }

}
