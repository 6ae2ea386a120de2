/*
 * Tracks the last clipboard content id and parts received per content id.
 */
package renlavik.remotecontrol.client.structure;

import java.util.HashMap;
import java.util.Map;

public class ClipboardModel {
    public byte lastContentId = 0;
    
    public final Map<Byte, ClipboardParts> receivedParts = new HashMap<>();
}
