/*
 * Shows and drives one incoming session in a tab. The constructor registers a RemoteService for
 * the partner's code with NetworkService and attaches listeners to it and to its
 * RemoteScreenService. start creates the Robot, starts the service, the capture thread and the
 * clipboard watch; stop undoes each of these and unregisters the service. Chat state changes
 * choose the screencast state and switch among the cards. The viewer's latest request, stored in
 * metadata, steers every capture cycle, and the partner's input and clipboard contents are applied
 * only while CASTING.
 */
package renlavik.remotecontrol.client.user;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.Tools;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.StartStop;

import renlavik.remotecontrol.client.RCModuleBundle;
import renlavik.remotecontrol.client.logic.RobotLogic;
import renlavik.remotecontrol.client.logic.SecurityLogic;
import renlavik.remotecontrol.client.network.NetworkService;
import renlavik.remotecontrol.client.network.RemoteScreenService;
import renlavik.remotecontrol.client.network.RemoteService;
import renlavik.remotecontrol.client.structure.ChatState;
import renlavik.remotecontrol.client.structure.ChatStateEvent;
import renlavik.remotecontrol.client.structure.ChatStateListener;
import renlavik.remotecontrol.client.structure.LocalScreenMetadata;
import renlavik.remotecontrol.client.structure.RemoteScreenServiceListener;
import renlavik.remotecontrol.client.structure.RemoteStats;
import renlavik.remotecontrol.client.structure.RemoteStatsData;
import renlavik.remotecontrol.client.structure.RobotEvent;
import renlavik.remotecontrol.client.structure.RobotEventType;
import renlavik.remotecontrol.client.structure.ScreenShotMetadata;
import renlavik.remotecontrol.client.structure.ScreencastState;

/**
 * Tab of an incoming connection: a partner views and controls this desktop. The local user
 * accepts the partner, or the partner gives the password; then the screen is cast in parts, the
 * partner's input is played here and the connection data is shown.
 */
public class RemoteClientPanel extends JPanel implements StartStop {

    /**
     * Edge of the square parts the screen is sent in; the JPEG of a part stays far below the
     * 64 kB a part can carry.
     */
    private static final int PART_SIZE = 128;

    /**
     * Pause between two screen captures in milliseconds.
     */
    private static final int CAPTURE_PERIOD = 100;

    private final ResourceBundle bundle = RCModuleBundle.getResource();

    private final String code;

    private final RemoteService clientService;

    private final RemoteScreenService screenService;

    private final RemoteStatsData statsData = new RemoteStatsData();

    /**
     * Fires on the event thread every second; showState starts it when casting begins and stop
     * stops it.
     */
    private final Timer statsTimer = new Timer(1000, e -> updateStats());

    /**
     * A single instance, so stop removes the same listener that start added.
     */
    private final ClipboardListener clipboardListener = new ClipboardListener();

    /**
     * Pairs start and stop, so a second call of either does nothing.
     */
    private boolean initialized = false;

    /**
     * The viewer's latest request: screen, screen part and image size.
     */
    private volatile LocalScreenMetadata metadata;

    /**
     * Stays null if creation fails; capture and input playback then skip their work.
     */
    private Robot robot;

    private CaptureThread captureThread;

    private SimpleDataPanel requestData;

    private JLabel requestMessage;

    private ConnectionDataPanel connectionData;

    /**
     * Registers the incoming service of the partner's code. Removing the tab (RCModule) ends the
     * connection.
     */
    public RemoteClientPanel(String code, String hostAddress) {
        this.code = code;
        initComponents();
        setName(bundle.getString("DESK") + ": " + StringUtils.maximizeString(code, 15, true));
        // The service for this code is created and registered here, before start runs it.
        clientService = (RemoteService) NetworkService.getInstance().registerService(code, new ChatListener(), false);
        screenService = (RemoteScreenService) clientService.getScreenService();
        // The listener is set before clientService.start, so the screen service has it from the
        // first event.
        screenService.setServiceListener(new ScreenListener());
        requestData.setHostCode(code);
        requestData.setHostAddress(hostAddress);
        connectionData.setHostCode(code);
        connectionData.setHostAddress(hostAddress);
    }

    @Override
    public void start() {
        if (initialized) {
            return;
        }
        initialized = true;
        // A Robot failure is only logged; the session still starts, but nothing is captured or
        // played.
        try {
            robot = new Robot();
        } catch (AWTException e) {
            Log.error("Create robot.", e);
        }
        clientService.start();
        captureThread = new CaptureThread();
        captureThread.start();
        Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(clipboardListener);
    }

    @Override
    public void stop() {
        if (!initialized) {
            return;
        }
        // Order of teardown: the stats timer, the capture thread (told to exit, not joined), the
        // clipboard watch, then the service, whose stop can block about two seconds, and finally
        // the registration.
        initialized = false;
        statsTimer.stop();
        captureThread.exit();
        Toolkit.getDefaultToolkit().getSystemClipboard().removeFlavorListener(clipboardListener);
        clientService.stop();
        NetworkService.getInstance().removeService(code);
    }

    /**
     * A held connection first waits for the local user's accept or for the partner's password.
     */
    private class ChatListener implements ChatStateListener {
        @Override
        public void stateChange(ChatStateEvent event) {
            // RemoteService can report the same state twice, so equal states are ignored.
            if (event.oldState == event.newState) {
                return;
            }
            if (event.newState == ChatState.HOLDING) {
                // Set on the processor thread right away, before the UI update. A required
                // password takes precedence over a required accept; with neither, casting starts
                // at once.
                screenService.setState(SecurityLogic.isNeedPassword() ? ScreencastState.WAITING_FOR_PASSWORD
                        : SecurityLogic.isNeedAccept() ? ScreencastState.WAITING_FOR_ACCEPT : ScreencastState.CASTING);
            }
            // Swing components are touched only on the event thread.
            SwingUtilities.invokeLater(() -> update(event.oldState, event.newState));
        }
    }

    private void update(ChatState oldState, ChatState newState) {
        switch (newState) {
            case HOLDING:
                requestData.setHostName(clientService.getRemoteHostName());
                connectionData.setHostName(clientService.getRemoteHostName());
                // Local network wins over direct: local true and direct true shows LOCAL_NETWORK.
                connectionData.setConnectionType(bundle.getString(clientService.isLocal() ? "LOCAL_NETWORK" : clientService.isDirect() ? "DIRECT" : "TUNNELED"));
                showState(screenService.getState());
                break;
            case STOPPED:
            case BROKEN:
                // The tab goes away on both STOPPED and BROKEN. Only a stop caused by the partner
                // shows an info message, and only a break out of HOLDING shows an error. A break
                // while punching or connecting, or EXITING followed by BROKEN and STOPPED, shows
                // nothing.
                RCModule.getInstance().removeClientTab(this);
                if (newState == ChatState.STOPPED && clientService.isRemoteExited()) {
                    Io.showInfoMessage(bundle.getString("CONNECTION"), bundle.getString("CONNECTION_CLOSED_BY_OTHER"));
                } else if (newState == ChatState.BROKEN && oldState == ChatState.HOLDING) {
                    Io.showErrorMessage(bundle.getString("CONNECTION"), bundle.getString("CONNECTION_UNEXPECTEDLY_TERMINATED"));
                }
                break;
            default:
        }
    }

    /**
     * Shows the request card while waiting and the connection data while casting.
     */
    private void showState(ScreencastState state) {
        if (state == ScreencastState.CASTING) {
            // Each switch to CASTING restarts the duration shown in the connection data.
            statsData.startTime = System.currentTimeMillis();
            connectionData.setConnectionStart(DateFormat.getTimeInstance().format(new Date(statsData.startTime)));
            statsTimer.start();
            ((CardLayout) getLayout()).show(this, "connected");
        } else {
            requestMessage.setText(bundle.getString(state == ScreencastState.WAITING_FOR_PASSWORD ? "WAITING_FOR_PASSWORD" : "ACCESS_REQUEST"));
            ((CardLayout) getLayout()).show(this, "request");
        }
    }

    private class ScreenListener implements RemoteScreenServiceListener {
        /**
         * Called when the partner gave the right password.
         */
        @Override
        public void stateChange(ScreencastState state) {
            SwingUtilities.invokeLater(() -> showState(state));
        }

        @Override
        public void metadataUpdate(LocalScreenMetadata localScreenMetadata) {
            // A volatile hand-off from the network side to the capture thread and robotEvent.
            // Readers copy it once into a local, so all checks within one cycle see the same
            // request.
            metadata = localScreenMetadata;
        }

        /**
         * The partner's input is played only while the screen is cast.
         */
        @Override
        public void robotEvent(RobotEvent event) {
            LocalScreenMetadata request = metadata;
            GraphicsDevice screen = request == null ? null : RobotLogic.getScreen(request.activeScreen);
            // Without a request, a screen or a Robot, the event is dropped rather than played on
            // the wrong display.
            if (screenService.getState() != ScreencastState.CASTING || robot == null || screen == null) {
                return;
            }
            try {
                RobotLogic.executeEvent(robot, event, screen);
            } catch (IllegalArgumentException ex) {
                Log.error("Play robot event.", ex);
            }
        }

        @Override
        public void clipboardChange(Transferable transferable) {
            if (screenService.getState() != ScreencastState.CASTING) {
                return;
            }
            try {
                // Set with a null owner. If the system clipboard is unavailable, AWT throws and
                // the content is only logged and lost.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
            } catch (Exception ex) {
                Log.error("Update clipboard content.", ex);
            }
        }
    }

    private class ClipboardListener implements FlavorListener {
        @Override
        public void flavorsChanged(FlavorEvent e) {
            // Local clipboard changes reach the partner only while casting.
            if (screenService.getState() == ScreencastState.CASTING) {
                screenService.sendClipboardData(Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null));
            }
        }
    }

    /**
     * Captures the requested part of the screen, scales it to the requested size and sends the
     * parts that changed since the last capture. A new request of the viewer (a new session) gets
     * all parts as a key frame, the last part reaching the bottom right corner. The mouse position
     * is sent when it moves.
     */
    private class CaptureThread extends Thread {

        /**
         * Set by exit, which also interrupts the sleep so the loop re-checks it promptly.
         */
        private boolean exit = false;

        /**
         * The previous frame's pixels in row-major order, the reference for finding changed parts.
         */
        private int[] lastPixels;

        /**
         * Starts at -1; the first frame is a key frame anyway because lastPixels is null.
         */
        private int lastSession = -1;

        /**
         * The last point sent, so an unmoved pointer is not sent again.
         */
        private Point lastMousePoint;

        @Override
        public void run() {
            while (!exit) {
                try {
                    LocalScreenMetadata request = metadata;
                    GraphicsDevice screen = request == null ? null : RobotLogic.getScreen(request.activeScreen);
                    if (screenService.getState() == ScreencastState.CASTING && robot != null && screen != null) {
                        capture(request, screen);
                        sendMousePosition(screen);
                    }
                    // Sleeps on every pass, also while not casting, so an idle tab re-checks ten
                    // times a second. Other exceptions are logged and the loop goes on, so a
                    // failing capture repeats every cycle.
                    sleep(CAPTURE_PERIOD);
                } catch (InterruptedException e) {
                    // Woken up to exit.
                } catch (Exception e) {
                    Log.error("Screen capture.", e);
                }
            }
        }

        private void capture(LocalScreenMetadata request, GraphicsDevice screen) throws Exception {
            int width = request.finalSize.width;
            int height = request.finalSize.height;
            // An empty area or a non-positive target size means the viewer has nothing to show
            // yet.
            if (request.frameRect.isEmpty() || width <= 0 || height <= 0) {
                return;
            }
            // The requested rectangle refers to the chosen screen and is converted to desktop
            // coordinates before capture.
            BufferedImage shot = robot.createScreenCapture(RobotLogic.toDesktopRectangle(screen, request.frameRect));
            BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // The capture is scaled bilinearly to exactly the size the viewer asked for.
            g.drawImage(shot, 0, 0, width, height, null);
            g.dispose();

            // One RGB int per pixel with width as the row stride, so pixel (x, y) is at y * width
            // + x.
            int[] pixels = frame.getRGB(0, 0, width, height, null, 0, width);
            // Example: a change from 800×600 to 1024×768 changes the array length and forces a key
            // frame, just like a new session.
            boolean keyFrame = request.session != lastSession || lastPixels == null || lastPixels.length != pixels.length;
            // Example: for 300×200 the parts start at x = 0, 128, 256 with widths 128, 128 and 44,
            // and at y = 0 and 128 with heights 128 and 72. That gives six parts; the last, 44×72
            // at (256,128), touches the bottom right corner.
            for (int y = 0; y < height; y += PART_SIZE) {
                for (int x = 0; x < width; x += PART_SIZE) {
                    Rectangle part = new Rectangle(x, y, Math.min(PART_SIZE, width - x), Math.min(PART_SIZE, height - y));
                    if (keyFrame || isChanged(pixels, width, part)) {
                        sendPart(frame, part, request.session, keyFrame);
                    }
                }
            }
            // Stored only after every part was sent. If sending fails midway, the old frame stays
            // the reference and those parts are resent in the next cycle.
            lastPixels = pixels;
            lastSession = request.session;
            // Synchronized because updateStats reads and resets the counters on the event thread.
            synchronized (statsData) {
                statsData.frameCreated++;
            }
        }

        /**
         * Compares row by row over the part's columns and stops at the first differing row. It is
         * reached only when lastPixels has the same length, because keyFrame short-circuits it.
         */
        private boolean isChanged(int[] pixels, int width, Rectangle part) {
            for (int y = part.y; y < part.y + part.height; y++) {
                int from = y * width + part.x;
                if (!Arrays.equals(pixels, from, from + part.width, lastPixels, from, from + part.width)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sends the 13 bytes of the part's metadata followed by its JPEG image.
         */
        private void sendPart(BufferedImage frame, Rectangle part, byte session, boolean keyFrame) throws Exception {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            // Each part is encoded as its own JPEG image.
            ImageIO.write(frame.getSubimage(part.x, part.y, part.width, part.height), "jpg", image);
            ScreenShotMetadata shot = new ScreenShotMetadata();
            shot.session = session;
            shot.keyFrame = keyFrame;
            shot.format = ScreenShotMetadata.IMAGE_FORMAT_JPG;
            shot.dataLength = image.size();
            shot.frameRect = part;
            // The serialized metadata comes first, followed directly by the image bytes.
            byte[] data = Tools.concatenateByteArrays(new byte[][] {Tools.serializeSimple(shot), image.toByteArray()});
            screenService.sendScreenImage(data);
            synchronized (statsData) {
                // Counts the metadata bytes as well as the image.
                statsData.dataSent += data.length;
            }
        }

        private void sendMousePosition(GraphicsDevice screen) {
            PointerInfo pointer = MouseInfo.getPointerInfo();
            Point point = pointer == null ? null : RobotLogic.toDisplayPoint(screen, pointer.getLocation());
            // Only movements are sent; a missing pointer or one that maps to no display point is
            // skipped.
            if (point == null || point.equals(lastMousePoint)) {
                return;
            }
            lastMousePoint = point;
            RobotEvent event = new RobotEvent();
            event.type = RobotEventType.MOUSE_MOVE;
            event.x = point.x;
            event.y = point.y;
            screenService.inputEvent(event);
        }

        /**
         * The thread is not joined, so a capture already under way may finish after stop returns.
         */
        public void exit() {
            exit = true;
            interrupt();
        }
    }

    /**
     * Runs every second: the rates are the counts of the last second, the averages those of the
     * last ten seconds.
     */
    private void updateStats() {
        // Example: nine frames and 46080 bytes in the last second give rates of 9 and 46080. With
        // a ten-second history of those values, the panel shows "9.0 fps" and "45.0 kB/s". After
        // ten ticks the oldest entry of both lists is dropped, keeping them equally long.
        RemoteStats stats = new RemoteStats();
        synchronized (statsData) {
            stats.duration = System.currentTimeMillis() - statsData.startTime;
            stats.frameRate = statsData.frameCreated;
            stats.dataRate = statsData.dataSent;
            statsData.frameCreated = 0;
            statsData.dataSent = 0;
            statsData.frameRates.add(stats.frameRate);
            statsData.dataRates.add(stats.dataRate);
            if (statsData.frameRates.size() > 10) {
                statsData.frameRates.removeFirst();
                statsData.dataRates.removeFirst();
            }
            stats.averageFrameRate = statsData.frameRates.stream().mapToDouble(Double::doubleValue).average().orElse(0);
            stats.averageDataRate = statsData.dataRates.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        }
        long seconds = stats.duration / 1000;
        // Example: 3725 s gives 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 minutes and 5 seconds,
        // shown as "01:02:05".
        connectionData.setConnectionDuration(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        connectionData.setFrameRate(String.format("%.1f fps", stats.averageFrameRate));
        connectionData.setDataRate(String.format("%.1f kB/s", stats.averageDataRate / 1024));
    }

    /**
     * Three cards: "pending" while connecting, "request" while waiting for the accept or the
     * password, "connected" while casting.
     */
    private void initComponents() {
        // CardLayout shows the first card added, "pending", until showState switches to another.
        setLayout(new CardLayout());

        JLabel connecting = new JLabel(bundle.getString("CONNECTING") + "...",
                new ImageIcon(getClass().getResource("/renlavik/remotecontrol/client/user/connecting.gif")), SwingConstants.CENTER);
        connecting.setFont(connecting.getFont().deriveFont(connecting.getFont().getSize() + 4f));
        connecting.setHorizontalTextPosition(SwingConstants.CENTER);
        connecting.setVerticalTextPosition(SwingConstants.BOTTOM);
        JPanel pendingPanel = new JPanel(new GridBagLayout());
        pendingPanel.add(connecting);
        add(pendingPanel, "pending");

        requestMessage = new JLabel();
        requestMessage.setFont(requestMessage.getFont().deriveFont(Font.BOLD, requestMessage.getFont().getSize() + 4f));
        requestData = new SimpleDataPanel();
        JButton accept = new JButton(bundle.getString("ACCEPT"));
        accept.addActionListener(e -> {
            // The screen state is set first so capture and input playback start, then the card
            // switches; the button already runs on the event thread.
            screenService.setState(ScreencastState.CASTING);
            showState(ScreencastState.CASTING);
        });
        JButton deny = new JButton(bundle.getString("DENY"));
        deny.addActionListener(e -> RCModule.getInstance().removeClientTab(this));
        JPanel requestPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Message and request data span both columns with a 20 px gap below; accept and deny share
        // the third row with 5 px side gaps.
        c.gridwidth = 2;
        c.insets = new Insets(0, 0, 20, 0);
        requestPanel.add(requestMessage, c);
        c.gridy = 1;
        requestPanel.add(requestData, c);
        c.gridy = 2;
        c.gridwidth = 1;
        c.insets = new Insets(0, 5, 0, 5);
        requestPanel.add(accept, c);
        requestPanel.add(deny, c);
        add(requestPanel, "request");

        connectionData = new ConnectionDataPanel();
        JButton disconnect = new JButton(bundle.getString("DISCONNECT"));
        // Disconnect and deny end the session the same way, by removing the tab.
        disconnect.addActionListener(e -> RCModule.getInstance().removeClientTab(this));
        JPanel buttons = new JPanel();
        buttons.add(disconnect);
        JPanel connectedPanel = new JPanel(new BorderLayout());
        connectedPanel.add(connectionData, BorderLayout.CENTER);
        connectedPanel.add(buttons, BorderLayout.SOUTH);
        add(connectedPanel, "connected");
    }
}
