package renlavik.remotecontrol.client.structure;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.crypto.SecretKey;

import net.norvoto.commons.code.GCMCypher;

import renlavik.remotecontrol.client.network.LocalScreenService;
import renlavik.remotecontrol.client.network.ServerService;

/**
 * This class contains the variables used by the local service.
 */
public class LocalServiceModel {
    // An AES GCM encrypting and decrepyting object used to encode an decode messages.
    public final GCMCypher cypher = new GCMCypher();
    
    // Local and remote encoding keys.
    public SecretKey localKey;
    public SecretKey remoteKey;

    // For connecting the two nodes.
    public ServerService serverService;
    
    // State change listeners.
    public final List<ChatStateListener> listeners = new ArrayList<>();

    // Content of the received packets
    public BlockingQueue<ServicePacket> queue = new ArrayBlockingQueue<>(15);
    
    // Actual state of the local node.
    public ChatState state = ChatState.QUERYING;
    
    // Processor thread.
    public Thread processorThread = null;

    // Indicator for the service running state.
    public boolean running = false;
    
    // Code that identifies the local node.
    public String localCode;
    
    // Code that identifies the remote node.
    public String remoteCode;
    
    // Data of the remote computer.
    public RemoteData remoteData = new RemoteData();
    
    // UDP socket object for communication.
    public DatagramSocket socket;
    
    // Time of the last keeping.
    public long lastKeep = 0L;
    
    // Indicator if the connection to the remote computer is direct.
    public boolean direct = true;

    // Indicator if the connection to the remote computer is established in the local network.
    public boolean local = false;

    // Local screen cast service.
    public LocalScreenService screenService;
    
    // Host name of the local computer.
    public String hostName;

    // True if the remote node exiting announcement was received.
    public boolean remoteExited = false;
}
