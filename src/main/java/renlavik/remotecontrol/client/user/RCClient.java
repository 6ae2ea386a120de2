package renlavik.remotecontrol.client.user;

import java.awt.EventQueue;

import net.norvoto.ws.locale.Language;

/**
 * Start of the standalone client that RCRunnable launches (lib/RCClient.jar): the remote control
 * frame on its own, in the language the launching program stored in the working directory.
 */
public class RCClient {

    public static void main(String[] args) {
        Language.addAllLanguages();
        Language.check();
        EventQueue.invokeLater(() -> new RCFrame().setVisible(true));
    }

}
