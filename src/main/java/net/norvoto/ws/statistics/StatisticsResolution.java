package net.norvoto.ws.statistics;

import java.util.Calendar;

/**
 * Length of the intervals a period is divided into. toString gives the localized name, which
 * valueOf accepts back, as it does the constant names.
 */
public final class StatisticsResolution {

    public static final StatisticsResolution DAY = new StatisticsResolution("DAY", Calendar.DAY_OF_MONTH, 86400000L);
    public static final StatisticsResolution WEEK = new StatisticsResolution("WEEK", Calendar.WEEK_OF_YEAR, 7 * 86400000L);
    public static final StatisticsResolution MONTH = new StatisticsResolution("MONTH", Calendar.MONTH, 2629800000L);
    public static final StatisticsResolution YEAR = new StatisticsResolution("YEAR", Calendar.YEAR, 31557600000L);

    private static final StatisticsResolution[] VALUES = {DAY, WEEK, MONTH, YEAR};

    private final String key;
    private final int calendarField;
    private final long time;

    private StatisticsResolution(String key, int calendarField, long time) {
        this.key = key;
        this.calendarField = calendarField;
        this.time = time;
    }

    /**
     * Average length of one interval in milliseconds.
     */
    public long getTime() {
        return time;
    }

    /**
     * The start of the interval following the one starting at time.
     */
    public long next(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(calendarField, 1);
        return c.getTimeInMillis();
    }

    /**
     * DAY for an unknown name.
     */
    public static StatisticsResolution valueOf(String name) {
        for (StatisticsResolution r : VALUES) {
            if (r.key.equals(name) || r.toString().equals(name)) {
                return r;
            }
        }
        return DAY;
    }

    /**
     * The resolution that divides the period into a readable number of intervals: days up to two
     * months, weeks up to half a year, months up to five years, years beyond.
     */
    public static StatisticsResolution getDefaultForPeriod(long start, long end) {
        long length = end - start;
        if (length < 5259600000L) {
            return DAY;
        } else if (length < 15778800000L) {
            return WEEK;
        } else if (length < 157788000000L) {
            return MONTH;
        }
        return YEAR;
    }

    @Override
    public String toString() {
        return StatisticsBundle.getString("STATS_RESOLUTION_" + key);
    }
}
