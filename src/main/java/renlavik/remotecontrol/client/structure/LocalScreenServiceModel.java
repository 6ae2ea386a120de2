package renlavik.remotecontrol.client.structure;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;

import net.norvoto.commons.code.GCMCypher;

import renlavik.remotecontrol.client.network.LocalScreenService;
import renlavik.remotecontrol.client.network.LocalService;
import renlavik.remotecontrol.client.network.ServerService;

public class LocalScreenServiceModel {
    public final GCMCypher cypher = new GCMCypher();
    
    public ServerService serverService;
    
    public LocalService localService;
    
    /**
     * Queue for the packets.
     */
    public BlockingQueue<byte[]> packetQueue = new ArrayBlockingQueue<>(15);
    
    /**
     * Queue for the events.
     */
    public BlockingQueue<RobotEvent> eventQueue = new ArrayBlockingQueue<>(15);
    
    /**
     * Screen casting indicator. If it isn't true, no screen cast in progress.
     */
    public boolean running = false;
    
    /**
     * The local TCP socket conecting to the remote.
     */
    public Socket socket;
    public InetAddress remodeAddress;
    public int remotePort;
    
    /**
     * Data streams for socket operation.
     */
    public DataOutputStream outputStream;
    public DataInputStream inputStream;
    
    /**
     * Thread that receives data form the remote client.
     */
    public LocalScreenService.ReceiverThread receiverThread;
    
    /**
     * Data processor thread to unpack incoming data.
     */
    public LocalScreenService.ProcessorThread processorThread;
    
    /**
     * Sender thread to pack data into multipart form and send.
     */
    public LocalScreenService.SenderThread senderThread;
    
    /**
     * Executor for general background tasks.
     */
    public ExecutorService generalExecutor;

    public SecureRandom secureRandom = new SecureRandom();
    
    public long lastMetadata;
    public RemoteScreenMetadata remoteMetadata;
    public LocalScreenMetadata localMetadata;
    
    public LocalScreenServiceListener serviceListener;
    
    /**
     * Password metadata of the screen cast.
     */
    public PasswordMetadata passwordMetadata;
    
    /**
     * Clipboard storage for the sendable and receivable contents.
     */
    public ClipboardModel clipboard = new ClipboardModel();
}
