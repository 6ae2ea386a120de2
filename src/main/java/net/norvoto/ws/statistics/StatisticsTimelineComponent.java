package net.norvoto.ws.statistics;

import java.sql.Timestamp;

import net.norvoto.ws.system.Log;

/**
 * A statistic computed interval by interval: the period is cut by the resolution and createData
 * gives one row for each interval.
 */
public abstract class StatisticsTimelineComponent extends StatisticsComponent {

    public StatisticsTimelineComponent(String key, String name) {
        super(key, name);
    }

    /**
     * The row of one interval, both bounds inclusive, or null for none.
     */
    public abstract Object[] createData(Timestamp start, Timestamp end) throws Exception;

    @Override
    public void run() {
        try {
            clearData();
            StatisticsParameters p = getParameters();
            if (p != null) {
                StatisticsResolution resolution = p.getResolution();
                for (long start = p.getStartTime(); start <= p.getEndTime() && isRunning(); ) {
                    long next = resolution.next(start);
                    long end = Math.min(next - 1, p.getEndTime());
                    Object[] row = createData(new Timestamp(start), new Timestamp(end));
                    if (row != null && isRunning()) {
                        addData(row);
                        setActualTime(end);
                    }
                    start = next;
                }
            }
        } catch (Exception e) {
            Log.error("Make timeline statistics: " + getKey(), e);
        }
        getActionListenerSet().fireActionPerformed("ready");
    }
}
