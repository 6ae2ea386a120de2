package net.norvoto.ws.status;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.norvoto.ws.format.Format;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.system.StartStop;

/**
 * Bottom line of the main window: a message that disappears after a while, the progress of
 * running jobs, the database mode and the notification list.
 */
public class StatusBar extends JPanel implements StartStop {

    private static final StatusBar INSTANCE = new StatusBar();
    /**
     * A message stays this long in milliseconds.
     */
    private static final int MESSAGE_TIME = 10000;

    private final JLabel message = new JLabel();
    private final JPanel progresses = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    private final JLabel pcName = new JLabel();
    private final JLabel mode = new JLabel();
    private final JButton notificationButton = new JButton(TangoIcon.get("status/software-update-urgent", 16));
    private final JPopupMenu notificationPopup = new JPopupMenu();
    private final List<Notification> notifications = new ArrayList<>();
    private final Timer messageTimer = new Timer(MESSAGE_TIME, e -> message.setText(""));

    private StatusBar() {
        super(new BorderLayout(10, 0));
        setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        messageTimer.setRepeats(false);
        notificationButton.setBorderPainted(false);
        notificationButton.setContentAreaFilled(false);
        notificationButton.addActionListener(e -> notificationPopup.show(notificationButton, 0, -notificationPopup.getPreferredSize().height));

        JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        east.add(progresses);
        east.add(pcName);
        east.add(mode);
        east.add(notificationButton);
        add(message, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
        update();
    }

    public static StatusBar getInstance() {
        return INSTANCE;
    }

    @Override
    public void start() {
        update();
    }

    /**
     * Clears the message and drops the notifications.
     */
    @Override
    public void stop() {
        SwingUtilities.invokeLater(() -> {
            messageTimer.stop();
            message.setText("");
            notificationPopup.setVisible(false);
            synchronized (notifications) {
                notifications.clear();
            }
            update();
        });
    }

    public void setMessage(String text) {
        setMessage(text, null);
    }

    public void setInfoMessage(String text) {
        setMessage(text, TangoIcon.get("status/dialog-information", 16));
    }

    public void setWarningMessage(String text) {
        setMessage(text, TangoIcon.get("status/dialog-warning", 16));
    }

    public void setErrorMessage(String text) {
        setMessage(text, TangoIcon.get("status/dialog-error", 16));
    }

    private void setMessage(String text, Icon icon) {
        SwingUtilities.invokeLater(() -> {
            message.setText(text);
            message.setIcon(icon);
            messageTimer.restart();
        });
    }

    /**
     * Shows the database mode.
     */
    public void setMode(String name, Icon icon) {
        SwingUtilities.invokeLater(() -> {
            mode.setText(name);
            mode.setIcon(icon);
        });
    }

    /**
     * Shows the name of this computer, or nothing for null.
     */
    public void setPcName(String name) {
        SwingUtilities.invokeLater(() -> pcName.setText(name));
    }

    /**
     * Creates a progress line for a job.
     */
    public ProgressInterface progress() {
        return new Progress();
    }

    /**
     * Adds the notification unless the same one is already listed or the list is full; whether
     * notifications are switched on is asked by their senders. The notifications of an earlier run
     * of its sender go.
     *
     * @return true if it was added
     */
    public boolean addNotification(Notification n) {
        boolean added;
        synchronized (notifications) {
            notifications.removeIf(x -> x.isOfEarlierRun(n));
            added = notifications.size() < Notification.getMaximumNotificationCount()
                    && notifications.stream().noneMatch(x -> x.isSame(n));
            if (added) {
                notifications.add(n);
                notifications.sort(Comparator.comparingInt(Notification::getPriority).reversed());
            }
        }
        SwingUtilities.invokeLater(this::update);
        return added;
    }

    public void removeNotification(Notification n) {
        synchronized (notifications) {
            notifications.remove(n);
        }
        SwingUtilities.invokeLater(this::update);
    }

    public void hideNotifications() {
        SwingUtilities.invokeLater(() -> notificationPopup.setVisible(false));
    }

    /**
     * Rebuilds the notification list.
     */
    public void update() {
        SimpleDateFormat dateFormat = Format.getDateFormat();
        notificationPopup.removeAll();
        synchronized (notifications) {
            for (Notification n : notifications) {
                JMenuItem item = new JMenuItem("<html>" + (n.getObject() == null ? "" : "<b>" + escapeHtml(n.getObject()) + "</b><br>")
                        + escapeHtml(n.getNotice()) + "<br><small>" + dateFormat.format(new Date(n.getTime())) + "</small></html>", n.getIcon());
                item.addActionListener(e -> n.fireAction());
                notificationPopup.add(item);
            }
            notificationButton.setText(String.valueOf(notifications.size()));
            notificationButton.setVisible(!notifications.isEmpty());
        }
        revalidate();
        repaint();
    }

    /**
     * The value as HTML text, with ampersands, angle brackets and double quotes escaped.
     */
    public static String escapeHtml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Progress line of one job. It is shown from its first change until it is cleared; a message
     * set after that shows as a closing notice for the message time.
     */
    private class Progress extends JPanel implements ProgressInterface {

        private final JLabel label = new JLabel();
        private final JProgressBar bar = new JProgressBar();
        /**
         * Takes off a closing notice, the message set after clear().
         */
        private final Timer closeTimer = new Timer(MESSAGE_TIME, e -> clear());
        private boolean cleared;

        Progress() {
            super(new BorderLayout(5, 0));
            closeTimer.setRepeats(false);
            add(label, BorderLayout.WEST);
            add(bar, BorderLayout.CENTER);
        }

        private void show(Runnable change) {
            SwingUtilities.invokeLater(() -> {
                if (getParent() == null) {
                    progresses.add(this);
                    progresses.revalidate();
                }
                change.run();
            });
        }

        @Override
        public void setMessage(String text) {
            show(() -> {
                label.setText(text);
                if (cleared) {
                    closeTimer.restart();
                }
            });
        }

        @Override
        public void setIndeterminate(boolean indeterminate) {
            show(() -> bar.setIndeterminate(indeterminate));
        }

        @Override
        public void setMinimum(int minimum) {
            show(() -> bar.setMinimum(minimum));
        }

        @Override
        public void setMaximum(int maximum) {
            show(() -> bar.setMaximum(maximum));
        }

        @Override
        public void setValue(int value) {
            show(() -> bar.setValue(value));
        }

        /**
         * Resets the line and takes it off the status bar.
         */
        @Override
        public void clear() {
            SwingUtilities.invokeLater(() -> {
                cleared = true;
                label.setText("");
                bar.setIndeterminate(false);
                bar.setValue(bar.getMinimum());
                progresses.remove(this);
                progresses.revalidate();
                progresses.repaint();
            });
        }

        public void close() {
            clear();
        }
    }
}
