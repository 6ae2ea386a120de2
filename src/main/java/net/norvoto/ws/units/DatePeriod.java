package net.norvoto.ws.units;

import java.util.Calendar;
import java.util.Date;

/**
 * Period counted from today, such as the last month. The start is the first and the end the last
 * millisecond of the period.
 */
public enum DatePeriod {

    TODAY, YESTERDAY, THIS_WEEK, LAST_WEEK, THIS_MONTH, LAST_MONTH, LAST_ONE_MONTH, LAST_THREE_MONTHS,
    THIS_YEAR, LAST_YEAR, LAST_ONE_YEAR;

    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Start of the period at midnight. For example on 15 March the last one month starts on
     * 16 February and the last month on 1 February.
     */
    public Date getStartDate() {
        Calendar c = today();
        switch (this) {
            case YESTERDAY:
                c.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case THIS_WEEK:
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                break;
            case LAST_WEEK:
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                c.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case THIS_MONTH:
                c.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case LAST_MONTH:
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, -1);
                break;
            case LAST_ONE_MONTH:
                c.add(Calendar.MONTH, -1);
                c.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case LAST_THREE_MONTHS:
                c.add(Calendar.MONTH, -3);
                c.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case THIS_YEAR:
                c.set(Calendar.DAY_OF_YEAR, 1);
                break;
            case LAST_YEAR:
                c.set(Calendar.DAY_OF_YEAR, 1);
                c.add(Calendar.YEAR, -1);
                break;
            case LAST_ONE_YEAR:
                c.add(Calendar.YEAR, -1);
                c.add(Calendar.DAY_OF_MONTH, 1);
                break;
            default:
                break;
        }
        return c.getTime();
    }

    /**
     * Last millisecond of the period.
     */
    public Date getEndDate() {
        Calendar c = today();
        switch (this) {
            case THIS_WEEK:
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                c.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case LAST_WEEK:
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                break;
            case THIS_MONTH:
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, 1);
                break;
            case LAST_MONTH:
                c.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case THIS_YEAR:
                c.set(Calendar.DAY_OF_YEAR, 1);
                c.add(Calendar.YEAR, 1);
                break;
            case LAST_YEAR:
                c.set(Calendar.DAY_OF_YEAR, 1);
                break;
            case YESTERDAY:
                break;
            default:
                c.add(Calendar.DAY_OF_MONTH, 1);
                break;
        }
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    /**
     * Start moved back to the beginning of its step of the resolution: its hour, day, week, month
     * or year.
     *
     * @param resolution length of a step in milliseconds, or null for the plain start
     */
    public Date getStartDate(Long resolution) {
        Calendar c = Calendar.getInstance();
        c.setTime(getStartDate());
        if (resolution != null) {
            truncate(c, resolution);
        }
        return c.getTime();
    }

    /**
     * End moved on to the end of its step of the resolution.
     */
    public Date getEndDate(Long resolution) {
        Calendar c = Calendar.getInstance();
        c.setTime(getEndDate());
        if (resolution != null) {
            truncate(c, resolution);
            c.add(resolution < DAY ? Calendar.HOUR_OF_DAY : resolution < 7 * DAY ? Calendar.DAY_OF_MONTH
                    : resolution < 28 * DAY ? Calendar.WEEK_OF_YEAR : resolution < 365 * DAY ? Calendar.MONTH : Calendar.YEAR, 1);
            c.add(Calendar.MILLISECOND, -1);
        }
        return c.getTime();
    }

    private static void truncate(Calendar c, long resolution) {
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (resolution >= DAY) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (resolution >= 365 * DAY) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        } else if (resolution >= 28 * DAY) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (resolution >= 7 * DAY) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        }
    }

    @Override
    public String toString() {
        return UnitsBundle.getString("UNITS_PERIOD_" + name());
    }
}
