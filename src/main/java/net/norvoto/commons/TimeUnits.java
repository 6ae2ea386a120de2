package net.norvoto.commons;

import java.util.Calendar;
import java.util.Date;

/**
 * Time spans counted in working days.
 */
public class TimeUnits {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private TimeUnits() {
    }

    /**
     * Adds the offset (a span in milliseconds held as a Date) to the start, counting only Monday
     * to Friday: each whole day of the offset moves to the next working day, so the weekend days
     * passed on the way are added as well. The part below a day is added as it is. Example: a
     * Friday start with a two-day offset gives the next Tuesday.
     */
    public static Date addWeekendDays(Date start, Date offset) {
        long days = offset.getTime() / DAY_MILLIS;
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        while (days > 0) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            int day = c.get(Calendar.DAY_OF_WEEK);
            if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
                days--;
            }
        }
        return new Date(c.getTimeInMillis() + offset.getTime() % DAY_MILLIS);
    }
}
