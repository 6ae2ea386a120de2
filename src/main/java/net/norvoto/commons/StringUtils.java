package net.norvoto.commons;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtils {

    private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+([.]\\d+)?");
    private static final Pattern ROMAN = Pattern.compile("M{0,3}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})");

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Empty text for null.
     */
    public static String nullSafe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Cuts the text to at most maxLength characters, trimming it first when trim is set. Null
     * stays null.
     */
    public static String maximizeString(String s, int maxLength, boolean trim) {
        if (s == null) {
            return null;
        }
        if (trim) {
            s = s.trim();
        }
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    /**
     * Appends the value followed by the suffixes, with the separator before it when the builder
     * already holds text. A null or empty value appends nothing. Example: "Main St", "12", " ",
     * "." gives "Main St 12.".
     */
    public static void appendToStringBuilder(StringBuilder sb, CharSequence value, String separator, String... suffixes) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(separator);
        }
        sb.append(value);
        for (String suffix : suffixes) {
            sb.append(suffix);
        }
    }

    /**
     * Joins the parts with the separator; null for a null array.
     */
    public static String concat(String separator, String... parts) {
        return parts == null ? null : String.join(separator, parts);
    }

    /**
     * Splits the text at each occurrence of the separator (taken literally); null for a null or
     * empty text.
     */
    public static String[] split(String s, String separator) {
        return isNullOrEmpty(s) ? null : s.split(Pattern.quote(separator));
    }

    /**
     * Equal after trimming, with null counting as empty: null, "" and " " are all equal.
     */
    public static boolean equalsEssentially(String a, String b) {
        return nullSafe(a).trim().equals(nullSafe(b).trim());
    }

    /**
     * The text with its first character in upper case, e.g. "budapest" gives "Budapest".
     */
    public static String setFirstLetterCapital(String s) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * The text without any white space; null stays null.
     */
    public static String removeSpaces(String s) {
        return s == null ? null : s.replaceAll("\\s", "");
    }

    /**
     * True for a plain decimal number with an optional sign, such as "12", "-3" or "0.5".
     */
    public static boolean isNumeric(String s) {
        return s != null && NUMBER.matcher(s).matches();
    }

    /**
     * True for a Roman numeral such as "IV" or "xii", case ignored.
     */
    public static boolean isRomanDecimal(String s) {
        return !isNullOrEmpty(s) && ROMAN.matcher(s.toUpperCase()).matches();
    }

    public static int countOccurrences(String s, char c) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * Random letters and digits from a secure random source.
     */
    public static String generateRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Cuts the text into pieces of at most maxLength characters. With atSpaces a piece ends after
     * the last space that fits, where there is one. Null gives an empty list.
     */
    public static List<String> breakString(String s, int maxLength, boolean atSpaces) {
        List<String> pieces = new ArrayList<>();
        if (s == null) {
            return pieces;
        }
        int start = 0;
        while (start < s.length()) {
            int end = Math.min(s.length(), start + maxLength);
            if (atSpaces && end < s.length()) {
                int space = s.lastIndexOf(' ', end - 1);
                if (space >= start) {
                    end = space + 1;
                }
            }
            pieces.add(s.substring(start, end));
            start = end;
        }
        return pieces;
    }

    /**
     * One "key=value" line per entry, in the map's order. Backslashes, "=" and line breaks in
     * keys and values are escaped with a backslash. Null gives null.
     */
    public static String serializeLinkedMap(LinkedHashMap<String, String> map) {
        if (map == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(escape(e.getKey())).append('=').append(escape(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * Reads back what serializeLinkedMap wrote; null or empty gives an empty map.
     */
    public static LinkedHashMap<String, String> deserializeLinkedMap(String s) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (isNullOrEmpty(s)) {
            return map;
        }
        for (String line : s.split("\n")) {
            StringBuilder key = new StringBuilder();
            StringBuilder value = null;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                StringBuilder target = value == null ? key : value;
                if (c == '\\' && i + 1 < line.length()) {
                    char next = line.charAt(++i);
                    target.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
                } else if (c == '=' && value == null) {
                    value = new StringBuilder();
                } else {
                    target.append(c);
                }
            }
            map.put(key.toString(), value == null ? "" : value.toString());
        }
        return map;
    }

    private static String escape(String s) {
        return nullSafe(s).replace("\\", "\\\\").replace("=", "\\=").replace("\n", "\\n").replace("\r", "\\r");
    }
}
