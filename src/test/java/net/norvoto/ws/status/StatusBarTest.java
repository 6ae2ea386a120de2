/*
 * Tests the status bar singleton: its user and mode labels after program start, messages that
 * clear themselves, the notification button with its popup, and the progress line. All checks read
 * the bar's component tree after `flush` has drained the event queue, because the bar updates on
 * the event thread. The tests share the one bar instance.
 */
package net.norvoto.ws.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.system.Settings;

/**
 * Every test runs in its own thread and is stopped after 300 seconds, since several tests wait in
 * real time.
 */
@Timeout(value = 300, threadMode = ThreadMode.SEPARATE_THREAD)
class StatusBarTest {

    /**
     * The same bar is used throughout, so each test leaves it as it found it, for example by
     * removing its notifications.
     */
    private static final StatusBar BAR = StatusBar.getInstance();

    /**
     * Returns once every event queued before it has run on the event thread.
     */
    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * The message label is whatever component sits in the center of the bar's `BorderLayout`.
     */
    private static JLabel message() {
        return (JLabel) ((BorderLayout) BAR.getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }

    /**
     * Collects every component of the type in the whole tree. Unlike a first-match search, it goes
     * on descending into matches as well.
     */
    private static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                all((Container) child, type, found);
            }
        }
        return found;
    }

    @Test
    void programStartShowsUserAndModeAndMessagesFade() throws Exception {
        TestProgram.start();
        flush();
        // After start, the message ends with ": " followed by the logged-in administrator. The
        // full text is shown if the assertion fails.
        assertTrue(message().getText().endsWith(": " + TestProgram.ADMIN), message().getText());
        String mode = Database.getInstance().getMode().getName();
        assertTrue(all(BAR, JLabel.class, new ArrayList<>()).stream().anyMatch(l -> mode.equals(l.getText())));

        BAR.setWarningMessage("Record deleted");
        flush();
        assertEquals("Record deleted", message().getText());
        assertNotNull(message().getIcon());
        // A message goes after ten seconds.
        long end = System.currentTimeMillis() + 15000;
        // Polls every 200 ms for at most 15 seconds. That leaves a margin over the ten seconds a
        // message stays.
        while (!message().getText().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("", message().getText());
    }

    @Test
    void notificationsAreListedOnceByPriorityUpToTheLimit() throws Exception {
        // With the limit set to 2, a third notification is refused.
        Settings.getInstance().set("status.maximumNotificationCount", 2);
        List<Notification> clicked = new ArrayList<>();
        Notification backup = new Notification(1000, "Make a backup", null, clicked::add, null);
        Notification deadline = new Notification(2000, "Deadline today", null, clicked::add, null);
        deadline.setPriority(5);
        assertTrue(BAR.addNotification(backup));
        // A notification equal to `backup` in its first two arguments is refused as a duplicate.
        assertFalse(BAR.addNotification(new Notification(1000, "Make a backup", null, null, null)));
        assertTrue(BAR.addNotification(deadline));
        // Refused because the two places are already taken.
        assertFalse(BAR.addNotification(new Notification(3000, "Third", null, null, null)));
        flush();

        // The button lists them in a popup, the higher priority first; a click runs its action.
        JButton button = all(BAR, JButton.class, new ArrayList<>()).get(0);
        assertTrue(button.isVisible());
        assertEquals("2", button.getText());
        // The bar is put in a shown frame first, so that the popup opened by the click has a place
        // on screen.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.add(BAR);
            frame.pack();
            frame.setVisible(true);
            button.doClick();
        });
        List<JMenuItem> items = new ArrayList<>();
        // The popup can live in a window of its own, so every open window is searched for menu
        // items.
        for (Window w : Window.getWindows()) {
            all(w, JMenuItem.class, items);
        }
        assertEquals(2, items.size());
        // `deadline` has priority 5 and was added after `backup`, yet it is listed first.
        assertTrue(items.get(0).getText().contains("Deadline today"));
        SwingUtilities.invokeAndWait(items.get(0)::doClick);
        // The item's action received exactly the notification that was clicked.
        assertEquals(List.of(deadline), clicked);

        BAR.removeNotification(deadline);
        BAR.removeNotification(backup);
        flush();
        // With no notifications left, the button is hidden.
        assertFalse(button.isVisible());
    }

    @Test
    void progressLineShowsUntilCleared() throws Exception {
        // With maximum 10 and value 3, one bar showing 3 and the message label are expected.
        ProgressInterface progress = BAR.progress();
        progress.setMessage("Sending e-mails");
        progress.setMaximum(10);
        progress.setValue(3);
        flush();
        List<JProgressBar> bars = all(BAR, JProgressBar.class, new ArrayList<>());
        assertEquals(1, bars.size());
        assertEquals(3, bars.get(0).getValue());
        assertTrue(all(BAR, JLabel.class, new ArrayList<>()).stream().anyMatch(l -> "Sending e-mails".equals(l.getText())));
        progress.clear();
        flush();
        assertTrue(all(BAR, JProgressBar.class, new ArrayList<>()).isEmpty());
        // A closing notice shows for the message time, then goes.
        progress.setMessage("The e-mails have been sent.");
        flush();
        assertEquals(1, all(BAR, JProgressBar.class, new ArrayList<>()).size());
        // Twelve seconds exceed the ten-second message time, after which the line is gone again.
        Thread.sleep(12000);
        flush();
        assertTrue(all(BAR, JProgressBar.class, new ArrayList<>()).isEmpty());
    }
}
