package renlavik.remotecontrol.client.network;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.norvoto.commons.Tools;
import net.norvoto.commons.file.GzipUtils;
import net.norvoto.commons.NumberUtils;
import net.norvoto.ws.system.Log;

import renlavik.remotecontrol.client.structure.ChatState;
import renlavik.remotecontrol.client.structure.ClipboardContent;
import renlavik.remotecontrol.client.structure.ClipboardModel;
import renlavik.remotecontrol.client.structure.ClipboardPart;
import renlavik.remotecontrol.client.structure.ClipboardParts;
import renlavik.remotecontrol.client.structure.LocalScreenMetadata;
import renlavik.remotecontrol.client.structure.LocalScreenServiceListener;
import renlavik.remotecontrol.client.structure.LocalScreenServiceModel;
import renlavik.remotecontrol.client.structure.PasswordMetadata;
import renlavik.remotecontrol.client.structure.RemoteScreenMetadata;
import renlavik.remotecontrol.client.structure.RobotEvent;
import renlavik.remotecontrol.client.structure.ScreenShotMetadata;

/**
 * Sends local screen metadata and control events to the paired remote service instance
 * and receives screen content from it.
 */
public class LocalScreenService implements ScreenService {

    // The model.
    private final LocalScreenServiceModel model = new LocalScreenServiceModel();

    public LocalScreenService(ServerService serverService, LocalService localService) {
        // Stores reference to locally running service.
        model.serverService = serverService;
        model.localService = localService;
    }

    // Receives and enqueues screen data from paired remote service instance.
    public class ReceiverThread extends Thread {
        private volatile boolean exit = false;
        @Override
        public void run() {
            while (!exit) {
                try {
                    // If there is not yet input stream, waiting for one.
                    if (model.inputStream == null) {
                        Thread.sleep(200);
                        continue;
                    }
                    // Reads a package.
                    int length = model.inputStream.readInt();
                    // If invalid package, waiting for next one.
                    if (length <= 0 || length > 500000) {
                        Thread.sleep(200);
                        continue;
                    }
                    // Reads package.
                    byte[] data = new byte[length];
                    model.inputStream.readFully(data);
                    // Enqueues received data for further processing.
                    receive(data);
                } catch (IOException e) {
                    Log.error("Local screen service receiving loop error.", e);
                    closeConnection(); // peer is gone, wait for a new connection
                } catch (Exception e) {
                    Log.error("Local screen service receiving loop error.", e);
                    try {
                        Thread.sleep(200);
                    } catch (Exception e1) {
                    }
                }
            }
        }

        public void receive(byte[] data) {
            try {
                model.packetQueue.offer(data, 2000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Normal behavior.
            } catch (Exception ex) {
                Log.error("Screen data enqueue error.", ex);
            }
        }

        /**
         * Stops receiving.
         */
        public void exit() throws InterruptedException {
            try {
                exit = true;
                this.interrupt();
                this.join(2000);
            } catch (Exception e) {
                Log.error("Exit receiver thread.", e);
            }
        }
    }

    // Reads real data from queue and processes them.
    public class ProcessorThread extends Thread {
        private volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                try {
                    byte[] packet = model.packetQueue.poll(2000, TimeUnit.MILLISECONDS);
                    if (packet == null) {
                        processTimeout();
                        continue;
                    }
                    processReceive(packet);
                } catch (InterruptedException e) {
                    // Normal behavior.
                } catch (Exception e) {
                    Log.error("Local screen service processing loop error.", e);
                }
            }
        }

        /**
         * Stops processing.
         */
        public void exit() throws InterruptedException {
            try {
                exit = true;
                this.interrupt();
                this.join(2000);
            } catch (Exception e) {
                Log.error("Exit receiver thread.", e);
            }
        }
    }

    /**
     * Processes the received data package.
     * @param packet is the raw received package.
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws GeneralSecurityException
     * @throws Exception
     */
    private void processReceive(byte[] packet) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, GeneralSecurityException, Exception {
        // Command byte, referred as char, at position 9.
        char command = (char) packet[9];

        // Here is the encrypted data.
        byte[] data = new byte[packet.length - 10];
        System.arraycopy(packet, 10, data, 0, data.length);

        // The public key of sender is the remote key.
        data = model.cypher.decrypt(data, model.localService.getRemoteKey());

        // I => screen metadata
        // S => screenshot
        // E => robot event
        // C => clipboard Transferable

        switch (command) {

            // Screen metadata.
            case 'I':
                processMetadata(data);
                break;

            // Robot event.
            case 'E':
                processRobotEvent(data);
                break;

            // Screenshot.
            case 'S':
                processScreenEvent(data);
                break;

            // Clipboard content.
            case 'C':
                processClipboard(data);
                break;
        }
    }

    /**
     * Receives screen metadata package and fires necessary local screen listener event.
     * @param data is the decrypted raw metadata.
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void processMetadata(byte[] data) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        model.remoteMetadata = (RemoteScreenMetadata)Tools.deSerializeSimple(data, RemoteScreenMetadata.class);
        fireMetadataUpdate(model.remoteMetadata);
    }

    /**
     * Receives runtime Robot event package and fires necessary local screen listener event.
     * @param data is the decrypted raw data.
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void processRobotEvent(byte[] data) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        RobotEvent event = (RobotEvent)Tools.deSerializeSimple(data, RobotEvent.class);
        fireRobotEvent(event);
    }

    /**
     * Receives screenshot package and fires necessary local screen listener event.
     * @param packet is the decrypted raw package.
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void processScreenEvent(byte[] packet) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {

        byte[] metaBytes = new byte[13];
        System.arraycopy(packet, 0, metaBytes, 0, 13);

        byte[] data = new byte[packet.length - 13];
        System.arraycopy(packet, 13, data, 0, data.length);

        // Metadata contains the session id.
        ScreenShotMetadata metaData = (ScreenShotMetadata)Tools.deSerializeSimple(metaBytes, ScreenShotMetadata.class);
        if (metaData.session != model.localMetadata.session) {
            return;
        }

        // Converts image bytes to buffered image.
        BufferedImage image;
        try (InputStream is = new ByteArrayInputStream(data)) {
            image = ImageIO.read(is);
        }

        fireScreenEvent(metaData, image);
    }

    /**
     * Receives clipboard content package, recreates and forwards the content.
     * @param data is the decrypted raw package.
     * @throws Exception
     */
    private void processClipboard(byte[] data) throws Exception {
        try {
            ClipboardModel clipboard = model.clipboard;

            // Removes older partial clipboard parts.
            long minTime = System.currentTimeMillis() - 10000;

            // Drops partial, not yet returned outdated data.
            Iterator<Map.Entry<Byte, ClipboardParts>> i = clipboard.receivedParts.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<Byte, ClipboardParts> entry = i.next();
                if (entry.getValue().time < minTime) {
                    i.remove();
                }
            }

            // Creates a ClipboardPart instance.
            ClipboardPart part = (ClipboardPart)Tools.deSerializeSimple(data, ClipboardPart.class);

            // Searches to built up instance.
            ClipboardParts parts = clipboard.receivedParts.get(part.contentId);
            if (parts == null) {

                // Creates new complex instance.
                parts = new ClipboardParts();
                parts.time = System.currentTimeMillis();
                parts.data = new byte[part.partCount][];
                clipboard.receivedParts.put(part.contentId, parts);
            }

            // Stores partial content.
            parts.data[part.partId] = part.content;

            // Checks for completion.
            boolean ready = true;
            for (byte[] bytes: parts.data) {
                if (bytes == null) {
                    ready = false;
                    break;
                }
            }
            if (ready) {

                // Deserializes the content, compressed as a whole by the sender.
                byte[] contentBytes = Tools.concatenateByteArrays(parts.data);
                Transferable content = (Transferable) Tools.deSerialize(GzipUtils.fromGzip(contentBytes));

                fireClipboardEvent(content);
            }
        } catch (Exception ex) {
            Log.error("Receive clipboard content.", ex);
        }
    }

    /**
     * Processes queue poll timeout.
     */
    private void processTimeout() {
    }

    // Sends all upward directed infos and commands.
    public class SenderThread extends Thread {
        private volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                try {
                    // If there is a socket, sending data.
                    if (model.socket != null) {
                        sendPassword();
                        sendMetadata();
                        sendEvents();
                    }
                    // Checks state every worth period of time.
                    sleep(2000);
                } catch (InterruptedException e) {
                    // Normal behavior.
                } catch (Exception e) {
                    Log.error("Local screen service sending loop error.", e);
                }
            }
        }

        /**
         * Stops sending.
         */
        public void exit() throws InterruptedException {
            try {
                exit = true;
                this.interrupt();
                this.join(2000);
            } catch (Exception e) {
                Log.error("Exit sender thread.", e);
            }
        }
    }

    /**
     * Sends password.
     * @throws Exception
     */
    private void sendPassword() throws Exception {
        if (model.passwordMetadata == null) {
            return;
        }
        if (model.localService.getState() != ChatState.HOLDING || model.outputStream == null) {
            return;
        }

        try {
            byte[] passwordBytes = Tools.serializeSimple(model.passwordMetadata);
            sendClientRequest(passwordBytes, 'P');

        } finally {
            model.passwordMetadata = null;
        }
    }

    /**
     * Sends current metadata.
     * @throws Exception
     */
    private void sendMetadata() throws Exception {
        if (System.currentTimeMillis() - model.lastMetadata < 1100) {
            return;
        }
        model.lastMetadata = System.currentTimeMillis();

        if (model.localMetadata != null) {
            byte[] metaBytes = Tools.serializeSimple(model.localMetadata);
            sendClientRequest(metaBytes, 'I');
        }
    }

    /**
     * Sends current pending events.
     * @throws Exception
     */
    private void sendEvents() throws Exception {
        RobotEvent event;
        while ((event = model.eventQueue.poll()) != null) {
            sendEvent(event);
        }
    }

    /**
     * Sends one screen control event.
     * @param event is the event.
     * @throws Exception
     */
    private void sendEvent(RobotEvent event) throws Exception {
        byte[] eventBytes = Tools.serializeSimple(event);
        sendClientRequest(eventBytes, 'E');
    }

    /**
     * Sends clipboard content.
     * @param contents is the content send as sender side, sender only.
     */
    @Override
    public void sendClipboardData(Transferable contents) {
        try {
            byte[] array = Tools.serialize(new ClipboardContent(contents));
            array = GzipUtils.toGZIP(array);
            if (array.length > 317500) {
                return;
            }
            ClipboardModel clipboard = model.clipboard;
            clipboard.lastContentId = (byte)(clipboard.lastContentId > 126 ? 0 : clipboard.lastContentId + 1);

            byte[][] arrays = Tools.splitByteArray(array, 2500);
            for (int i = 0; i < arrays.length; i++) {
                ClipboardPart part = new ClipboardPart();
                part.contentId = clipboard.lastContentId;
                part.partCount = (byte)arrays.length;
                part.partId = (byte)i;
                byte[] bytes = arrays[i];
                part.contentLength = (short)bytes.length;
                part.content = bytes;

                byte[] partBytes = Tools.serializeSimple(part);
                sendClientRequest(partBytes, 'C');
            }

        } catch (Exception ex) {
            Log.error("Send clipboard content.", ex);
        }
    }

    /**
     * Sends API command to paired service endpoint. Encodes data with current key pairs.
     * @param data is the raw command data.
     * @param command
     * @throws Exception
     */
    public void sendClientRequest(byte[] data, char command) throws Exception {
        if (model.localService.getState() != ChatState.HOLDING) {
            return;
        }

        if (model.outputStream == null) {
            return;
        }
        data = model.cypher.encrypt(data, model.localService.getLocalKey());
        byte[] bytes = new byte[data.length + 10];
        bytes[0] = '#';
        NumberUtils.intToBytes(model.localService.getLocalCode(), bytes, 1);
        NumberUtils.intToBytes(model.localService.getRemoteCode(), bytes, 5);
        bytes[9] = (byte)command;
        System.arraycopy(data, 0, bytes, 10, data.length);

        synchronized (this) {
            model.outputStream.writeInt(bytes.length);
            model.outputStream.write(bytes);
            model.outputStream.flush();
        }
    }

    /**
     * Starts service's all threads and resources.
     */
    public void start() {
        try {
            if (model.running) {
                return;
            }
            model.running = true;
            // Creates baseline metadata.
            createScreenMetadata();
            // Creating required executors.
            startExecutor();
            // Starting queue processor.
            startProcessor();
            // Starting screen data receiver.
            startReceiver();
            // Starting screen command sender.
            startSender();
        } catch (Exception e) {
            model.running = false;
            Log.error("Start remote screen service.", e);
        }
    }

    /**
     * Creates local screen metadata.
     */
    private void createScreenMetadata() {
        LocalScreenMetadata metadata = new LocalScreenMetadata();
        metadata.activeScreen = 0;
        metadata.frameRect = new Rectangle(0, 0, 0, 0);
        metadata.finalSize = new Dimension(0, 0);
        model.localMetadata = metadata;
    }

    /**
     * Starts the service's receiving resources.
     * @throws SocketException
     */
    private void startReceiver() throws SocketException {
        try {
            // Starting screen data receiver.
            stopReceiver();
            model.receiverThread = new LocalScreenService.ReceiverThread();
            model.receiverThread.start();
        } catch (Exception e) {
            Log.error("Start receiver thread.", e);
        }
    }

    /**
     * Starts the service's processing resources.
     * @throws SocketException
     */
    private void startProcessor() throws SocketException {
        try {
            // Starting data processor.
            stopProcessor();
            model.processorThread = new LocalScreenService.ProcessorThread();
            model.processorThread.start();
        } catch (Exception e) {
            Log.error("Start processor thread.", e);
        }
    }

    /**
     * Starts the service's sending resources.
     * @throws SocketException
     */
    private void startSender() throws SocketException {
        try {
            stopSender();
            model.senderThread = new LocalScreenService.SenderThread();
            model.senderThread.start();
        } catch (Exception e) {
            Log.error("Start sender thread.", e);
        }
    }

    /**
     * Starts required executors.
     */
    private void startExecutor() {
        try {
            stopExecutor();
            model.generalExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        } catch (Exception e) {
            Log.error("Start executor.", e);
        }
    }

    /**
     * Stops service's all threads and resources.
     */
    public void stop() {
        try {
            if (!model.running) {
                return;
            }
            model.running = false;

            // Stopping sender thread.
            stopSender();

            // Stopping processor thread.
            stopProcessor();

            // Stoping executor.
            stopExecutor();

            // Closing socket.
            closeConnection();

            // Stopping receiver thread, woken by the closed socket.
            stopReceiver();

        } catch (Exception e) {
            Log.error("Stop remote screen service.", e);
        }
    }

    /**
     * Stops receiver thread.
     */
    private void stopReceiver() {
        try {
            if (model.receiverThread == null) {
                return;
            }
            model.receiverThread.exit();
            model.receiverThread = null;
        } catch (Exception e) {
            Log.error("Stop receiver thread.", e);
        }
    }

    /**
     * Stops processor thread.
     */
    private void stopProcessor() {
        try {
            if (model.processorThread == null) {
                return;
            }
            model.processorThread.exit();
            model.processorThread = null;
        } catch (Exception e) {
            Log.error("Stop processor thread.", e);
        }
    }

    /**
     * Stops sender thread.
     */
    private void stopSender() {
        try {
            if (model.senderThread == null) {
                return;
            }
            model.senderThread.exit();
            model.senderThread = null;
        } catch (Exception e) {
            Log.error("Stop sender thread.", e);
        }
    }

    /**
     * Stops executors.
     */
    private void stopExecutor() {
        try {
            if (model.generalExecutor != null) {
                model.generalExecutor.shutdown();
                model.generalExecutor.awaitTermination(12000, TimeUnit.MILLISECONDS);
                model.generalExecutor = null;
            }
        } catch (Exception e) {
            Log.error("Stop executor.", e);
        }
    }

    /**
     * Sets the connection data and connects to the socket server.
     * @param remoteAddress is the socket server's address.
     * @param remotePort is the socket server's port.
     */
    public void setConnectionData(InetAddress remoteAddress, int remotePort) {
        model.remodeAddress = remoteAddress;
        model.remotePort = remotePort;

        createConnection();
    }

    /**
     * Creates Socket connection.
     */
    private void createConnection() {
        try {
            closeConnection();
            model.socket = new Socket();
            model.socket.connect(new InetSocketAddress(model.remodeAddress, model.remotePort), 8000);
            model.outputStream = new DataOutputStream(model.socket.getOutputStream());
            model.inputStream = new DataInputStream(model.socket.getInputStream());

        } catch (Exception e) {
            Log.error("Set connection data.", e);
        }
    }

    /**
     * Closes Socket connection.
     */
    private void closeConnection() {
        try {
            if (model.inputStream != null) {
                model.inputStream.close();
                model.inputStream = null;
            }
        } catch (Exception e) {
            Log.error("Close socket.", e);
        }
        try {
            if (model.outputStream != null) {
                model.outputStream.close();
                model.outputStream = null;
            }
        } catch (Exception e) {
            Log.error("Close socket.", e);
        }
        try {
            if (model.socket != null) {
                model.socket.close();
                model.socket = null;
            }
        } catch (Exception e) {
            Log.error("Close socket.", e);
        }
    }

    /**
     * Returns the running state of service.
     * @return the running state of service.
     */
    public boolean isRunning() {
        return model.running;
    }

    /**
     * Enqueues a screen control event.
     * @param event is the screen control event.
     */
    @Override
    public void inputEvent(RobotEvent event) {
        if (!model.running) {
            return;
        }
        // Sends event.
        model.eventQueue.offer(event);

        // Wakes up the sender thread.
        model.senderThread.interrupt();
    }

    /**
     * Sets the local screen metadata.
     * @param screen is the active screen identifier.
     * @param rect is the zoomed rectangle.
     * @param finalSize is the size of desired image.
     * @return true, if model was updated.
     */
    public boolean setMetadata(int screen, Rectangle rect, Dimension finalSize) {
        if (model.senderThread == null) {
            return false;
        }
        if (model.localMetadata == null) {
            return false;
        }

        boolean updateNeeded =
                model.localMetadata.activeScreen != screen ||
                !Objects.equals(model.localMetadata.frameRect, rect) ||
                !Objects.equals(model.localMetadata.finalSize, finalSize);

        model.localMetadata.activeScreen = screen;
        model.localMetadata.frameRect = rect;
        model.localMetadata.finalSize = finalSize;
        if (updateNeeded) {
            model.localMetadata.session = model.localMetadata.session < 127 ? (byte) (model.localMetadata.session + 1) : 0;
            model.lastMetadata = 0L;
            model.senderThread.interrupt();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Fires local screen metadata update to the user interface.
     * @param metadata is the remote screen metadata object.
     */
    public void fireMetadataUpdate(RemoteScreenMetadata metadata) {
        // Calls user interface listener if exists.
        if (model.serviceListener != null) {
            model.serviceListener.metadataUpdate(metadata);
        }
    }

    /**
     * Fires robot event to the user interface.
     * @param event is the robot event.
     */
    public void fireRobotEvent(RobotEvent event) {
        // Calls user interface listener if exists.
        if (model.serviceListener != null) {
            model.serviceListener.robotEvent(event);
        }
    }

    /**
     * Fires screen event to the user interface.
     * @param metaData is the screen metadata.
     * @param image is the screen image.
     */
    public void fireScreenEvent(ScreenShotMetadata metaData, BufferedImage image) {
        // Calls user interface listener if exists.
        if (model.serviceListener != null) {
            model.serviceListener.screenEvent(metaData, image);
        }
    }

    /**
     * Fires clipboard event to the user interface.
     * @param transferable is the transferable object.
     */
    public void fireClipboardEvent(Transferable transferable) {
        // Calls user interface listener if exists.
        if (model.serviceListener != null) {
            model.serviceListener.clipboardChange(transferable);
        }
    }

    /**
     * Sets the user interface listener instance.
     * @param listener is the user interface listener.
     */
    public void setServiceListener(LocalScreenServiceListener listener) {
        model.serviceListener = listener;
    }

    public void removeServiceListener() {
        this.model.serviceListener = null;
    }

    public void sendPassword(int password) {
        PasswordMetadata passwordMeta = new PasswordMetadata();
        passwordMeta.password = password;

        model.passwordMetadata = passwordMeta;

        // Wakes up the sender thread.
        model.senderThread.interrupt();
    }

}
