package net.norvoto.ws.status;

/**
 * Receives the click on a notification of the status bar.
 */
public interface NotificationActionListener {

    void action(Notification n);
}
