/*
 * Accumulator fields: a start time, frameCreated and dataSent totals, and two lists of sampled
 * rates.
 */
package renlavik.remotecontrol.client.structure;

import java.util.LinkedList;

public class RemoteStatsData {

    public long startTime;
    public long frameCreated;
    public long dataSent;
    public LinkedList<Double> frameRates = new LinkedList<>();
    public LinkedList<Double> dataRates = new LinkedList<>();
}
