/*
 * Callbacks that receive remote screen metadata, robot events, screenshots with their metadata and
 * image, and clipboard contents.
 */
package renlavik.remotecontrol.client.structure;

import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

public interface LocalScreenServiceListener {
    
    public void metadataUpdate(RemoteScreenMetadata metadata);
    
    public void robotEvent(RobotEvent event);
    
    public void screenEvent(ScreenShotMetadata metadata, BufferedImage image);
    
    public void clipboardChange(Transferable contents);
    
}
