/*
 * Runs the standalone client frame against a local server started from stubs/rc_server.py, and
 * connects the client to its own desktop at 127.0.0.1. The Viewer class acts as the viewing side
 * by listening to the network services directly. Tests share the one frame and server and run in
 * Order sequence: registration, then password, then connections, so the later tests rely on the
 * password that setsPassword sets. Every wait goes through await, which polls a check for up to 30
 * seconds; dialogs are found among the open windows and answered from the test thread while the
 * event thread runs their modal loop.
 */
package renlavik.remotecontrol.client.user;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.commons.Arrays;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.swings.SearchTextField;
import net.norvoto.ws.tab.ExtendedTabbedPane;

import renlavik.remotecontrol.client.RCModuleBundle;
import renlavik.remotecontrol.client.logic.SecurityLogic;
import renlavik.remotecontrol.client.network.LocalScreenService;
import renlavik.remotecontrol.client.network.LocalService;
import renlavik.remotecontrol.client.network.NetworkService;
import renlavik.remotecontrol.client.structure.ChatState;
import renlavik.remotecontrol.client.structure.LocalScreenServiceListener;
import renlavik.remotecontrol.client.structure.RemoteScreenMetadata;
import renlavik.remotecontrol.client.structure.RobotEvent;
import renlavik.remotecontrol.client.structure.RobotEventType;
import renlavik.remotecontrol.client.structure.ScreenShotMetadata;
import renlavik.remotecontrol.client.structure.ScreencastState;

/**
 * The standalone client (RCFrame) registered at the stand-in server (stubs/rc_server.py). The
 * client's ports are fixed, so a second client cannot run here: the client connects to its own
 * desktop by the address 127.0.0.1, the viewer being the network classes without their panel.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteControlTest {

    /**
     * Set in setsPassword and sent hashed by every later connection.
     */
    private static final String PASSWORD = "secret";

    private static Process server;
    private static RCFrame frame;

    @BeforeAll
    static void start() throws Exception {
        // The script path is resolved against the basedir property, or the working directory when
        // it is unset. Standard error is merged into the output, so the first line read below can
        // come from either stream.
        server = new ProcessBuilder("python3", new File(System.getProperty("basedir", "."), "stubs/rc_server.py").getPath())
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which must contain "listening", so the
        // client never connects before the server is ready.
        assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().contains("listening"));
        // Set before the frame is built, so the client registers at the local server.
        System.setProperty("rc.server.address", "127.0.0.1");
        SwingUtilities.invokeAndWait(() -> {
            frame = new RCFrame();
            frame.setVisible(true);
        });
        // The frame starts the module when it opens.
        await(() -> find(frame, ControlPanel.class, p -> true) != null);
    }

    @AfterAll
    static void stop() throws Exception {
        // Disposes the frame on the event thread before stopping the server process.
        SwingUtilities.invokeAndWait(frame::dispose);
        server.destroy();
    }

    @Test
    @Order(1)
    void registersAndShowsAccessCodeNotActivated() throws Exception {
        // The access code field is the one SearchTextField that cannot be edited; registration
        // must fill it with exactly nine digits.
        SearchTextField code = find(frame, SearchTextField.class, f -> !f.isEditable());
        await(() -> code.getText().matches("\\d{9}"));
        assertTrue(frame.getTitle().endsWith(" - " + RCModuleBundle.getString("NOT_ACTIVATED")), frame.getTitle());
    }

    @Test
    @Order(2)
    void setsPassword() throws Exception {
        // Found by its translated label. It is clicked with invokeLater because it opens a modal
        // password dialog that this thread must answer.
        AbstractButton set = find(frame, AbstractButton.class, b -> RCModuleBundle.getString("SET_PASSWORD").equals(b.getText()));
        SwingUtilities.invokeLater(set::doClick);
        answerPasswordDialog(PASSWORD);
        // Once the dialog is confirmed, the client must ask for a password, and only the hash of
        // the set one must match.
        await(SecurityLogic::isNeedPassword);
        assertTrue(SecurityLogic.isPasswordCorrect(hash(PASSWORD)));
        assertFalse(SecurityLogic.isPasswordCorrect(hash("wrong")));
    }

    @Test
    @Order(3)
    void connectsByAddressSeesScreenAndControlsIt() throws Exception {
        Viewer viewer = connect();
        viewer.screen.sendPassword(hash("wrong"));
        // A fixed sleep, not await, because the check is that nothing changes: after a wrong
        // password the state must still be waiting.
        Thread.sleep(2500);
        assertEquals(ScreencastState.WAITING_FOR_PASSWORD, viewer.metadata.state);
        viewer.screen.sendPassword(hash(PASSWORD));
        await(() -> viewer.metadata.state == ScreencastState.CASTING);
        await(() -> viewer.image != null);

        // A small frame at the screen's top-left corner with a focused text field, to receive the
        // keys sent as robot events.
        JTextField typed = onEdt(() -> {
            JFrame f = new JFrame();
            JTextField t = new JTextField(10);
            f.add(t);
            f.setBounds(0, 0, 200, 100);
            f.setVisible(true);
            t.requestFocus();
            return t;
        });
        // The move to 37, 41 must move the real pointer, and the shared side must also report it
        // back to the viewer as a robot event.
        viewer.screen.inputEvent(event(RobotEventType.MOUSE_MOVE, 37, 41, 0));
        await(() -> MouseInfo.getPointerInfo().getLocation().equals(new Point(37, 41)));
        await(() -> viewer.remoteMouse.equals(new Point(37, 41)));
        // Press and release of R, then of C, with no shift key held, so the field must read "rc"
        // in lower case.
        for (int key : new int[] {KeyEvent.VK_R, KeyEvent.VK_C}) {
            viewer.screen.inputEvent(event(RobotEventType.KEY_PRESS, 0, 0, key));
            viewer.screen.inputEvent(event(RobotEventType.KEY_RELEASE, 0, 0, key));
        }
        await(() -> "rc".equals(typed.getText()));
        // The helper frame is disposed before the connection ends, so it does not take the focus
        // or keys in later tests.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(typed).dispose());
        end(viewer);
    }

    @Test
    @Order(4)
    void passesClipboardBothWays() throws Exception {
        Viewer viewer = connect();
        viewer.screen.sendPassword(hash(PASSWORD));
        await(() -> viewer.image != null);
        viewer.screen.sendClipboardData(new StringSelection("rc-clip"));
        // Reading the system clipboard can throw while another party holds it; await treats that
        // as not yet and tries again.
        await(() -> "rc-clip".equals(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)));
        // The shared side sends its changed clipboard back to the viewer.
        await(() -> viewer.clipboard != null && "rc-clip".equals(viewer.clipboard.getTransferData(DataFlavor.stringFlavor)));
        end(viewer);
    }

    @Test
    @Order(5)
    void endsFromSharedSide() throws Exception {
        Viewer viewer = connect();
        // The shared side's panel in the frame; clicking its disconnect button must stop the
        // viewer's service and mark the remote as exited.
        RemoteClientPanel shared = find(frame, RemoteClientPanel.class, p -> true);
        AbstractButton disconnect = find(shared, AbstractButton.class, b -> RCModuleBundle.getString("DISCONNECT").equals(b.getText()));
        SwingUtilities.invokeAndWait(disconnect::doClick);
        await(() -> viewer.service.getState() == ChatState.STOPPED);
        assertTrue(viewer.service.isRemoteExited());
        assertEquals(1, tabs().getTabCount());
        // Stopping the viewer's service still runs after the shared side has ended the connection.
        viewer.service.stop();
    }

    @Test
    @Order(6)
    void purchasePromptStaysWhenNotActivated() throws Exception {
        // The frame's own viewer panel, created on the event thread and added as a tab, connects
        // to this desktop and asks for the password.
        LocalClientPanel panel = onEdt(() -> new LocalClientPanel("127.0.0.1"));
        SwingUtilities.invokeAndWait(() -> {
            panel.start();
            RCModule.getInstance().addClientTab(panel);
        });
        answerPasswordDialog(PASSWORD);
        // Moves the session start 16 minutes back through the private startTime field, so the
        // panel treats the session as having run that long.
        Field start = LocalClientPanel.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(panel, System.currentTimeMillis() - 16 * 60 * 1000L);
        AbstractButton purchase = find(panel, AbstractButton.class, b -> RCModuleBundle.getString("PURCHASE").equals(b.getText()));
        AbstractButton resume = find(panel, AbstractButton.class, b -> RCModuleBundle.getString("RESUME_SESSION").equals(b.getText()));
        // The purchase card replaces the remote screen, without the way back.
        await(() -> purchase.getParent().isVisible() && !resume.isVisible());
        // Removing the tab brings up a message, which is closed before waiting for the single tab
        // to remain.
        SwingUtilities.invokeAndWait(() -> RCModule.getInstance().removeClientTab(panel));
        closeMessage();
        await(() -> tabs().getTabCount() == 1);
    }

    @Test
    @Order(7)
    void fullScreenKeepsTheModuleAndClosingItStopsIt() throws Exception {
        // Switches to full screen, then runs three empty passes on the event thread, so the
        // switch, the events it posts and the listener it adds again have all run before the
        // module is checked.
        SwingUtilities.invokeAndWait(() -> frame.setFullScreen(true));
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { }); // the switch, its window events and the re-added listener
        }
        assertTrue(RCModule.getInstance().isRunning());
        // Dispatching WINDOW_CLOSING straight to the frame acts like the user closing it, and the
        // module must stop.
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        await(() -> !RCModule.getInstance().isRunning());
    }

    /**
     * The viewer side of a connection to this desktop, as LocalClientPanel drives it.
     */
    private static class Viewer implements LocalScreenServiceListener {
        /**
         * The fields are volatile because the service callbacks write them while the test thread
         * polls them through await.
         */
        LocalService service;
        LocalScreenService screen;
        volatile RemoteScreenMetadata metadata;
        volatile BufferedImage image;
        /**
         * Starts at -1, -1 so a check for 37, 41 cannot pass before a robot event has arrived.
         */
        volatile Point remoteMouse = new Point(-1, -1);
        volatile Transferable clipboard;

        public void metadataUpdate(RemoteScreenMetadata metadata) {
            this.metadata = metadata;
        }

        public void robotEvent(RobotEvent event) {
            remoteMouse = new Point(event.x, event.y);
        }

        public void screenEvent(ScreenShotMetadata metadata, BufferedImage image) {
            this.image = image;
        }

        public void clipboardChange(Transferable contents) {
            clipboard = contents;
        }
    }

    private static Viewer connect() throws Exception {
        Viewer viewer = new Viewer();
        viewer.service = (LocalService) NetworkService.getInstance().registerService("127.0.0.1", e -> { }, true);
        viewer.screen = (LocalScreenService) viewer.service.getScreenService();
        viewer.screen.setServiceListener(viewer);
        viewer.service.start();
        // The screen metadata is sent only once the service is HOLDING; the shared side then waits
        // for the password, and its new tab makes two.
        await(() -> viewer.service.getState() == ChatState.HOLDING);
        viewer.screen.setMetadata(0, new Rectangle(0, 0, 200, 100), new Dimension(200, 100));
        await(() -> viewer.metadata != null && viewer.metadata.state == ScreencastState.WAITING_FOR_PASSWORD);
        assertEquals(2, tabs().getTabCount());
        return viewer;
    }

    /**
     * Ends the connection from the viewer: the shared side closes its tab and tells that the
     * partner left.
     */
    private static void end(Viewer viewer) throws Exception {
        // Ends from the viewer first; the shared side's message is closed, then the test waits for
        // its tab to go and for the viewer's service to reach STOPPED.
        viewer.service.stop();
        closeMessage();
        await(() -> tabs().getTabCount() == 1);
        await(() -> viewer.service.getState() == ChatState.STOPPED);
    }

    private static RobotEvent event(RobotEventType type, int x, int y, int key) {
        RobotEvent event = new RobotEvent();
        event.type = type;
        event.x = x;
        event.y = y;
        event.keycode = key;
        return event;
    }

    private static int hash(String password) {
        // The same char-array hash that setsPassword checks with SecurityLogic.isPasswordCorrect,
        // so passwords are sent in the form the client compares.
        return Arrays.hashCode(password.toCharArray());
    }

    private static ExtendedTabbedPane tabs() throws Exception {
        // The frame's tab pane; it has one tab while no connection is open.
        return find(frame, ExtendedTabbedPane.class, t -> true);
    }

    private static void answerPasswordDialog(String password) throws Exception {
        // Waits for a SuperDialog, then fills its password field and clicks its default button in
        // a single event-thread task.
        SuperDialog dialog = (SuperDialog) awaitDialog(d -> d instanceof SuperDialog);
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JPasswordField.class, f -> true).setText(password);
            dialog.getRootPane().getDefaultButton().doClick();
        });
    }

    private static void closeMessage() throws Exception {
        // Any showing dialog that is not a SuperDialog is taken as the message. It is hidden
        // rather than disposed, which ends its modal loop.
        JDialog message = awaitDialog(d -> !(d instanceof SuperDialog));
        SwingUtilities.invokeAndWait(() -> message.setVisible(false));
    }

    /**
     * Scans every window on each poll; when several match, the last one found is kept. It also
     * waits until TestProgram.modalLoopsWaiting holds, so the dialog's modal loop is running
     * before the dialog is answered.
     */
    private static JDialog awaitDialog(java.util.function.Predicate<JDialog> kind) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && kind.test((JDialog) w)) {
                    found.set((JDialog) w);
                }
            }
            return found.get() != null && TestProgram.modalLoopsWaiting();
        });
        return found.get();
    }

    /**
     * Depth-first search returning the first component of the given type that passes the test, or
     * null when none does. It reads the component tree from the calling thread.
     */
    private static <T extends Component> T find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A checked exception from the task is wrapped in IllegalStateException, which invokeAndWait
     * rethrows as an InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Waits until the check passes; a check that throws has not passed yet.
     */
    private static void await(Check check) throws Exception {
        // A 30-second deadline. The check is tried before the deadline is tested, so it always
        // gets at least one attempt. Only exceptions are swallowed; an assertion error from the
        // check ends the wait at once.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }
}
