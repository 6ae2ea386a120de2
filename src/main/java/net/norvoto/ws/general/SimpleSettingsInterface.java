/*
 * Typed access on top of a text store. Each typed getter asks the text get with a null default, so
 * a null result can only mean the key is absent; it then parses the text and falls back to the
 * caller's default when the key is absent or the text does not parse. Each primitive getter goes
 * through its boxed twin and unboxes. Each typed setter turns its value into text and ends in
 * set(String, String), passing null straight through.
 */
package net.norvoto.ws.general;

import java.math.BigDecimal;

/**
 * Key-value settings kept as text. Implementations give the text access; the typed access reads
 * and writes the text form, and a value that is missing or does not parse gives the default.
 * Setting a null value removes the key.
 */
public interface SimpleSettingsInterface {

    /**
     * Implementations must hand back defaultValue for an absent key; the typed getters pass null
     * here and rely on a null result meaning absent.
     */
    String get(String key, String defaultValue);

    /**
     * Every typed setter ends here, with null for a null boxed value.
     */
    void set(String key, String value);

    void remove(String key);

    /**
     * A store that is always available needs no start.
     */
    default void start() {
    }

    /**
     * Counterpart of start; a store with nothing to release can keep this empty default.
     */
    default void stop() {
    }

    /**
     * The raw Enum and Class types make Enum.valueOf an unchecked call.
     */
    @SuppressWarnings("unchecked")
    default Enum get(String key, Enum defaultValue, Class<? extends Enum> type) {
        String s = get(key, (String) null);
        try {
            // Unlike the numeric getters, the text is not trimmed and Enum.valueOf matches the
            // constant name exactly, so for a constant RED a stored " RED" or "red" gives the
            // default.
            return s == null ? defaultValue : Enum.valueOf(type, s);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * The boxed call gets null as default, so absence and unparsable text both come back as null.
     * For example, a stored "abc" makes Byte.valueOf throw, the boxed getter returns null and this
     * method returns defaultValue.
     */
    default byte get(String key, byte defaultValue) {
        Byte b = get(key, (Byte) null);
        return b == null ? defaultValue : b;
    }

    default Byte get(String key, Byte defaultValue) {
        String s = get(key, (String) null);
        try {
            // Trimming lets " 12 " read as 12; text outside the byte range, such as "300", throws
            // NumberFormatException and gives the default.
            return s == null ? defaultValue : Byte.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default short get(String key, short defaultValue) {
        Short v = get(key, (Short) null);
        return v == null ? defaultValue : v;
    }

    default Short get(String key, Short defaultValue) {
        String s = get(key, (String) null);
        try {
            return s == null ? defaultValue : Short.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default int get(String key, int defaultValue) {
        Integer v = get(key, (Integer) null);
        return v == null ? defaultValue : v;
    }

    default Integer get(String key, Integer defaultValue) {
        String s = get(key, (String) null);
        try {
            return s == null ? defaultValue : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default long get(String key, long defaultValue) {
        Long v = get(key, (Long) null);
        return v == null ? defaultValue : v;
    }

    default Long get(String key, Long defaultValue) {
        String s = get(key, (String) null);
        try {
            return s == null ? defaultValue : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default float get(String key, float defaultValue) {
        Float v = get(key, (Float) null);
        return v == null ? defaultValue : v;
    }

    default Float get(String key, Float defaultValue) {
        String s = get(key, (String) null);
        try {
            // Float.valueOf also takes forms such as "NaN", "Infinity" or "1.5f", so these count
            // as values.
            return s == null ? defaultValue : Float.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default double get(String key, double defaultValue) {
        Double v = get(key, (Double) null);
        return v == null ? defaultValue : v;
    }

    default Double get(String key, Double defaultValue) {
        String s = get(key, (String) null);
        try {
            return s == null ? defaultValue : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default boolean get(String key, boolean defaultValue) {
        Boolean v = get(key, (Boolean) null);
        return v == null ? defaultValue : v;
    }

    /**
     * Only "true" and "false", in any case, count as a value.
     */
    default Boolean get(String key, Boolean defaultValue) {
        String s = get(key, (String) null);
        if (s == null) {
            return defaultValue;
        }
        // Trimmed, so " TRUE " counts as true, while "yes" or "1" give the default.
        s = s.trim();
        if (s.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        return s.equalsIgnoreCase("false") ? Boolean.FALSE : defaultValue;
    }

    default BigDecimal get(String key, BigDecimal defaultValue) {
        String s = get(key, (String) null);
        try {
            // BigDecimal also reads exponent forms such as "1E+3".
            return s == null ? defaultValue : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Stores the constant's name, which is the exact form the enum getter hands to Enum.valueOf,
     * so an override of toString does not change the stored text.
     */
    default void set(String key, Enum value, Class<? extends Enum> type) {
        set(key, value == null ? null : value.name());
    }

    default void set(String key, byte value) {
        set(key, String.valueOf(value));
    }

    default void set(String key, Byte value) {
        set(key, value == null ? null : value.toString());
    }

    default void set(String key, short value) {
        set(key, String.valueOf(value));
    }

    default void set(String key, Short value) {
        set(key, value == null ? null : value.toString());
    }

    default void set(String key, int value) {
        set(key, String.valueOf(value));
    }

    default void set(String key, Integer value) {
        set(key, value == null ? null : value.toString());
    }

    default void set(String key, long value) {
        set(key, String.valueOf(value));
    }

    default void set(String key, Long value) {
        set(key, value == null ? null : value.toString());
    }

    /**
     * String.valueOf may give exponent text such as "1.0E10", which the float getter reads back.
     */
    default void set(String key, float value) {
        set(key, String.valueOf(value));
    }

    default void set(String key, Float value) {
        set(key, value == null ? null : value.toString());
    }

    default void set(String key, double value) {
        set(key, String.valueOf(value));
    }

    default void set(String key, Double value) {
        set(key, value == null ? null : value.toString());
    }

    default void set(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    default void set(String key, Boolean value) {
        set(key, value == null ? null : value.toString());
    }

    /**
     * toPlainString keeps the text free of an exponent, so 1E+3 is stored as "1000".
     */
    default void set(String key, BigDecimal value) {
        set(key, value == null ? null : value.toPlainString());
    }
}
