package net.norvoto.ws.status;

/**
 * Object that tells how its deadline notifications read. A null or empty result means the
 * generic text is used.
 */
public interface NotificationInfoInterface {

    /**
     * @return the name of the object shown in the notification
     */
    String getNotificationObject();

    /**
     * @return the notice shown in the notification
     */
    String getNotificationNotice();
}
