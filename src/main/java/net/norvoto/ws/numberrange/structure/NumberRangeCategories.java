package net.norvoto.ws.numberrange.structure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the known categories, keyed by their stored key and kept in registration order.
 */
public class NumberRangeCategories {

    private static final Map<String, NumberRangeCategory> CATEGORIES = new LinkedHashMap<>();

    private NumberRangeCategories() {
    }

    /**
     * A later category with the same key replaces the earlier one.
     */
    public static synchronized void registerCategory(NumberRangeCategory category) {
        CATEGORIES.put(category.key, category);
    }

    /**
     * Returns null for a null or unregistered key.
     */
    public static synchronized NumberRangeCategory findCategory(String key) {
        return key == null ? null : CATEGORIES.get(key);
    }

    public static synchronized List<NumberRangeCategory> getCategories() {
        return new ArrayList<>(CATEGORIES.values());
    }
}
