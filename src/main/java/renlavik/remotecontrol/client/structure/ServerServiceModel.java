/*
 * Plain mutable holder of the server-connection state: cipher, listeners, bounded packet queue,
 * processor thread handle, chat state, assigned code and address, server address, key pair, UDP
 * socket and timers, with no logic.
 */
package renlavik.remotecontrol.client.structure;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.norvoto.commons.code.GCMCypher;

import renlavik.remotecontrol.client.network.ServerService;

public class ServerServiceModel {

    public final GCMCypher cypher = new GCMCypher();
    public final List<ServerChatListener> listeners = new ArrayList<>();
    public BlockingQueue<ServicePacket> queue = new ArrayBlockingQueue<>(15);
    public ServerService.ProcessorThread processorThread = null;
    public boolean running = false;
    /**
     * Starts in INITIALIZATION, with code and address null until assigned.
     */
    public ServerChatState state = ServerChatState.INITIALIZATION;
    public String code = null;
    public String address = null;
    /**
     * Default server address, used until it is replaced; the rc.server.address system property
     * points it elsewhere.
     */
    public String serverAddress = System.getProperty("rc.server.address", "192.168.0.3");
    public InetAddress serverInetAddress;
    public KeyPair keyPair;
    /**
     * Boxed Long, so it stays null until assigned, unlike the primitive timestamps below, which
     * start at zero.
     */
    public Long key;
    public DatagramSocket socket;
    public long lastKeep = 0;
    public long start = 0;
}
