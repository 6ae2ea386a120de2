/*
 * Public holder for a duration plus current and average frame and data rates.
 */
package renlavik.remotecontrol.client.structure;

public class RemoteStats {

    public long duration;
    public double frameRate;
    public double dataRate;
    public double averageFrameRate;
    public double averageDataRate;
}
