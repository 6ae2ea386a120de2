/*
 * Runs the screen-sharing side of a remote-control session over one TCP connection accepted on
 * port 60401. A receiver thread reads length-prefixed frames into a packet queue, and a processor
 * thread decrypts them and dispatches on a command byte to handlers for metadata, input events,
 * password and clipboard parts. A sender thread pushes screen metadata and queued input events
 * back to the peer. All threads and outside callers share state through one
 * RemoteScreenServiceModel, and every outgoing frame passes through the synchronized
 * sendClientRequest. Call start to launch the threads and createConnection to block until a peer
 * connects; stop ends the threads and closes the connection.
 */
package renlavik.remotecontrol.client.network;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.norvoto.commons.Tools;
import net.norvoto.commons.file.GzipUtils;
import net.norvoto.commons.NumberUtils;
import net.norvoto.ws.system.Log;

import renlavik.remotecontrol.client.logic.SecurityLogic;
import renlavik.remotecontrol.client.structure.ChatState;
import renlavik.remotecontrol.client.structure.ClipboardContent;
import renlavik.remotecontrol.client.structure.ClipboardModel;
import renlavik.remotecontrol.client.structure.ClipboardPart;
import renlavik.remotecontrol.client.structure.ClipboardParts;
import renlavik.remotecontrol.client.structure.LocalScreenMetadata;
import renlavik.remotecontrol.client.structure.PasswordMetadata;
import renlavik.remotecontrol.client.structure.RemoteScreenMetadata;
import renlavik.remotecontrol.client.structure.RemoteScreenServiceListener;
import renlavik.remotecontrol.client.structure.RemoteScreenServiceModel;
import renlavik.remotecontrol.client.structure.RobotEvent;
import renlavik.remotecontrol.client.structure.ScreencastState;
import renlavik.remotecontrol.client.user.RCModule;

public class RemoteScreenService implements ScreenService {
    /**
     * Single holder of everything the threads and public callers share: socket, streams, queues,
     * thread references, state, metadata and clipboard reassembly. The only lock in this class is
     * the one on sendClientRequest.
     */
    private final RemoteScreenServiceModel model;

    /* ------------------------------------------------------------------------------------ */
    public RemoteScreenService(ServerService p_serverService, RemoteService p_remoteService) {
        // Only the two collaborating services are injected here. Socket and streams stay null
        // until createConnection, and the loops treat null as having no peer yet.
        model = new RemoteScreenServiceModel();

        model.serverService = p_serverService;
        model.remoteService = p_remoteService;
    }

    /**
     * Reads frames from the peer: a 4-byte length from readInt followed by that many bytes, the
     * same format sendClientRequest writes.
     */
    public class ReceiverThread extends Thread {
        private volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                try {
                    // Polling every 200 ms is how the thread waits for createConnection to set the
                    // stream, and how it idles again after closeConnection clears it.
                    if (model.inputStream == null) { // no client is connected
                        Thread.sleep(200);
                        continue;
                    }

                    // readInt blocks until the peer sends data. Closing the stream is what ends
                    // that wait, since interrupt does not end a blocking socket read.
                    int length = model.inputStream.readInt();
                    // Only lengths from 1 to 500000 are allocated and read, so a bad header cannot
                    // force a huge buffer. For any other value the body is left unread and the
                    // loop sleeps 200 ms.
                    if (length > 0 && length <= 500000) {
                        byte[] data = new byte[length];
                        model.inputStream.readFully(data);

                        // The frame is handed on still encrypted, so decryption and dispatch on
                        // the processor thread never stall socket reading.
                        receive(data);
                    } else {
                        Thread.sleep(200);
                    }

                } catch (IOException e) {
                    Log.error("Local screen service receiving loop error.", e);
                    // An IOException means the stream is unusable. Clearing it sends the loop back
                    // to the 200 ms wait until createConnection installs a new peer.
                    closeConnection(); // peer is gone, wait for a new connection

                } catch (Exception e) {
                    Log.error("Local screen service receiving loop error.", e);
                    try {
                        Thread.sleep(200);
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
            }
        }

        /* ------------------------------------------------------------------------------------ */

        public void receive(byte[] data) {
            try {
                // Waits up to 2 s for room in the queue. If offer still fails, its false result is
                // ignored and the frame is dropped; an interrupt during the wait also drops it.
                model.packetQueue.offer(data, 2000, TimeUnit.MILLISECONDS);

            } catch (InterruptedException e) {
                // OK

            } catch (Exception ex) {
                Log.error("Screen data enqueue error.", ex);
            }
        }

        public void exit() throws InterruptedException {
            try {
                // The flag ends the loop, and interrupt only cuts short a sleep or queue wait.
                // join waits at most 2 s, so the thread may still be alive when this returns.
                exit = true;
                interrupt();
                join(2000);

            } catch (Exception e) {
                Log.error("Exit receiver thread.", e);
            }
        }
    }

    /* ------------------------------------------------------------------------------------ */
    public class ProcessorThread extends Thread {
        /**
         * Consumes queued packets one at a time, so every handler and every listener callback it
         * triggers runs on this thread.
         */
        private volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                try {
                    byte[] packet;
                    // The 2 s poll timeout keeps the exit flag checked even when no peer sends
                    // anything. On timeout processTimeout is called, and it does nothing.
                    if ((packet = model.packetQueue.poll(2000, TimeUnit.MILLISECONDS)) == null) {
                        processTimeout();
                        continue;
                    }

                    processReceive(packet);

                } catch (InterruptedException e) {
                    // OK

                } catch (Exception e) {
                    Log.error("Remote screen service processing loop error.", e);
                }
            }
        }

        public void exit() throws InterruptedException {
            try {
                exit = true;
                interrupt();
                join(2000);

            } catch (Exception e) {
                Log.error("Exit receiver thread.", e);
            }
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void processReceive(byte[] packet) throws Exception {
        // Frame layout, as built by sendClientRequest: byte 0 is a marker, bytes 1-4 and 5-8 hold
        // the two session codes, byte 9 the command and bytes 10 onward the encrypted payload. A
        // frame under 10 bytes throws here, and the processor loop logs it.
        char command = (char) packet[9];

        byte[] dataBytes = new byte[packet.length - 10];
        System.arraycopy(packet, 10, dataBytes, 0, dataBytes.length);

        // Incoming payloads are decrypted with the remote key, the counterpart of
        // sendClientRequest encrypting with the local key.
        byte[] decodedBytes = model.cypher.decrypt(dataBytes, model.remoteService.getRemoteKey());

        // Commands without a case are ignored, including 'S', which this class only sends.
        switch (command) {
            case 'I':
                processMetadata(decodedBytes);
                break;
            case 'E':
                processRobotEvent(decodedBytes);
                break;
            case 'P':
                processPassword(decodedBytes);
                break;
            case 'C':
                processClipboard(decodedBytes);
                break;
            default:
                break;
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void processMetadata(byte[] dataBytes) throws Exception {
        // The peer's metadata is stored before the rebuild because refreshScreenMetadata copies
        // its active screen, frame rectangle and final size into the new remote metadata.
        model.localMetadata = (LocalScreenMetadata) Tools.deSerializeSimple(dataBytes, LocalScreenMetadata.class);
        RemoteScreenMetadata oldMetadata = model.remoteMetadata;

        refreshScreenMetadata();

        // Uses RemoteScreenMetadata's equals. The listener and the early resend happen only when
        // the rebuilt metadata differs, so a peer repeating identical metadata causes no extra
        // traffic.
        if (!Objects.equals(oldMetadata, model.remoteMetadata)) {
            fireMetadataUpdate(model.localMetadata);

            // force sending metadata on the next sender loop
            model.lastMetadata = 0;
            // Interrupting ends the sender's 1-second sleep, so the reset timestamp takes effect
            // at once rather than on the next tick.
            model.senderThread.interrupt();
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void processRobotEvent(byte[] dataBytes) throws Exception {
        // Input from the peer is dropped unless the state is CASTING, for example after a correct
        // password.
        if (model.state != ScreencastState.CASTING)
            return;
        RobotEvent robotEvent = (RobotEvent) Tools.deSerializeSimple(dataBytes, RobotEvent.class);
        fireRobotEvent(robotEvent);
    }

    /* ------------------------------------------------------------------------------------ */
    private void processPassword(byte[] dataBytes) throws Exception {
        if (model.state != ScreencastState.WAITING_FOR_PASSWORD)
            return; // ignore request if no password to type

        PasswordMetadata passwordMeta = (PasswordMetadata) Tools.deSerializeSimple(dataBytes, PasswordMetadata.class);

        Log.info("Password received.");
        // A wrong password leaves the state unchanged and sends nothing back, so the peer can try
        // again with another 'P' frame.
        if (SecurityLogic.isPasswordCorrect(passwordMeta.password)) {
            // The listener is told through fireStateEvent. The metadata sent to the peer shows the
            // new state only after its next refreshScreenMetadata.
            model.state = ScreencastState.CASTING;
            fireStateEvent();
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void processClipboard(byte[] dataBytes) throws Exception {
        if (model.state != ScreencastState.CASTING)
            return;

        try {
            ClipboardModel clipboard = model.clipboard;
            // Reassembly entries older than 10 s are purged on every clipboard frame. A transfer
            // that never completes is therefore discarded.
            long minTime = System.currentTimeMillis() - 10000L;

            // clear old parts
            for (Iterator<Map.Entry<Byte, ClipboardParts>> i = clipboard.receivedParts.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry<Byte, ClipboardParts> entry = i.next();

                if (entry.getValue().time < minTime)
                    i.remove();
            }

            // add part to map
            ClipboardPart part = (ClipboardPart) Tools.deSerializeSimple(dataBytes, ClipboardPart.class);

            // Parts are grouped by contentId. The first part seen for an id fixes the slot count
            // from its partCount, and a later part whose partId is outside that count throws and
            // is logged below.
            ClipboardParts parts = clipboard.receivedParts.get(part.contentId);
            if (parts == null) {
                parts = new ClipboardParts();
                parts.time = System.currentTimeMillis();
                parts.data = new byte[part.partCount][];

                clipboard.receivedParts.put(part.contentId, parts);
            }
            // Slots are filled by index, so parts may arrive in any order, and a repeated part
            // overwrites its own slot.
            parts.data[part.partId] = part.content;

            // check if all parts are present
            boolean ready = true;
            // Content is complete only when no slot is null. For example, with partCount 3,
            // receiving parts 0 and 2 leaves slot 1 null and nothing fires yet.
            for (byte[] bytes : parts.data) {
                if (bytes == null) {
                    ready = false;
                    break;
                }
            }

            // process complete content
            if (ready) {
                // Slots are joined in partId order, undoing the sender's split into 2500-byte
                // chunks, before the gunzip and deserialization.
                byte[] contentBytes = Tools.concatenateByteArrays(parts.data);
                Transferable content = (Transferable) Tools.deSerialize(GzipUtils.fromGzip(contentBytes)); // compressed as a whole by the sender

                // The completed entry is not removed here; it stays in the map until the 10-second
                // purge.
                fireClipboardEvent(content);
            }

        } catch (Exception ex) {
            // A failure in one clipboard frame is logged and swallowed, so the processor loop
            // keeps running.
            Log.error("Receive clipboard content.", ex);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void processTimeout() {
        // nothing to do
    }

    /* ------------------------------------------------------------------------------------ */
    public class SenderThread extends Thread {
        /**
         * Sends once per second while a socket exists. inputEvent and processMetadata interrupt it
         * to send sooner.
         */
        private volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                try {
                    if (model.socket != null) {
                        sendMetadata();
                        sendEvents();
                    }

                    // An interrupt during this sleep restarts the loop at once. If the interrupt
                    // arrives while sending, the flag stays set and the next sleep throws
                    // immediately, so the wake-up is not lost.
                    sleep(1000);

                } catch (InterruptedException e) {
                    // OK

                } catch (Exception e) {
                    Log.error("Remote screen service sending loop error.", e);
                }
            }
        }

        public void exit() throws InterruptedException {
            try {
                exit = true;
                interrupt();
                join(2000);

            } catch (Exception e) {
                Log.error("Exit sender thread.", e);
            }
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void sendMetadata() throws IOException {
        try {
            if (model.remoteMetadata == null)
                return; // nothing to send yet

            // Throttled to one send per 1100 ms. With the 1000 ms loop, a send at t=0 is skipped
            // at about t=1000 (1000 < 1100) and repeated at about t=2000, so metadata goes out
            // roughly every two seconds unless lastMetadata is reset to 0.
            if ((System.currentTimeMillis() - model.lastMetadata) < 1100) {
                return;
            }

            // The timestamp is set before the send, so a failed send still waits the full 1100 ms
            // before the next attempt.
            model.lastMetadata = System.currentTimeMillis();

            byte[] metaBytes = Tools.serializeSimple(model.remoteMetadata);

            sendClientRequest(metaBytes, 'I');

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void sendEvents() throws IOException {
        try {
            RobotEvent event;
            // Drains every queued event. Events taken while not casting are discarded by sendEvent
            // rather than kept for later.
            while ((event = model.eventQueue.poll()) != null) {
                sendEvent(event);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void sendEvent(RobotEvent event) throws IOException, UnsupportedEncodingException, GeneralSecurityException, Exception {
        if (model.state != ScreencastState.CASTING)
            return;

        byte[] eventBytes = Tools.serializeSimple(event);
        sendClientRequest(eventBytes, 'E');
    }

    /* ------------------------------------------------------------------------------------ */
    public void sendScreenImage(byte[] data) {
        try {
            // Screen frames go out unchanged as command 'S', only while casting, and are written
            // on the caller's thread rather than queued.
            if (model.state != ScreencastState.CASTING)
                return;

            sendClientRequest(data, 'S');

        } catch (Exception ex) {
            Log.error("Send screen image.", ex);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    @Override
    public void sendClipboardData(Transferable contents) {
        try {
            // The clipboard is wrapped, serialized and gzipped as one block, and the limit below
            // applies to the compressed size.
            byte[] array = Tools.serialize(new ClipboardContent(contents));
            array = GzipUtils.toGZIP(array);

            // 317500 is 127 × 2500, so a split into 2500-byte chunks yields at most 127 parts, the
            // largest count a positive byte holds. Larger contents are not sent.
            if (array.length > 317500) {
                return;
            }

            ClipboardModel clipboard = model.clipboard;

            // Ids cycle from 0 to 127: 126 becomes 127, and 127 becomes 0. The receiver groups
            // parts by this id.
            clipboard.lastContentId = (byte) (clipboard.lastContentId > 126 ? 0 : clipboard.lastContentId + 1);
            byte[][] arrays = Tools.splitByteArray(array, 2500);

            for (int i = 0; i < arrays.length; i++) {
                // create part
                ClipboardPart part = new ClipboardPart();
                part.contentId = clipboard.lastContentId;
                part.partCount = (byte) arrays.length;
                part.partId = (byte) i;
                byte[] bytes = arrays[i];
                // Chunks are at most 2500 bytes, so the short cast keeps the exact length.
                part.contentLength = (short) bytes.length;
                part.content = bytes;

                // send serialized part
                byte[] partBytes = Tools.serializeSimple(part);
                // Each part goes out as its own encrypted 'C' frame, in partId order, on the
                // calling thread.
                sendClientRequest(partBytes, 'C');
            }

        } catch (Exception ex) {
            Log.error("Send clipboard content.", ex);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    public synchronized void sendClientRequest(byte[] data, char command) throws UnsupportedEncodingException, IOException, GeneralSecurityException, Exception {
        // Synchronized so the sender thread and callers of sendScreenImage or sendClipboardData
        // never interleave the length and body of two frames. Frames are dropped without error
        // unless the remote service is HOLDING.
        if (model.remoteService.getState() != ChatState.HOLDING)
            return;

        // outputStream is null before createConnection and after closeConnection; the frame is
        // dropped then.
        if (model.outputStream == null)
            return;

        byte[] encodedData = model.cypher.encrypt(data, model.remoteService.getLocalKey());

        // Ten header bytes precede the ciphertext, in the layout processReceive expects: marker at
        // 0, local code at 1-4, remote code at 5-8, command at 9.
        byte[] requestData = new byte[encodedData.length + 10];

        requestData[0] = 35; // '#'
        NumberUtils.intToBytes(model.remoteService.getLocalCode(), requestData, 1);
        NumberUtils.intToBytes(model.remoteService.getRemoteCode(), requestData, 5);
        requestData[9] = (byte) command;
        System.arraycopy(encodedData, 0, requestData, 10, encodedData.length);

        // The length prefix counts header plus ciphertext, which the peer's receiver reads with
        // readInt and limits to 500000. flush pushes each frame out at once.
        model.outputStream.writeInt(requestData.length);
        model.outputStream.write(requestData);
        model.outputStream.flush();
    }

    /* ------------------------------------------------------------------------------------ */
    public void start() {
        try {
            if (!model.running) { // ignore if already started
                model.running = true;
                // Metadata is built before any thread starts, so the sender has something to send
                // as soon as a peer connects.
                refreshScreenMetadata(); // prepare metadata

                startProcessor();
                startReceiver();
                startSender();
            }

        } catch (Exception e) {
            // running is reset so that a later start call is not ignored.
            model.running = false;
            Log.error("Start remote screen service.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void startReceiver() throws SocketException {
        try {
            // Any previous receiver is stopped first, so only the new thread reads the stream.
            stopReceiver();

            model.receiverThread = new ReceiverThread();
            model.receiverThread.start();

        } catch (Exception e) {
            Log.error("Start receiver thread.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void startProcessor() throws SocketException {
        try {
            stopProcessor();

            model.processorThread = new ProcessorThread();
            model.processorThread.start();

        } catch (Exception e) {
            Log.error("Start processor thread.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void startSender() throws SocketException {
        try {
            stopSender();

            model.senderThread = new SenderThread();
            model.senderThread.start();

        } catch (Exception e) {
            Log.error("Start sender thread.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void refreshScreenMetadata() {
        // Rebuilds the metadata sent to the peer from the local displays. At most three screens
        // are reported, each with the width and height of its current display mode.
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = env.getScreenDevices();

        RemoteScreenMetadata newMetadata = new RemoteScreenMetadata();
        // The state is copied at build time, so a later setState is visible to the peer only after
        // the next refresh.
        newMetadata.state = model.state;
        newMetadata.screenCount = Math.min(3, devices.length);
        newMetadata.screenSizes = new ArrayList<>(newMetadata.screenCount);

        // Finds which reported device shows the main window. If that screen is not among the first
        // three, myScreenIndex stays -1.
        GraphicsConfiguration config = RCModule.getInstance().getMainWindow().getFrame().getGraphicsConfiguration();
        GraphicsDevice myScreen = config.getDevice();
        int myScreenIndex = -1;

        for (int i = 0; i < newMetadata.screenCount; i++) {
            Dimension size = new Dimension();
            size.width = devices[i].getDisplayMode().getWidth();
            size.height = devices[i].getDisplayMode().getHeight();

            newMetadata.screenSizes.add(size);

            if (devices[i].equals(myScreen))
                myScreenIndex = i;
        }

        // Until the peer sends its own metadata, the defaults cover the whole main-window screen
        // at full size: a 1920x1080 display gives frameRect 0,0,1920,1080 and the same finalSize.
        // After that, the peer's choices are echoed back.
        if (model.localMetadata == null) {
            newMetadata.activeScreen = myScreenIndex;
            newMetadata.frameRect = new Rectangle(myScreen.getDisplayMode().getWidth(), myScreen.getDisplayMode().getHeight());
            newMetadata.finalSize = new Dimension(myScreen.getDisplayMode().getWidth(), myScreen.getDisplayMode().getHeight());

        } else {
            newMetadata.activeScreen = model.localMetadata.activeScreen;
            newMetadata.frameRect = model.localMetadata.frameRect;
            newMetadata.finalSize = model.localMetadata.finalSize;
        }

        model.remoteMetadata = newMetadata;
    }

    /* ------------------------------------------------------------------------------------ */
    public void stop() {
        try {
            if (model.running) {
                model.running = false;

                stopSender();
                stopProcessor();

                // The connection is closed before the receiver is stopped so that its blocked
                // readInt fails, letting the thread reach its exit check within join's 2 s.
                closeConnection();
                stopReceiver();
            }

        } catch (Exception e) {
            Log.error("Stop remote screen service.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void stopReceiver() {
        try {
            if (model.receiverThread == null)
                return;

            model.receiverThread.exit();
            model.receiverThread = null;

        } catch (Exception e) {
            Log.error("Stop receiver thread.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void stopProcessor() {
        try {
            if (model.processorThread == null)
                return;

            model.processorThread.exit();
            model.processorThread = null;

        } catch (Exception e) {
            Log.error("Stop processor thread.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void stopSender() {
        try {
            if (model.senderThread == null)
                return;

            model.senderThread.exit();
            model.senderThread = null;

        } catch (Exception e) {
            Log.error("Stop sender thread.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    public void createConnection() {
        try {
            // Any previous peer is dropped first; the receiver sees the null stream and waits.
            closeConnection();
            Thread.sleep(1000); // one second to close properly

            // Listens on port 60401 for one peer and blocks the caller until it connects.
            // try-with-resources closes only the listening socket, and the accepted socket stays
            // in the model.
            try (ServerSocket serverSocket = new ServerSocket(60401)) {
                model.socket = serverSocket.accept();

                // Streams are set after the socket. The receiver starts reading once inputStream
                // is non-null, and frames are written only once outputStream is non-null.
                model.outputStream = new DataOutputStream(model.socket.getOutputStream());
                model.inputStream = new DataInputStream(model.socket.getInputStream());
            }

        } catch (Exception e) {
            // Failures, such as the port already being in use, are only logged and leave the model
            // without a connection.
            Log.error("Set connection data.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    private void closeConnection() {
        // close input stream
        try {
            // Each resource is closed in its own try so one failure does not keep the others open.
            // Each field is set to null only after its close succeeds.
            if (model.inputStream != null) {
                model.inputStream.close();
                model.inputStream = null;
            }

        } catch (Exception e) {
            Log.error("Close socket.", e);
        }

        // close output stream
        try {
            if (model.outputStream != null) {
                model.outputStream.close();
                model.outputStream = null;
            }

        } catch (Exception e) {
            Log.error("Close socket.", e);
        }

        // close socket
        try {
            if (model.socket != null) {
                model.socket.close();
                model.socket = null;
            }

        } catch (Exception e) {
            Log.error("Close socket.", e);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    public boolean isRunning() {
        return model.running;
    }

    /* ------------------------------------------------------------------------------------ */
    @Override
    public void inputEvent(RobotEvent event) {
        // Events are accepted only while running. The sender is interrupted so the event goes out
        // without waiting out its 1-second sleep.
        if (!model.running)
            return;

        model.eventQueue.offer(event);
        model.senderThread.interrupt();
    }

    /* ------------------------------------------------------------------------------------ */
    public void fireMetadataUpdate(LocalScreenMetadata metadata) {
        // Listener callbacks run on the calling thread, which in this class is the processor
        // thread. With no listener set, the notification is dropped.
        if (model.serviceListener != null)
            model.serviceListener.metadataUpdate(metadata);
    }

    /* ------------------------------------------------------------------------------------ */
    public void fireRobotEvent(RobotEvent event) {
        if (model.serviceListener != null)
            model.serviceListener.robotEvent(event);
    }

    /* ------------------------------------------------------------------------------------ */
    public void fireStateEvent() {
        if (model.serviceListener != null)
            model.serviceListener.stateChange(model.state);
    }

    /* ------------------------------------------------------------------------------------ */
    public void fireClipboardEvent(Transferable transferable) {
        if (model.serviceListener != null)
            model.serviceListener.clipboardChange(transferable);
    }

    /* ------------------------------------------------------------------------------------ */
    public void setServiceListener(RemoteScreenServiceListener p_serviceListener) {
        // Only one listener is held, and setting a new one replaces the previous.
        model.serviceListener = p_serviceListener;
    }

    /* ------------------------------------------------------------------------------------ */
    public void removeServiceListener() {
        model.serviceListener = null;
    }

    /* ------------------------------------------------------------------------------------ */
    public ScreencastState getState() {
        return model.state;
    }

    /* ------------------------------------------------------------------------------------ */
    public void setState(ScreencastState state) {
        // Setting the state here neither notifies the listener nor resends metadata. The peer sees
        // the new state only after the next refreshScreenMetadata.
        model.state = state;
    }
}
