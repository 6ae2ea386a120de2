package net.norvoto.ws.numberrange.logic;

import java.util.Calendar;

import net.norvoto.ws.numberrange.structure.NumberRange;

/**
 * Helpers for building number range values.
 */
public class NumberRangeUtils {

    private NumberRangeUtils() {
    }

    /**
     * Builds an unused prefix from the category key, an "E" for electronic ranges, the current year
     * and an "M" for sample ranges, e.g. "PTE2024-". When that prefix is taken a counter is added:
     * "PTE2024/2-".
     */
    public static String createPrefix(NumberRange range) {
        String base = (range.category == null ? "" : range.category.key)
                + (range.electronic ? "E" : "")
                + Calendar.getInstance().get(Calendar.YEAR)
                + (range.sample ? "M" : "");
        String prefix = base + "-";
        for (int i = 2; NumberRangeLogic.isExistingPrefix(prefix); i++) {
            prefix = base + "/" + i + "-";
        }
        return prefix;
    }
}
