/*
 * Callback contract for screencast events: state changes, local metadata updates, robot input
 * events and new clipboard contents.
 */
package renlavik.remotecontrol.client.structure;

import java.awt.datatransfer.Transferable;

public interface RemoteScreenServiceListener {

    void stateChange(ScreencastState state);

    void metadataUpdate(LocalScreenMetadata localScreenMetadata);

    void robotEvent(RobotEvent event);

    void clipboardChange(Transferable transferable);
}
