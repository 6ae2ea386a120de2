/*
 * Immutable value holding a period and a resolution, with equality over all three fields.
 */
package net.norvoto.ws.statistics;

import java.util.Objects;

/**
 * Period (milliseconds, both bounds inclusive) and resolution a statistics component computes for.
 */
public final class StatisticsParameters {

    private final long startTime;
    private final long endTime;
    private final StatisticsResolution resolution;

    /**
     * The bounds are not checked; a start after the end is kept as given.
     */
    public StatisticsParameters(long startTime, long endTime, StatisticsResolution resolution) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.resolution = resolution;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Falls back to DAY when none was chosen.
     */
    public StatisticsResolution getResolution() {
        return resolution == null ? StatisticsResolution.DAY : resolution;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StatisticsParameters)) {
            return false;
        }
        StatisticsParameters o = (StatisticsParameters) obj;
        // Compares the stored resolution, not getResolution(), so parameters with a null
        // resolution differ from ones with DAY even though both report DAY.
        return startTime == o.startTime && endTime == o.endTime && Objects.equals(resolution, o.resolution);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal parameters hash alike.
        return Objects.hash(startTime, endTime, resolution);
    }
}
