package net.norvoto.ws.statistics;

/**
 * Application-wide switches of the statistics charts, set once at startup.
 */
public class StatisticsConfiguration {

    /**
     * Draws horizontal grid lines at the value axis ticks of the charts.
     */
    public static boolean showRangeGridLines = false;

    private StatisticsConfiguration() {
    }
}
