package net.norvoto.ws.remotehelper;

import icon.general.GeneralIcon;

import javax.swing.Icon;

import renlavik.remotecontrol.client.user.RCRunnable;

/**
 * Remote help: the remote-control client started in its own JVM, through which the developer can
 * see and control this machine.
 */
public final class RemoteHelper {

    private RemoteHelper() {
    }

    public static Icon getIcon(int size) {
        return GeneralIcon.get("remote_control", size);
    }

    /**
     * @return a thread that starts the remote-control client when it is started
     */
    public static Thread createInstance() {
        return new Thread(new RCRunnable(), "RemoteHelper");
    }
}
