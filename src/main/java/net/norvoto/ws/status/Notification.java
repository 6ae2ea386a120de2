package net.norvoto.ws.status;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import net.norvoto.ws.system.Settings;

/**
 * Entry of the notification list of the status bar, for example a deadline that is near. The
 * higher the priority, the higher it stands in the list.
 */
public class Notification {

    private final long time;
    private final List<NotificationActionListener> listeners = new ArrayList<>();
    private Object source;
    private Object userObject;
    private String object;
    private String notice;
    private Icon icon;
    private int priority;

    /**
     * @param time the moment the notification is about, in milliseconds
     */
    public Notification(long time) {
        this.time = time;
    }

    public Notification(long time, String notice, Icon icon, NotificationActionListener listener, Object userObject) {
        this(time);
        this.notice = notice;
        this.icon = icon;
        this.userObject = userObject;
        addNotificationActionListener(listener);
    }

    /**
     * @return the most notifications the status bar keeps, from the status settings
     */
    public static int getMaximumNotificationCount() {
        return Settings.getInstance().get("status.maximumNotificationCount", 50);
    }

    public long getTime() {
        return time;
    }

    /**
     * @param source the object that created the notification
     */
    public void setSource(Object source) {
        this.source = source;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void addNotificationActionListener(NotificationActionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Tells the listeners that the user chose this notification.
     */
    void fireAction() {
        for (NotificationActionListener l : new ArrayList<>(listeners)) {
            l.action(this);
        }
    }

    /**
     * Two notifications about the same thing with the same text are one, whoever created them.
     */
    boolean isSame(Notification n) {
        return time == n.time && Objects.equals(notice, n.notice) && Objects.equals(object, n.object)
                && Objects.equals(userObject, n.userObject) && (source == null || n.source == null || source.getClass() == n.source.getClass());
    }

    /**
     * Whether this notification comes from an earlier run of the sender of n: another object of
     * the same class, about the same kind of thing. The new run's notifications replace its own.
     */
    boolean isOfEarlierRun(Notification n) {
        return source != null && n.source != null && source != n.source && source.getClass() == n.source.getClass()
                && userObject != null && n.userObject != null && userObject.getClass() == n.userObject.getClass();
    }
}
