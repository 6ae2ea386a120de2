package renlavik.remotecontrol.client.network;

import java.awt.datatransfer.Transferable;

import renlavik.remotecontrol.client.structure.RobotEvent;

/**
 * Screen channel of a connection: both the viewing and the shared side send input events and
 * clipboard contents to the partner through it.
 */
public interface ScreenService {

    /**
     * Queues a mouse or keyboard event for the partner.
     * @param event
     */
    void inputEvent(RobotEvent event);

    /**
     * Sends a clipboard content to the partner.
     * @param contents
     */
    void sendClipboardData(Transferable contents);
}
