package net.norvoto.commons;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtils {

    /**
     * Date forms recognized by isValidDate besides the default locale's short and medium forms.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "yyyy.MM.dd", "yyyy. MM. dd.", "yyyy/MM/dd", "dd.MM.yyyy", "dd/MM/yyyy", "MM/dd/yyyy"};

    private DateUtils() {
    }

    public static Date startOfDay(Date date) {
        return TimeUtils.earliestTime(date);
    }

    public static Date endOfDay(Date date) {
        return TimeUtils.latestTime(date);
    }

    /**
     * True when the whole trimmed text is a date in one of the known forms, e.g. "2024-03-15" or
     * "15.03.2024". Impossible dates such as "2024-02-30" are rejected.
     */
    public static boolean isValidDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        String s = text.trim();
        DateFormat[] formats = new DateFormat[DATE_PATTERNS.length + 2];
        formats[0] = DateFormat.getDateInstance(DateFormat.SHORT);
        formats[1] = DateFormat.getDateInstance(DateFormat.MEDIUM);
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            formats[i + 2] = new SimpleDateFormat(DATE_PATTERNS[i]);
        }
        for (DateFormat format : formats) {
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            if (format.parse(s, position) != null && position.getIndex() == s.length()) {
                return true;
            }
        }
        return false;
    }
}
