package net.norvoto.commons;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time helpers.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The current time shifted by the default zone's offset, so that its fields read in the local
     * zone show the UTC date and time.
     */
    public static Date getUtcTime() {
        return convertToUTC(new Date());
    }

    /**
     * The time shifted by the default zone's offset at that instant, so that its fields read in
     * the local zone show the UTC date and time.
     */
    public static Date convertToUTC(Date time) {
        return new Date(time.getTime() - TimeZone.getDefault().getOffset(time.getTime()));
    }

    /**
     * 00:00:00.000 of the day of the time.
     */
    public static Date earliestTime(Date time) {
        return dayBound(time, 0, 0, 0, 0);
    }

    /**
     * 23:59:59.999 of the day of the time.
     */
    public static Date latestTime(Date time) {
        return dayBound(time, 23, 59, 59, 999);
    }

    private static Date dayBound(Date time, int hour, int minute, int second, int millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millis);
        return c.getTime();
    }
}
