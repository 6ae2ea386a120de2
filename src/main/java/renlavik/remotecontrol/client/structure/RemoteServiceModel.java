/*
 * Plain mutable holder of one peer connection's state: local and remote keys and codes, a UDP
 * socket, a bounded packet queue, listeners, flags and timers, with no logic of its own.
 */
package renlavik.remotecontrol.client.structure;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.crypto.SecretKey;

import net.norvoto.commons.code.GCMCypher;

import renlavik.remotecontrol.client.network.RemoteScreenService;
import renlavik.remotecontrol.client.network.ServerService;

public class RemoteServiceModel {

    public final GCMCypher cypher = new GCMCypher();
    public SecretKey localKey;
    public SecretKey remoteKey;
    public ServerService serverService;
    /**
     * The listener list reference is final, so callers add and remove entries rather than replace
     * the list.
     */
    public final List<ChatStateListener> listeners = new ArrayList<>();
    public BlockingQueue<ServicePacket> queue = new ArrayBlockingQueue<>(15);
    /**
     * A fresh model begins in the PUNCHING chat state with direct true and local false, and its
     * counters and timestamps start at zero.
     */
    public ChatState state = ChatState.PUNCHING;
    public Thread processorThread = null;
    public boolean running = false;
    public String localCode;
    public String remoteCode;
    public RemoteData remoteData = new RemoteData();
    public DatagramSocket socket;
    public long lastKeep = 0;
    public boolean direct = true;
    public RemoteScreenService screenService;
    public int greetingTimeoutCount = 0;
    public long serviceStart = 0;
    public boolean local = false;
    public String hostName;
}
