/*
 * Plain mutable holder of one screencast session's state: socket and streams, cipher, bounded
 * queues, the three worker thread handles, metadata, listener and clipboard, all public fields
 * with no logic of its own.
 */
package renlavik.remotecontrol.client.structure;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.norvoto.commons.code.GCMCypher;

import renlavik.remotecontrol.client.network.RemoteScreenService;
import renlavik.remotecontrol.client.network.RemoteService;
import renlavik.remotecontrol.client.network.ServerService;

public class RemoteScreenServiceModel {

    public final GCMCypher cypher = new GCMCypher();
    public ServerService serverService;
    public RemoteService remoteService;
    /**
     * Both queues are bounded at 15 entries; with ArrayBlockingQueue, put blocks while the queue
     * is full and offer returns false instead.
     */
    public BlockingQueue<byte[]> packetQueue = new ArrayBlockingQueue<>(15);
    public BlockingQueue<RobotEvent> eventQueue = new ArrayBlockingQueue<>(15);
    public boolean running = false;
    public Socket socket;
    public DataOutputStream outputStream;
    public DataInputStream inputStream;
    public RemoteScreenService.ReceiverThread receiverThread;
    public RemoteScreenService.ProcessorThread processorThread;
    public RemoteScreenService.SenderThread senderThread;
    public long lastMetadata;
    /**
     * Both metadata references stay null until assigned, and state begins at INITIALIZE.
     */
    public RemoteScreenMetadata remoteMetadata;
    public LocalScreenMetadata localMetadata;
    public RemoteScreenServiceListener serviceListener;
    public ScreencastState state = ScreencastState.INITIALIZE;
    public ClipboardModel clipboard = new ClipboardModel();
}
