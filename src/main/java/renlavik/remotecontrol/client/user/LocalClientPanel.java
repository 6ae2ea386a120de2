/*
 * Runs one outgoing remote-desktop session as a Swing panel. The constructor registers a local
 * service under the session code, and chat-state changes then switch the outer cards between a
 * connecting view and a control view. While the remote side reports CASTING, local key, mouse and
 * wheel input on the monitor panel is turned into robot events and sent to the screen service.
 * Incoming frame tiles are drawn into an offscreen image whose size and position come from
 * updateMonitorMetadata, which every layout, monitor or display-mode change goes through. start()
 * and stop() attach and detach the input listeners, clipboard sync and a timer that swaps in a
 * purchase page when the "remoteControl" feature is not activated.
 */
package renlavik.remotecontrol.client.user;

import icon.general.GeneralIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.Tools;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.StartStop;

import renlavik.remotecontrol.client.RCModuleBundle;
import renlavik.remotecontrol.client.logic.RCUtils;
import renlavik.remotecontrol.client.logic.RobotLogic;
import renlavik.remotecontrol.client.network.LocalScreenService;
import renlavik.remotecontrol.client.network.LocalService;
import renlavik.remotecontrol.client.network.NetworkService;
import renlavik.remotecontrol.client.structure.ChatState;
import renlavik.remotecontrol.client.structure.ChatStateEvent;
import renlavik.remotecontrol.client.structure.ChatStateListener;
import renlavik.remotecontrol.client.structure.DisplayMode;
import renlavik.remotecontrol.client.structure.LocalScreenServiceListener;
import renlavik.remotecontrol.client.structure.RemoteScreenMetadata;
import renlavik.remotecontrol.client.structure.RobotEvent;
import renlavik.remotecontrol.client.structure.RobotEventType;
import renlavik.remotecontrol.client.structure.ScreenShotMetadata;
import renlavik.remotecontrol.client.structure.ScreencastState;
import renlavik.remotecontrol.client.user.cursors.WinCursor;

public class LocalClientPanel extends JPanel implements StartStop{

    /**
     * Initialized before the constructor body runs, so initComponents can already read labels from
     * it.
     */
    private final ResourceBundle bundle = RCModuleBundle.getResource();

    /**
     * Session code; the key used both to register this panel's service and to remove it again in
     * stop().
     */
    private final String code;

    private final LocalService clientService;

    /**
     * Guards start() and stop() so that repeated calls to either do nothing until the other has
     * run.
     */
    private boolean initialized = false;

    private boolean connected = false;

    /**
     * Starts as SHRINK to match the shrink button that initComponents preselects.
     */
    private DisplayMode displayMode = DisplayMode.SHRINK;

    /**
     * Pixel size of the remote's active screen, or 0x0 when the metadata reports activeScreen -1.
     */
    private Dimension displaySize = new Dimension(0,0);

    /**
     * Top-left corner, in monitor-panel coordinates, where the offscreen image is drawn.
     */
    private Point fittedPos = new Point();

    /**
     * Size of the offscreen image; incoming tiles are checked against it to recognise a complete
     * key frame.
     */
    private Dimension fittedSize = new Dimension(0,0);

    /**
     * Visible viewport rectangle captured at the last updateMonitorMetadata call and reused for
     * mouse-point fitting.
     */
    private Rectangle frameRect = new Rectangle();

    private LocalKeyListener localKeyListener;

    private LocalMouseListener localMouseListener;

    private MonitorMouseMotionListener localMouseMotionListener;

    private LocalMouseWheelListener localMouseWheelListener;

    /**
     * Keeps keyboard focus on the monitor panel so keystrokes keep reaching LocalKeyListener.
     */
    private final MonitorFocusListener monitorFocusListener;

    private final LocalScreenService screenService;

    private final ScreenServiceListener screenListener;

    /**
     * Last metadata from the remote; null until the first update, and every input listener drops
     * events unless its state is CASTING.
     */
    private RemoteScreenMetadata screenMetadata;

    /**
     * Remote pointer position in remote-screen coordinates, taken from MOUSE_MOVE robot events.
     */
    private Point remoteMousePos = new Point();

    private WinCursor.Cursor remoteMouseCursor = WinCursor.Cursor.NORMAL;

    /**
     * Offscreen composite of the remote screen; stays null until a positive fitted size is first
     * computed.
     */
    private BufferedImage image;

    /**
     * Painting of the image waits for this, and resetFrame clears it whenever the geometry may
     * have changed.
     */
    private boolean keyFrameReceived = false;

    private final Color backgroundColor = new Color(0, 22, 55);

    private final ImageIcon backgroundImage = Logo.get("logo", "png");

    /**
     * Last pointer position sent to the remote, in remote coordinates (the x and y of the outgoing
     * robot event).
     */
    private Point lastMousePos = new Point();

    /**
     * Time in ms of the last local mouse motion; paintRemoteMouse hides the remote cursor for a
     * second after it.
     */
    private long lastMouseEvent = 0;

    private Timer purchaseTimer;

    /**
     * Set in start() as the baseline for the 10- and 15-minute thresholds in PurchaseTask.
     */
    private long startTime;

    /**
     * Set by the back button; from then on the 10-minute switch to the purchase page no longer
     * fires, but the 15-minute one still does.
     */
    private boolean resumed = false;

    /**
     * Time the password dialog last closed; Long.MAX_VALUE while a dialog is pending, so the
     * elapsed-time check in passwordUpdate is negative and no second dialog opens.
     */
    private long passwordSent = 0;

    /**
     * Latest chat state, written on every ChatListener callback even when it did not change.
     */
    private ChatState chatState;

    private SuperDialog passwordDialog;

    private final ClipboardListener clipboardListener;



    public LocalClientPanel(String code){
        // Must come first: the lines below use monitor, fullScreen and the monitor buttons, which
        // initComponents creates.
        initComponents();
        this.code = code;
        // The tab name is the localized DESK label plus the code passed through maximizeString
        // with a limit of 15.
        setName(bundle.getString("DESK") + ": " +
                StringUtils.maximizeString(code, 15, true));
        
        // ChatListener receives the session's state changes; the returned service is cast to
        // LocalService for this panel's use.
        this.clientService= (LocalService)NetworkService.getInstance().registerService(
                code, new ChatListener(), true);
        this.screenService = (LocalScreenService)this.clientService.getScreenService();
        monitorFocusListener = new MonitorFocusListener();
        monitor.addFocusListener(monitorFocusListener);
        monitor.setFocusable(true);
        monitor.requestFocusInWindow();
        screenListener = new ScreenServiceListener();
        // Registered here, before start(), so metadata and frames have a listener from the first
        // message on.
        screenService.setServiceListener(screenListener);
        // Monitors 2 to 5 stay hidden until monitorButtonUpdate sees a large enough screen count.
        monitor2.setVisible(false);
        monitor3.setVisible(false);
        monitor4.setVisible(false);
        monitor5.setVisible(false);
        fullScreen.setSelected(RCModule.getInstance().getMainWindow().isFullScreen());
        // Applies the initial NORMAL remote cursor to the monitor panel.
        setMonitorCursor();
        // Showing or hiding this panel sends fresh metadata; when hidden, updateMonitorMetadata
        // reports screen id -1.
        addComponentListener(new ShowListener());
        clipboardListener = new ClipboardListener();
        // Clipboard changes are forwarded from construction on; start() re-adds the same listener
        // and stop() removes it.
        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(clipboardListener);
    }

    boolean isMaximized(){
        // Reports the toggle button's state, not the window's.
        return fullScreen.isSelected();
    }

    /**
     * On any system-clipboard flavor change, sends the whole current clipboard contents to the
     * remote; no requestor is passed to getContents.
     */
    private class ClipboardListener implements FlavorListener{
        @Override
        public void flavorsChanged(FlavorEvent e) {
            Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            screenService.sendClipboardData(contents);
        }
    }

    public void start(){
        if (initialized){
            return;
        }
        // The service is started before any input listener is attached, so forwarded events always
        // have a running service.
        this.clientService.start();

        localKeyListener = new LocalKeyListener();
        monitor.addKeyListener(localKeyListener);

        localMouseListener = new LocalMouseListener();
        monitor.addMouseListener(localMouseListener);

        localMouseMotionListener = new MonitorMouseMotionListener();
        monitor.addMouseMotionListener(localMouseMotionListener);

        localMouseWheelListener = new LocalMouseWheelListener();
        monitor.addMouseWheelListener(localMouseWheelListener);

        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Removing before adding leaves one registration whether or not the constructor's is still
        // present.
        systemClipboard.removeFlavorListener(clipboardListener);
        systemClipboard.addFlavorListener(clipboardListener);

        // Timer ticks every 1300 ms on the Swing event thread; the baseline for its time limits is
        // taken just before.
        startTime = System.currentTimeMillis();
        purchaseTimer = new Timer(1300, new PurchaseTask());
        purchaseTimer.start();

        initialized = true;
    }
    
    /**
     * Each tick either shows the monitor card (feature activated) or applies the time limits:
     * after 10 minutes, unless resumed, the purchase page appears with the back button; after 15
     * minutes it appears without it. Example: at 12 minutes the page shows with back; clicking
     * back sets resumed and returns to the monitor, and at 15 minutes the page returns with back
     * hidden.
     */
    private class PurchaseTask implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            if (Configuration.getInstance().isActivated("remoteControl")){
                changeToMonitor();
            }
            else{
                // While the page is already showing, only the back button's visibility is updated;
                // it disappears once 900000 ms (15 minutes) have passed.
                if (isPurchasePageActive()){
                    back.setVisible(System.currentTimeMillis() - startTime < 60*1000*15);
                }
                else if (System.currentTimeMillis() - startTime > 60*1000*15){
                    back.setVisible(false);
                    changeToPurchase();
                }
                else if (!resumed && System.currentTimeMillis() - startTime > 60*1000*10){
                    back.setVisible(true);
                    changeToPurchase();
                }
            }
        }
    }
    
    public void stop(){
        if (!initialized){
            return;
        }
        // Cleared first so a repeated stop() returns at once even if a later step throws.
        initialized = false;
        
        purchaseTimer.stop();

        monitor.removeKeyListener(localKeyListener);
        monitor.removeMouseListener(localMouseListener);
        monitor.removeMouseMotionListener(localMouseMotionListener);
        monitor.removeMouseWheelListener(localMouseWheelListener);
        Toolkit.getDefaultToolkit().getSystemClipboard().removeFlavorListener(clipboardListener);

        // The service is stopped before it is removed from NetworkService under the same code.
        clientService.stop();
        NetworkService.getInstance().removeService(code);
    }

    private class ShowListener extends ComponentAdapter{

        @Override
        public void componentShown(ComponentEvent e) {
            updateMonitorMetadata();
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            updateMonitorMetadata();
        }

    }

    private class MonitorFocusListener extends FocusAdapter{
        @Override
        public void focusLost(FocusEvent e) {
            // Focus is asked back whenever the monitor loses it, so the local keyboard stays bound
            // to the remote session.
            monitor.requestFocusInWindow();
        }
    }

    private class LocalKeyListener implements KeyListener{

        @Override
        public void keyTyped(KeyEvent e) {

        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (screenMetadata == null ||
                    screenMetadata.state != ScreencastState.CASTING){
                return;
            }
            RobotEvent robotEvent = RobotLogic.createKeyPressEvent(e);
            // A null event means RobotLogic produced no robot event for this key, so nothing is
            // sent.
            if (robotEvent == null){
                return;
            }
            screenService.inputEvent(robotEvent);
        }

        @Override
        public void keyReleased(KeyEvent e) {
            if (screenMetadata == null ||
                    screenMetadata.state != ScreencastState.CASTING){
                return;
            }
            RobotEvent robotEvent = RobotLogic.createKeyReleaseEvent(e);
            if (robotEvent == null){
                return;
            }
            screenService.inputEvent(robotEvent);
        }
    }

    private class LocalMouseListener extends MouseAdapter{
        @Override
        public void mouseClicked(MouseEvent e) {

        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (screenMetadata == null ||
                    screenMetadata.state != ScreencastState.CASTING){
                return;
            }
            // The raw event goes to RobotLogic without display-mode fitting; only motion events
            // are mapped through the display geometry.
            RobotEvent robotEvent = RobotLogic.createMousePressEvent(e);
            screenService.inputEvent(robotEvent);
            //request focus
            monitor.requestFocusInWindow();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (screenMetadata == null ||
                    screenMetadata.state != ScreencastState.CASTING){
                return;
            }
            RobotEvent robotEvent = RobotLogic.createMouseReleaseEvent(e);
            screenService.inputEvent(robotEvent);
        }
    }

    private class MonitorMouseMotionListener implements MouseMotionListener{

        @Override
        public void mouseDragged(MouseEvent e) {
            mouseMotion(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            mouseMotion(e);
        }

        /**
         * Maps the local point into remote coordinates using the current mode, viewport and fitted
         * geometry, sends it, records it for paintRemoteMouse and then auto-scrolls the viewport.
         */
        private void mouseMotion(MouseEvent e){
            if (screenMetadata == null ||
                    screenMetadata.state != ScreencastState.CASTING){
                return;
            }
            RobotEvent robotEvent = RobotLogic.createMouseMoveEvent(
                    e, displayMode, scroller.getViewport().getViewRect(),
                    displaySize, fittedSize, fittedPos);

            screenService.inputEvent(robotEvent);

            // Stored in remote coordinates so paintRemoteMouse can compare it directly with the
            // remote pointer.
            lastMousePos = new Point(robotEvent.x, robotEvent.y);
            lastMouseEvent = System.currentTimeMillis();

            // scroll the view so that the area around the mouse stays visible
            Rectangle viewRect = scroller.getViewport().getViewRect();
            float mX = monitor.getWidth();
            float mY = monitor.getHeight();
            // Largest scroll offsets; in STRETCH and SHRINK the monitor is sized to the scroller,
            // so these are normally 0 and the view does not move.
            float xMax = Math.max(0, mX - viewRect.width);
            float yMax = Math.max(0, mY - viewRect.height);
            float xA = (mX)/(mX - 100f);
            float xB= (-50f)*xMax/(mX - 100f);
            float yA = (mY)/(mY - 100f);
            float yB = (-50f)*yMax/(mY - 100f);

            // Together with the coefficients above this is xMax*(x-50)/(mX-100), clamped to [0,
            // xMax], so the outer 50 px on each side pin the scroll to the ends. Example: mX 2000
            // and viewport 1000 give xMax 1000; x 50 gives 0, x 1050 about 526, x 1950 gives 1000.
            float x = Math.min(xMax, Math.max(0, xA*e.getX()*xMax/mX+xB));
            float y = Math.min(yMax, Math.max(0, yA*e.getY()*yMax/mY+yB));

            scroller.getHorizontalScrollBar().setValue((int)x);
            scroller.getVerticalScrollBar().setValue((int)y);
        }
    }

    private class LocalMouseWheelListener implements MouseWheelListener{

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (screenMetadata == null ||
                    screenMetadata.state != ScreencastState.CASTING){
                return;
            }
            // Wheel events go only to the remote, since the scroller's own wheel scrolling is
            // turned off in initComponents.
            RobotEvent robotEvent = RobotLogic.createMouseWheelEvent(e);
            screenService.inputEvent(robotEvent);
        }
    }

    private class ChatListener implements ChatStateListener{

        @Override
        public void stateChange(final ChatStateEvent event) {
            // Recorded before the equality check so passwordUpdate always sees the newest state,
            // even for a repeated one.
            chatState = event.newState;
            if (Objects.equals(event.oldState, event.newState)){
                return;
            }
            // UI changes in update() run on the Swing event thread, whatever thread delivered the
            // event.
            SwingUtilities.invokeLater(() -> update(event.oldState, event.newState));
        }

    }

    private class ScreenServiceListener implements LocalScreenServiceListener {
        @Override
        public void metadataUpdate(RemoteScreenMetadata metadata) {
            // activeScreen -1 means no screen is shown, giving a 0x0 size; otherwise the size is
            // looked up by index in screenSizes.
            displaySize = metadata.activeScreen == -1 ?
                    new Dimension(0, 0) :
                    metadata.screenSizes.get(metadata.activeScreen);

            // Compares against the previous metadata before it is replaced below: leaving
            // WAITING_FOR_PASSWORD closes any password dialog still open, marked as OK.
            if (screenMetadata != null &&
                    screenMetadata.state == ScreencastState.WAITING_FOR_PASSWORD &&
                    metadata.state != ScreencastState.WAITING_FOR_PASSWORD){
                SwingUtilities.invokeLater(() -> {
                    if (passwordDialog != null){
                        passwordDialog.setOkPressed(true);
                        passwordDialog.setVisible(false);
                        passwordDialog = null;
                    }
                });
            }
            // Replaced before the three follow-up steps, which all read the new metadata.
            screenMetadata = metadata;
            updateMonitorMetadata();
            monitorButtonUpdate();
            passwordUpdate();
        }
        
        /**
         * Opens at most one password dialog at a time, and only while holding, waiting for a
         * password and at least 2500 ms after the last dialog closed. Example: a dialog closed at
         * time t and metadata still waiting at t+1000 does nothing; at t+3000 a new dialog opens.
         */
        private void passwordUpdate(){
            // request password
            if (chatState == ChatState.HOLDING && screenMetadata != null &&
                    screenMetadata.state == ScreencastState.WAITING_FOR_PASSWORD &&
                    System.currentTimeMillis() - passwordSent > 2500){
                // Set before the dialog is queued so further metadata updates see a negative
                // elapsed time and skip.
                passwordSent = Long.MAX_VALUE;
                SwingUtilities.invokeLater(() -> {
                    try {
                        PasswordDialogPanel passwordPanel = new PasswordDialogPanel();
                        passwordPanel.setDialogTitle(bundle.getString("PASSWORD_FOR_CONNECTION"));
                        passwordPanel.setPasswordTitle(bundle.getString("PASSWORD") + ":");
                        passwordDialog = new SuperDialog(RCModule.getInstance().getMainWindow().getFrame(), passwordPanel);
                        // OK sends the entered password through the screen service; cancelling
                        // stops the whole client service.
                        if (passwordDialog.showDialog()) {
                            screenService.sendPassword(passwordPanel.getPassword());
                        } else {
                            clientService.stop();
                        }
                    }finally {
                        // Runs even if building or showing the dialog throws, so the 2500 ms gap
                        // always restarts from the close time.
                        passwordSent = System.currentTimeMillis();
                    }
                });
            }

        }

        @Override
        public void robotEvent(RobotEvent robotEvent) {
            // Only pointer movement is handled; it updates the remote cursor's position and shape,
            // and all other event types are ignored.
            if (robotEvent.type == RobotEventType.MOUSE_MOVE){
                remoteMousePos = new Point(robotEvent.x, robotEvent.y);
                remoteMouseCursor = robotEvent.cursor;
                setMonitorCursor();
                monitor.revalidate();
                monitor.repaint();
            }
        }

        /**
         * Only ever shows buttons, never hides them. Example: screenCount 3 makes monitors 2 and 3
         * visible; counts above 5 show all five.
         */
        private void monitorButtonUpdate(){
            if (screenMetadata.screenCount > 1){
                monitor2.setVisible(true);
            }
            if (screenMetadata.screenCount > 2){
                monitor3.setVisible(true);
            }
            if (screenMetadata.screenCount > 3){
                monitor4.setVisible(true);
            }
            if (screenMetadata.screenCount > 4){
                monitor5.setVisible(true);
            }
        }

        @Override
        public void screenEvent(ScreenShotMetadata meta, BufferedImage part) {
            // Tiles arriving before any offscreen image exists are dropped.
            if (image == null){
                return;
            }
            // A key-frame tile whose bottom-right corner reaches the fitted size marks a full
            // frame. Example: fitted 1280x720 and a tile at (640,360) of size 640x360 ends at
            // (1280,720) and matches.
            if (!keyFrameReceived && meta.keyFrame &&
                    meta.frameRect.x+meta.frameRect.width == fittedSize.width &&
                    meta.frameRect.y+meta.frameRect.height == fittedSize.height){
                keyFrameReceived = true;
            }
            Graphics2D g = (Graphics2D) image.getGraphics();
            // Tiles are composited at their frame-rectangle offsets, so the image builds up from
            // partial updates.
            g.drawImage(part, meta.frameRect.x, meta.frameRect.y,null);
            monitor.revalidate();
            monitor.repaint();
        }

        @Override
        public void clipboardChange(Transferable transferable) {
            try{
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // The remote clipboard contents become the local system clipboard with no owner;
                // any failure is only logged.
                clipboard.setContents(transferable, null);
            }
            catch (Exception ex){
                Log.error("Update clipboard content.", ex);
            }
        }
    }

    private void setMonitorCursor(){
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Uses the remote cursor's image, with its point as the hotspot, as the monitor panel's
        // cursor.
        Cursor c = toolkit.createCustomCursor(remoteMouseCursor.getImage(), remoteMouseCursor.getPoint(), "img");
        monitor.setCursor(c);
    }

    /**
     * Runs on the Swing event thread via ChatListener; states not listed leave the view unchanged.
     * A null newState throws in the switch and is logged like any other failure.
     */
    private void update(ChatState oldState, ChatState newState){
        try {
            switch (newState) {
                case QUERYING:
                case GREETING:
                case CONNECTING:
                    ((CardLayout) getLayout()).show(this, "pending");
                    break;
                case HOLDING:
                    // Holding means the session is up: the main window is maximized and shown, and
                    // the control card with the monitor gets focus.
                    connected = true;
                    RCModule.getInstance().getMainWindow().getFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
                    RCModule.getInstance().getMainWindow().getFrame().setVisible(true);
                    ((CardLayout) getLayout()).show(this, "control");
                    monitor.requestFocusInWindow();
                    
                    break;
                case STOPPED:
                    // Both end states close this tab first and then decide in showErrorMessage
                    // whether and what to tell the user.
                    RCModule.getInstance().removeClientTab(LocalClientPanel.this);
                    showErrorMessage(oldState, newState);
                    break;
                case BROKEN:
                    RCModule.getInstance().removeClientTab(LocalClientPanel.this);
                    showErrorMessage(oldState, newState);
                    break;

            }
        }
        catch (Exception e){
            Log.error("Update state.", e);
        }
    }

    private void showErrorMessage(ChatState oldState, ChatState newState){
        // Only sessions that got as far as EXITING, HOLDING or UNROUTING are treated as
        // established. From EXITING nothing is shown; any other earlier state gets the
        // unsuccessful-connection warning. Example: CONNECTING to BROKEN shows the warning,
        // HOLDING to BROKEN shows the error.
        if (oldState == ChatState.EXITING ||
                oldState == ChatState.HOLDING ||
                oldState == ChatState.UNROUTING) {
            if (oldState != ChatState.EXITING && newState == ChatState.STOPPED) {
                // A normal stop is reported only when the remote side ended the session.
                if (clientService.isRemoteExited()) {
                    Io.showInfoMessage(bundle.getString("CONNECTION"),
                            bundle.getString("CONNECTION_CLOSED_BY_OTHER"));
                }
            } else if (oldState != ChatState.EXITING && newState == ChatState.BROKEN) {
                Io.showErrorMessage(bundle.getString("CONNECTION"),
                        bundle.getString("CONNECTION_UNEXPECTEDLY_TERMINATED"));
            }
        } else{
            Io.showWarningMessage(bundle.getString("CONNECTING"),
                    bundle.getString("UNSUCCESFUL_REMOTE_DESK_CONNECTION"));
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * Applies the display mode to scroller and monitor sizing, recomputes source rectangle, fitted
     * size and position through RCUtils, and sends them with the selected screen id to the screen
     * service; the boolean it returns is the service's answer, and every caller resets the frame
     * when it is true.
     */
    private boolean updateMonitorMetadata(){
        if (displayMode == DisplayMode.STRETCH ||
                displayMode == DisplayMode.SHRINK ||
                displaySize == null){
            // Fitting modes (or no known remote size) show the whole screen inside the viewport,
            // so scroll bars are off and the monitor takes the scroller's size.
            scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            monitor.setPreferredSize(scroller.getSize());
        }
        else{
            // Any other mode lays the monitor out at the remote screen's size and lets the scroll
            // bars appear as needed.
            scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            monitor.setPreferredSize(displaySize);
        }
        // Captured after the preferred size is set and stored for later mouse-point fitting in
        // paintRemoteMouse.
        this.frameRect = scroller.getViewport().getViewRect();

        Rectangle sourceRect = RCUtils.fitVisibleRectangle(displayMode, displaySize, frameRect);
        fittedSize = RCUtils.fitFinalSize(displayMode, displaySize, frameRect);
        // The image is reallocated only when the fitted size changes and is positive; a 0x0 result
        // keeps the previous image.
        if ((image == null || image.getWidth() != fittedSize.width ||
                image.getHeight() != fittedSize.height) &&
                fittedSize.width > 0 &&
                fittedSize.height > 0){
            image = new BufferedImage(fittedSize.width, fittedSize.height, BufferedImage.TYPE_INT_RGB);
        }
        // Fitting the remote origin gives where the image's top-left lands inside the monitor
        // panel.
        fittedPos = RCUtils.fitPoint(displayMode, new Point(0,0), displaySize,
                frameRect, fittedSize);
        int screenId = 0;
        // A hidden panel sends -1; otherwise the first selected monitor button gives a 0-based id,
        // with 0 if none is selected.
        if (!isVisible()){
            screenId = -1;
        }
        else if (monitor1.isSelected()){
            screenId = 0;
        }
        else if (monitor2.isSelected()){
            screenId = 1;
        }
        else if (monitor3.isSelected()){
            screenId = 2;
        }
        else if (monitor4.isSelected()){
            screenId = 3;
        }
        else if (monitor5.isSelected()){
            screenId = 4;
        }
        return screenService.setMetadata(screenId, sourceRect, fittedSize);
    }

    /**
     * Replaces paint entirely: the visible area is filled with the background and then shows
     * either the remote image with the remote cursor, or the logo with a waiting message.
     */
    private class MonitorPanel extends JPanel {

        @Override
        public void paint(Graphics g) {
            if(paintScreenImage(g)) {
            	paintRemoteMouse(g);
            }
        }
        
        private boolean paintScreenImage(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(backgroundColor);
            Rectangle frame = scroller.getViewport().getViewRect();
            g2.fillRect(frame.x, frame.y, frame.width, frame.height);
            // The image is drawn once the remote has an active screen, an image exists and a full
            // key frame arrived, or whenever ORIGINAL mode is selected.
            if ((screenMetadata != null && screenMetadata.activeScreen != -1 &&
                    image != null && keyFrameReceived) ||
                    original.isSelected()) {
                g2.drawImage(image, fittedPos.x, fittedPos.y, null);
                // Returning true makes paint draw the remote cursor on top of the image.
                return true;
            } else {
                Image image = backgroundImage.getImage();
                // The logo is centred within the visible viewport rather than the whole monitor
                // panel, so it stays in view when scrolled.
                int imageX = frame.x + (frame.width - image.getWidth(null)) / 2;
                int imageY = frame.y + (frame.height - image.getHeight(null)) / 2;
                g2.drawImage(image, imageX, imageY, null);
                // Shows the waiting-for-accept text only in that state, and the waiting-for-image
                // text otherwise, including before any metadata.
                String waitingMessage =
                        screenMetadata != null && null != screenMetadata.state &&
                                screenMetadata.state == ScreencastState.WAITING_FOR_ACCEPT ?
                                RCModuleBundle.getString("WAITING_FOR_ACCEPT") + "..." :
                                RCModuleBundle.getString("WAITING_FOR_IMAGE") + "...";
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setColor(Color.lightGray);
                g2.setFont(new Font("Default", Font.PLAIN, 16));
                Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(waitingMessage, g);
                g2.drawString(waitingMessage,
                        (int) (frame.x + (frame.width - stringBounds.getWidth()) / 2),
                        (int) (imageY + image.getHeight(null) + stringBounds.getHeight() * 3 / 2));
            }
            return false;
        }
        
        private void paintRemoteMouse(Graphics g) {
            // The remote cursor is hidden for 1000 ms after local motion, or while the last sent
            // position is within 30 px of it. Example: last sent (500,300) and remote (510,310)
            // are about 14 px apart, so nothing is drawn.
            if (System.currentTimeMillis() - lastMouseEvent < 1000 ||
                    lastMousePos.distance(remoteMousePos) < 30){
                return;
            }
            Point fittedMousePos = RCUtils.fitMousePoint(displayMode, remoteMousePos, displaySize,
                    frameRect, fittedSize);
            // No cursor is drawn when RCUtils returns no fitted point.
            if (fittedMousePos == null){
                return;
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.drawImage(remoteMouseCursor.getImage(), fittedMousePos.x, fittedMousePos.y,
                    null);
        }
    }

    private void resetFrame(){
        // Clearing the flag switches painting back to the logo until a full key frame for the new
        // geometry has arrived.
        keyFrameReceived = false;
        monitor.revalidate();
        monitor.repaint();
    }
    
    private boolean isPurchasePageActive(){
        // The purchase page counts as active whenever the order card is the one visible.
        return order.isVisible();
    }
    
    private void changeToPurchase(){
        // These two use the inner card panel, which holds "monitor" and "order", not the outer
        // "pending"/"control" cards of this panel.
        CardLayout cards = (CardLayout) frame.getLayout();
        cards.show(frame, "order");
    }
    
    private void changeToMonitor(){
        CardLayout cards = (CardLayout) frame.getLayout();
        cards.show(frame, "monitor");
    }

    @Override
    public boolean requestFocusInWindow(){
        // Focus requests on this panel are passed to the monitor panel, which receives the
        // forwarded keys.
        return monitor.requestFocusInWindow();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton back;
    private JLabel client1Image;
    private JLabel client2Image;
    private JLabel connecting;
    private JLabel connectingImage;
    private JPanel connectingPanel;
    private JPanel controlPanel;
    private ButtonGroup displayModeGroup;
    private JPanel frame;
    private JToggleButton fullScreen;
    private JLabel imageSizeLabel;
    private JLabel left;
    private JLabel logo;
    /**
     * A MonitorPanel instance, created in initComponents, that paints the remote screen and
     * receives all forwarded input.
     */
    private JPanel monitor;
    private JToggleButton monitor1;
    private JToggleButton monitor2;
    private JToggleButton monitor3;
    private JToggleButton monitor4;
    private JToggleButton monitor5;
    private ButtonGroup monitorGroup;
    private JLabel monitorsLabel;
    private JPanel order;
    private JLabel orderMessage;
    private JLabel orderTitle;
    private JToggleButton original;
    private JPanel pendingPanel;
    private JButton purchase;
    private JLabel right;
    /**
     * Viewport around the monitor panel; its visible rectangle drives fitting, painting and
     * auto-scroll.
     */
    private JScrollPane scroller;
    private JToolBar.Separator separator1;
    private JToggleButton shrink;
    private JToggleButton stretch;
    private JToolBar tools;
    // End of variables declaration//GEN-END:variables

    private void initComponents() {//GEN-BEGIN:initComponents
        // Both button groups keep exactly one selection: one monitor and one display mode.
        displayModeGroup = new ButtonGroup();
        monitorGroup = new ButtonGroup();
        pendingPanel = new JPanel();
        connectingPanel = new JPanel();
        client1Image = new JLabel();
        connectingImage = new JLabel();
        client2Image = new JLabel();
        connecting = new JLabel();
        controlPanel = new JPanel();
        tools = new JToolBar();
        monitorsLabel = new JLabel();
        monitor1 = new JToggleButton();
        monitor2 = new JToggleButton();
        monitor3 = new JToggleButton();
        monitor4 = new JToggleButton();
        monitor5 = new JToggleButton();
        separator1 = new JToolBar.Separator();
        imageSizeLabel = new JLabel();
        shrink = new JToggleButton();
        stretch = new JToggleButton();
        original = new JToggleButton();
        fullScreen = new JToggleButton();
        frame = new JPanel();
        scroller = new JScrollPane();
        monitor = new MonitorPanel();
        order = new JPanel();
        logo = new JLabel();
        orderTitle = new JLabel();
        orderMessage = new JLabel();
        purchase = new JButton();
        back = new JButton();
        left = new JLabel();
        right = new JLabel();

        // This panel's own cards are "pending" while connecting and "control" once holding;
        // update() switches between them.
        setLayout(new CardLayout());

        pendingPanel.setLayout(new GridBagLayout());

        connectingPanel.setLayout(new BorderLayout());

        client1Image.setIcon(TangoIcon.get("devices/video-display", 64));
        connectingPanel.add(client1Image, BorderLayout.WEST);

        // The animated connecting image is loaded from the classpath next to this class.
        connectingImage.setIcon(new ImageIcon(getClass().getResource("/renlavik/remotecontrol/client/user/connecting.gif")));
        connectingPanel.add(connectingImage, BorderLayout.CENTER);

        client2Image.setIcon(TangoIcon.get("devices/video-display", 64));
        connectingPanel.add(client2Image, BorderLayout.EAST);

        connecting.setFont(connecting.getFont().deriveFont(connecting.getFont().getSize() + 4f));
        connecting.setHorizontalAlignment(SwingConstants.CENTER);
        connecting.setText(bundle.getString("CONNECTING") + "...");
        connectingPanel.add(connecting, BorderLayout.SOUTH);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        pendingPanel.add(connectingPanel, gridBagConstraints);

        add(pendingPanel, "pending");

        controlPanel.setLayout(new BorderLayout());

        tools.setFloatable(false);

        monitorsLabel.setFont(monitorsLabel.getFont().deriveFont(monitorsLabel.getFont().getSize() + 2f));
        monitorsLabel.setText(bundle.getString("MONITORS") + ":");
        tools.add(monitorsLabel);

        monitorGroup.add(monitor1);
        monitor1.setFont(monitor1.getFont().deriveFont(monitor1.getFont().getSize() + 2f));
        monitor1.setIcon(TangoIcon.get("devices/video-display", 22));
        // Monitor 1 starts selected, matching the default screen id 0 in updateMonitorMetadata.
        monitor1.setSelected(true);
        monitor1.setText(bundle.getString("MONITOR") + " 1");
        // Toolbar buttons that are not focusable do not take focus away from the monitor panel
        // when clicked.
        monitor1.setFocusable(false);
        monitor1.setHorizontalTextPosition(SwingConstants.RIGHT);
        monitor1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                monitor1ActionPerformed(evt);
            }
        });
        tools.add(monitor1);

        monitorGroup.add(monitor2);
        monitor2.setFont(monitor2.getFont().deriveFont(monitor2.getFont().getSize() + 2f));
        monitor2.setIcon(TangoIcon.get("devices/video-display", 22));
        monitor2.setText(bundle.getString("MONITOR") + " 2");
        monitor2.setFocusable(false);
        monitor2.setHorizontalTextPosition(SwingConstants.RIGHT);
        monitor2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                monitor2ActionPerformed(evt);
            }
        });
        tools.add(monitor2);

        monitorGroup.add(monitor3);
        monitor3.setFont(monitor3.getFont().deriveFont(monitor3.getFont().getSize() + 2f));
        monitor3.setIcon(TangoIcon.get("devices/video-display", 22));
        monitor3.setText(bundle.getString("MONITOR") + " 3");
        monitor3.setFocusable(false);
        monitor3.setHorizontalTextPosition(SwingConstants.RIGHT);
        monitor3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                monitor3ActionPerformed(evt);
            }
        });
        tools.add(monitor3);

        monitorGroup.add(monitor4);
        monitor4.setFont(monitor4.getFont().deriveFont(monitor4.getFont().getSize() + 2f));
        monitor4.setIcon(TangoIcon.get("devices/video-display", 22));
        monitor4.setText(bundle.getString("MONITOR") + " 4");
        monitor4.setFocusable(false);
        monitor4.setHorizontalTextPosition(SwingConstants.RIGHT);
        monitor4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                monitor4ActionPerformed(evt);
            }
        });
        tools.add(monitor4);

        monitorGroup.add(monitor5);
        monitor5.setFont(monitor5.getFont().deriveFont(monitor5.getFont().getSize() + 2f));
        monitor5.setIcon(TangoIcon.get("devices/video-display", 22));
        monitor5.setText(bundle.getString("MONITOR") + " 5");
        monitor5.setFocusable(false);
        monitor5.setHorizontalTextPosition(SwingConstants.RIGHT);
        monitor5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                monitor5ActionPerformed(evt);
            }
        });
        tools.add(monitor5);
        tools.add(separator1);

        imageSizeLabel.setFont(imageSizeLabel.getFont().deriveFont(imageSizeLabel.getFont().getSize() + 2f));
        imageSizeLabel.setText(bundle.getString("IMAGE_SIZE") + ":");
        tools.add(imageSizeLabel);

        displayModeGroup.add(shrink);
        shrink.setFont(shrink.getFont().deriveFont(shrink.getFont().getSize() + 2f));
        shrink.setIcon(TangoIcon.get("actions/view-smallscreen", 22));
        // Preselected to match the SHRINK default of the displayMode field.
        shrink.setSelected(true);
        shrink.setText(bundle.getString("SHRINK"));
        shrink.setHorizontalTextPosition(SwingConstants.RIGHT);
        shrink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                shrinkActionPerformed(evt);
            }
        });
        tools.add(shrink);

        displayModeGroup.add(stretch);
        stretch.setFont(stretch.getFont().deriveFont(stretch.getFont().getSize() + 2f));
        stretch.setIcon(TangoIcon.get("actions/view-fullscreen", 22));
        stretch.setText(bundle.getString("STRETCH"));
        stretch.setHorizontalTextPosition(SwingConstants.RIGHT);
        stretch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stretchActionPerformed(evt);
            }
        });
        tools.add(stretch);

        displayModeGroup.add(original);
        original.setFont(original.getFont().deriveFont(original.getFont().getSize() + 2f));
        original.setIcon(TangoIcon.get("actions/view-normal", 22));
        original.setText(bundle.getString("ORIGINAL_SIZE"));
        original.setHorizontalTextPosition(SwingConstants.RIGHT);
        original.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                originalActionPerformed(evt);
            }
        });
        tools.add(original);

        fullScreen.setFont(fullScreen.getFont().deriveFont(fullScreen.getFont().getSize() + 2f));
        fullScreen.setIcon(TangoIcon.get("actions/view-fullscreen", 22));
        // Synced with the main window's full-screen state here and again in the constructor.
        fullScreen.setSelected(RCModule.getInstance().getMainWindow().isFullScreen());
        fullScreen.setText(bundle.getString("FULL_SCREEN"));
        fullScreen.setFocusable(false);
        fullScreen.setHorizontalTextPosition(SwingConstants.RIGHT);
        fullScreen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fullScreenActionPerformed(evt);
            }
        });
        tools.add(fullScreen);

        controlPanel.add(tools, BorderLayout.NORTH);

        frame.setBorder(null);
        frame.setOpaque(false);
        // Inner cards: "monitor" holds the scroller and "order" the purchase page; PurchaseTask
        // and the back button switch between them.
        frame.setLayout(new CardLayout());

        scroller.setBorder(null);
        // Wheel scrolling is off so wheel events are only forwarded to the remote.
        scroller.setWheelScrollingEnabled(false);
        // Every viewport resize recomputes the fitted geometry and tells the remote.
        scroller.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                scrollerComponentResized(evt);
            }
        });

        monitor.setBorder(null);
        monitor.setOpaque(false);

        GroupLayout monitorLayout = new GroupLayout(monitor);
        monitor.setLayout(monitorLayout);
        // These gaps only seed the layout; updateMonitorMetadata later replaces the preferred
        // size.
        monitorLayout.setHorizontalGroup(
            monitorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 881, Short.MAX_VALUE)
        );
        monitorLayout.setVerticalGroup(
            monitorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        scroller.setViewportView(monitor);

        frame.add(scroller, "monitor");

        // Same colour as the monitor's background fill, so the purchase page blends with the view
        // it replaces.
        order.setBackground(new Color(0, 22, 55));
        order.setLayout(new GridBagLayout());

        logo.setForeground(Color.lightGray);
        logo.setIcon(Logo.get("logo", "png"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(40, 0, 0, 0);
        order.add(logo, gridBagConstraints);

        orderTitle.setFont(orderTitle.getFont().deriveFont(orderTitle.getFont().getSize() + 14f));
        orderTitle.setForeground(Color.lightGray);
        orderTitle.setHorizontalAlignment(SwingConstants.CENTER);
        orderTitle.setText(bundle.getString("PRODUCT_ACTIVATION"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new Insets(20, 0, 10, 0);
        order.add(orderTitle, gridBagConstraints);

        orderMessage.setFont(orderMessage.getFont().deriveFont(orderMessage.getFont().getSize() + 4f));
        orderMessage.setForeground(Color.lightGray);
        orderMessage.setHorizontalAlignment(SwingConstants.CENTER);
        orderMessage.setText(bundle.getString("PRODUCT_ACTIVATION_MESSAGE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        order.add(orderMessage, gridBagConstraints);

        purchase.setFont(purchase.getFont().deriveFont(purchase.getFont().getSize() + 6f));
        purchase.setIcon(GeneralIcon.get("shopping-basket", 32));
        purchase.setText(bundle.getString("PURCHASE"));
        purchase.setHorizontalTextPosition(SwingConstants.RIGHT);
        purchase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                purchaseActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        order.add(purchase, gridBagConstraints);

        back.setFont(back.getFont().deriveFont(back.getFont().getSize() + 6f));
        back.setIcon(TangoIcon.get("actions/view-refresh", 32));
        back.setText(bundle.getString("RESUME_SESSION"));
        back.setHorizontalTextPosition(SwingConstants.RIGHT);
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                backActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        order.add(back, gridBagConstraints);

        // The two empty labels take the remaining space below with equal weights, pushing the
        // content toward the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        order.add(left, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        order.add(right, gridBagConstraints);

        frame.add(order, "order");

        controlPanel.add(frame, BorderLayout.CENTER);

        add(controlPanel, "control");
    }//GEN-END:initComponents

    private void stretchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stretchActionPerformed
        // The mode is set before the update, since updateMonitorMetadata reads it.
        displayMode = DisplayMode.STRETCH;
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_stretchActionPerformed

    private void shrinkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_shrinkActionPerformed
        displayMode = DisplayMode.SHRINK;
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_shrinkActionPerformed

    private void originalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_originalActionPerformed
        displayMode = DisplayMode.ORIGINAL;
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_originalActionPerformed

    private void scrollerComponentResized(ComponentEvent evt) {//GEN-FIRST:event_scrollerComponentResized
        // Runs on every viewport resize, so fitted size and image are recomputed for the new
        // space.
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_scrollerComponentResized

    private void monitor1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_monitor1ActionPerformed
        // The newly selected monitor is read from the button group inside updateMonitorMetadata.
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_monitor1ActionPerformed

    private void monitor2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_monitor2ActionPerformed
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_monitor2ActionPerformed

    private void monitor3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_monitor3ActionPerformed
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_monitor3ActionPerformed

    private void purchaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_purchaseActionPerformed
        // Opens the order page from Info in the system browser; the session is not affected.
        Tools.openLinkInBrowser(Info.getInstance().getOrderPage());
    }//GEN-LAST:event_purchaseActionPerformed

    private void backActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backActionPerformed
        // Returns to the monitor card and switches off the 10-minute purchase prompt for the rest
        // of this start.
        resumed = true;
        changeToMonitor();
    }//GEN-LAST:event_backActionPerformed

    private void monitor4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_monitor4ActionPerformed
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_monitor4ActionPerformed

    private void monitor5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_monitor5ActionPerformed
        if (updateMonitorMetadata()){
            resetFrame();
        }
    }//GEN-LAST:event_monitor5ActionPerformed

    private void fullScreenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fullScreenActionPerformed
        boolean targetFullScreen = fullScreen.isSelected();
        // Acts only when the toggle differs from the window's real state; the 32-pixel icon set
        // here replaces the 22-pixel one from initComponents.
        if (targetFullScreen != RCModule.getInstance().getMainWindow().isFullScreen()){
            fullScreen.setIcon(targetFullScreen ?
                    TangoIcon.get("actions/view-smallscreen", 32) : TangoIcon.get("actions/view-fullscreen", 32));
            RCModule.getInstance().getMainWindow().setFullScreen(targetFullScreen);
        }
    }//GEN-LAST:event_fullScreenActionPerformed

}
