package net.norvoto.ws.numberrange.structure;

import java.util.Objects;

/**
 * Kind of documents a number range numbers. The key is stored in NUMBER_RANGE.CATEGORY and also
 * starts the default prefix, so it should be a short code; the name is shown to the user.
 * Categories are registered once through NumberRangeCategories.
 */
public class NumberRangeCategory {

    public final String key;
    public final String name;

    public NumberRangeCategory(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NumberRangeCategory && Objects.equals(key, ((NumberRangeCategory) obj).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return name;
    }
}
