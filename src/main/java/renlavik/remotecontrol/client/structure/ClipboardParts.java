package renlavik.remotecontrol.client.structure;

public class ClipboardParts {
    
    // data arrival time.
    public long time;
    
    /**
     * data array buffer.
     */
    public byte[][] data;
    
}
