/*
 * Runs the incoming side of a session for one partner code. Packets handed to receiveCommand are
 * queued and consumed by a single ProcessorThread. Each cycle, the thread first sends what the
 * current state needs (punch packets or the exit request), then waits up to two seconds for a
 * packet and either handles it or counts a timeout. GREET moves PUNCHING to CONNECTING, CONNECT
 * swaps the AES session keys under RSA and moves to HOLDING, and HOLD packets keep that state
 * alive. All session data lives in one RemoteServiceModel, and setSocket must supply the socket
 * before anything is sent.
 */
package renlavik.remotecontrol.client.network;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.norvoto.commons.Tools;
import net.norvoto.commons.code.CypherUtils;
import net.norvoto.commons.code.GCMCypher;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.StartStop;

import renlavik.remotecontrol.client.RCConstants;
import renlavik.remotecontrol.client.logic.RCUtils;
import renlavik.remotecontrol.client.structure.ChatState;
import renlavik.remotecontrol.client.structure.ChatStateEvent;
import renlavik.remotecontrol.client.structure.ChatStateListener;
import renlavik.remotecontrol.client.structure.RemoteServiceModel;
import renlavik.remotecontrol.client.structure.ServicePacket;

/**
 * Incoming service processor: the partner connects to this desktop. It answers the partner's
 * greeting and connection requests, which come directly or through the server, and holds the
 * connection while the screen is shared.
 */
public class RemoteService implements StartStop, ClientService {

    /**
     * Shared between the constructor, the processor thread and the getters; the screen service
     * gets a reference to this service when it is created below.
     */
    private final RemoteServiceModel model = new RemoteServiceModel();

    /**
     * True if the partner's exit announcement was received.
     */
    private boolean remoteExited = false;

    /**
     * Creates a fresh random AES key for this side, so each RemoteService has its own local
     * session key; CONNECT handling later sends that key to the partner.
     */
    public RemoteService(ServerService serverService, String localCode, String remoteCode) {
        model.serverService = serverService;
        model.localCode = localCode;
        model.remoteCode = remoteCode;
        model.hostName = Tools.getHostName();
        model.screenService = new RemoteScreenService(serverService, this);
        model.localKey = new SecretKeySpec(GCMCypher.createRandomKey(), "AES");
    }

    /**
     * Called by the receiving side for packets addressed to this code. It waits up to two seconds
     * for room in the queue. If the queue stays full, offer returns false and the packet is
     * dropped without a log entry; an interrupt drops it with one.
     */
    @Override
    public void receiveCommand(ServicePacket packet) {
        try {
            model.queue.offer(packet, 2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Log.error("Remote packet enqueue timeout.", ex);
        }
    }

    /**
     * The only consumer of the queue, so all protocol handling after start runs on this thread.
     * For that reason, processReceive and processTimeout can cast Thread.currentThread() to
     * ProcessorThread.
     */
    public class ProcessorThread extends Thread {

        /**
         * Written by halt from the stopping thread and read by this loop, hence volatile.
         */
        private volatile boolean exit = false;

        @Override
        public void run() {
            // Any exception other than an interrupt leaves the loop, and the thread reports BROKEN
            // instead of STOPPED.
            try {
                while (!exit) {
                    try {
                        // Sending comes before polling, so punch packets and repeated /EXIT
                        // requests go out about every two seconds, or at once after each received
                        // packet.
                        processSend();
                        // A null result means two seconds passed without a packet.
                        ServicePacket packet = model.queue.poll(2000, TimeUnit.MILLISECONDS);
                        if (packet == null) {
                            processTimeout();
                        } else {
                            processReceive(packet);
                        }
                    } catch (InterruptedException e) {
                        // Woken up to send the exit request.
                    }
                }
            } catch (Exception e) {
                Log.error("Remote processor thread.", e);
                stateChange(ChatState.BROKEN);
                return;
            }
            // Reached only after the exit flag was set, whether by exit() or by halt outside
            // CONNECTING and HOLDING.
            stateChange(ChatState.STOPPED);
        }

        /**
         * A connected partner is told that this side exits; otherwise the thread just ends.
         */
        public void halt() {
            // In CONNECTING or HOLDING, the state becomes EXITING and the interrupt cuts the poll
            // short, so processSend sends /EXIT right away. The thread ends on /EXITED, or on the
            // next empty poll. join waits at most two seconds, so the caller may return while the
            // thread still runs.
            try {
                if (model.state == ChatState.CONNECTING || model.state == ChatState.HOLDING) {
                    stateChange(ChatState.EXITING);
                } else {
                    exit = true;
                }
                interrupt();
                join(2000);
            } catch (Exception e) {
                Log.error("Halting incoming service thread.", e);
            }
        }

        /**
         * Sets only the flag; the loop ends after the current cycle finishes.
         */
        public void exit() {
            exit = true;
        }
    }

    /**
     * Sends at most one packet per loop cycle; other states send nothing.
     */
    private void processSend() throws Exception {
        switch (model.state) {
            case PUNCHING:
                // The server gave the partner's address: empty packets open this side's firewall
                // for the partner's greeting.
                if (model.remoteData.address != null) {
                    byte[] data = {' '};
                    model.socket.send(new DatagramPacket(data, data.length, model.remoteData.address));
                }
                return;
            case EXITING:
                // Repeated every cycle until /EXITED arrives or a timeout in EXITING ends the
                // loop.
                sendClientRequest("/EXIT");
                return;
            default:
        }
    }

    /**
     * parameters[0] starting with "+" marks a push from the server. Otherwise parameters[2] holds
     * the code the partner addressed and parameters[3] the command with its space-separated
     * arguments, e.g. "GREET x host 1.2 TRUE key" gives commands[0] to commands[5].
     */
    private void processReceive(ServicePacket packet) throws Exception {
        if (packet.parameters[0].startsWith("+")) {
            // The server pushes the partner's public address to punch.
            if (packet.parameters[0].equals("+PUNCH")) {
                // The address arrives RSA-encrypted and is opened with the private key of the
                // server service's key pair. "+PUNCHED" acknowledges it to the server; the state
                // stays PUNCHING.
                String addressString = CypherUtils.rsaDecrypt(packet.parameters[2], model.serverService.getKeyPair().getPrivate(), "RSA", "UTF-8");
                model.remoteData.address = RCUtils.toSocketAddress(addressString);
                sendServerRequest("+PUNCHED", model.remoteCode);
            }
            return;
        }

        // A greeting that no punching preceded comes from the local network.
        if (model.state == ChatState.PUNCHING && model.remoteData.address == null) {
            // Nothing in this class resets local once it is set.
            model.local = true;
        }
        // Requests relayed by the server are answered through it.
        InetSocketAddress address = packet.address;
        // Recomputed for every packet. Example: a packet from the server's address at port 60400
        // counts as relayed, so direct becomes false and answers go back through the server. Any
        // other sender, including the server's address on another port, is taken as the partner,
        // and its address is stored for direct answers.
        model.direct = !(address.getPort() == 60400 && address.getAddress().equals(model.serverService.getServerAddress()));
        if (model.direct) {
            model.remoteData.address = address;
        }

        String[] commands = packet.parameters[3].split(" ");
        switch (commands[0]) {
            case "GREET": {
                // The partner names this side by the code it used, a random one on the local network.
                model.localCode = packet.parameters[2];
                model.remoteData.hostName = commands[2];
                // A malformed version makes BigDecimal throw; the exception escapes the loop and
                // the session ends as BROKEN.
                model.remoteData.version = new BigDecimal(commands[3]);
                model.remoteData.activated = Boolean.valueOf(commands[4]);
                // The partner's RSA public key arrives Base64-encoded and encrypted by
                // model.cypher with the shared constant key spec.
                byte[] decoded = model.cypher.decrypt(Base64.getDecoder().decode(commands[5]), RCConstants.CYPHER_KEY_SPEC);
                model.remoteData.publicKey = CypherUtils.bytesToPublicKey(decoded, "RSA");
                // Only the first GREET, received while PUNCHING, starts listening for the screen
                // connection. A repeated greeting is answered again but starts nothing.
                if (model.state == ChatState.PUNCHING) {
                    startConnection();
                    stateChange(ChatState.CONNECTING);
                }
                // The answer carries this side's public key, wrapped the same way, along with the
                // remote code, host name, version and the activation flag in upper case.
                byte[] key = model.cypher.encrypt(model.serverService.getKeyPair().getPublic().getEncoded(), RCConstants.CYPHER_KEY_SPEC);
                sendClientRequest("GREETED", model.remoteCode, model.hostName,
                        RCConstants.MODULE_VERSION.toPlainString(),
                        String.valueOf(Configuration.getInstance().isActivated("remoteControl")).toUpperCase(),
                        Base64.getEncoder().encodeToString(key));
                return;
            }
            case "CONNECT": {
                // Decrypt the partner's session key.
                byte[] codedKey = CypherUtils.rsaDecrypt(Base64.getDecoder().decode(commands[1]), model.serverService.getKeyPair().getPrivate(), "RSA");
                byte[] decodedKey = model.cypher.decrypt(codedKey, RCConstants.CYPHER_KEY_SPEC);
                model.remoteKey = new SecretKeySpec(decodedKey, "AES");

                // The partner opens the screen connection on the answer; the listening starts a
                // second after the greeting.
                long wait = model.serviceStart + 1500L - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }

                // Send the own session key for the partner.
                byte[] cypherKey = model.cypher.encrypt(model.localKey.getEncoded(), RCConstants.CYPHER_KEY_SPEC);
                // The local AES key is wrapped in the reverse order: cypher first, then RSA with
                // the public key received in GREET.
                cypherKey = CypherUtils.rsaEncrypt(cypherKey, model.remoteData.publicKey, "RSA");
                sendClientRequest("CONNECTED", Base64.getEncoder().encodeToString(cypherKey));
                // Starts the eight-second keep-alive window that processTimeout checks.
                model.lastKeep = System.currentTimeMillis();
                stateChange(ChatState.HOLDING);
                Log.info("Connected " + (model.direct ? "direct" : "tunneled"));
                return;
            }
            case "HOLD":
                // Each HOLD restarts the keep-alive window.
                model.lastKeep = System.currentTimeMillis();
                sendClientRequest("HOLDED");
                return;
            case "/EXIT":
                // The partner has left.
                remoteExited = true;
                sendClientRequest("/EXITED");
                ((ProcessorThread) Thread.currentThread()).exit();
                return;
            // The answer to this side's /EXIT; the loop ends and STOPPED is reported.
            case "/EXITED":
                ((ProcessorThread) Thread.currentThread()).exit();
                return;
            default:
        }
    }

    /**
     * Starts listening for the partner's screen connection.
     */
    private void startConnection() {
        // Recorded before the listening thread starts, so CONNECT measures its delay from this
        // moment.
        model.serviceStart = System.currentTimeMillis();
        new Thread(model.screenService::createConnection, "Remote screen connection").start();
    }

    /**
     * Called after each empty two-second poll.
     */
    private void processTimeout() {
        switch (model.state) {
            case PUNCHING:
            case CONNECTING:
                // The partner may fall back to the server route; give up after 12 seconds.
                if (++model.greetingTimeoutCount > 5) {
                    stateChange(ChatState.BROKEN);
                }
                return;
            case HOLDING:
                // Example: with the last HOLD at t = 0, the first empty poll ending after t = 8000
                // breaks the session. A silent partner is therefore noticed within about eight to
                // ten seconds.
                if (model.lastKeep + 8000 < System.currentTimeMillis()) {
                    stateChange(ChatState.BROKEN);
                }
                return;
            case EXITING:
                // No /EXITED arrived within one poll, so listeners get BROKEN now and then STOPPED
                // when run leaves the loop.
                stateChange(ChatState.BROKEN);
                ((ProcessorThread) Thread.currentThread()).exit();
                return;
            default:
        }
    }

    /**
     * Server requests carry no code prefix: just the space-joined words in UTF-8, sent to the
     * server address at port 60400.
     */
    private void sendServerRequest(String... commands) throws IOException {
        byte[] data = String.join(" ", commands).getBytes("UTF-8");
        model.socket.send(new DatagramPacket(data, data.length, model.serverService.getServerAddress(), 60400));
    }

    /**
     * Sends ":localCode:remoteCode:COMMAND parameters" to the partner, or to the server that
     * relays it.
     */
    private void sendClientRequest(String... commands) throws IOException {
        // Example: localCode "A1", remoteCode "B2" and "HOLDED" give ":A1:B2:HOLDED".
        String command = ":" + model.localCode + ":" + model.remoteCode + ":" + String.join(" ", commands);
        if (Info.getInstance().isDebug()) {
            System.out.println("Send " + (model.direct ? "direct" : "tunneled") + " answer: " + command);
        }
        byte[] data = command.getBytes("UTF-8");
        // The route follows the direct flag set by the last received packet.
        InetSocketAddress target = model.direct ? model.remoteData.address : new InetSocketAddress(model.serverService.getServerAddress(), 60400);
        model.socket.send(new DatagramPacket(data, data.length, target));
    }

    ////////////////////////////
    // Management, monitoring.

    @Override
    public void start() {
        try {
            // The running flag turns repeated start calls into no-ops; a failure resets it so
            // start can be tried again. The screen service starts before the processor thread.
            if (!model.running) {
                model.running = true;
                model.screenService.start();
                model.processorThread = new ProcessorThread();
                model.processorThread.start();
            }
        } catch (Exception e) {
            model.running = false;
            Log.error("Start remote service.", e);
        }
    }

    @Override
    public void stop() {
        try {
            // halt can block for about two seconds; the screen service is stopped only afterwards.
            if (model.running) {
                model.running = false;
                ((ProcessorThread) model.processorThread).halt();
                model.processorThread = null;
                model.screenService.stop();
            }
        } catch (Exception e) {
            Log.error("Stop remote service.", e);
        }
    }

    ////////////////////////////
    // Events.

    private void stateChange(ChatState newState) {
        // Listeners run on the calling thread, mostly the processor thread. Old and new state can
        // be equal, e.g. after a repeated BROKEN.
        ChatState oldState = model.state;
        model.state = newState;
        for (ChatStateListener listener : model.listeners) {
            ChatStateEvent event = new ChatStateEvent();
            event.oldState = oldState;
            event.newState = newState;
            listener.stateChange(event);
        }
    }

    /**
     * Duplicates are not filtered; a listener added twice is called twice.
     */
    public void addStateListener(ChatStateListener listener) {
        model.listeners.add(listener);
    }

    ////////////////////////////
    // Getters and setters.

    @Override
    public void setSocket(DatagramSocket socket) {
        // All send methods use this socket.
        model.socket = socket;
    }

    public String getLocalCode() {
        return model.localCode;
    }

    public String getRemoteCode() {
        return model.remoteCode;
    }

    public String getRemoteHostName() {
        return model.remoteData.hostName;
    }

    /**
     * Filled in when CONNECT is handled.
     */
    public SecretKey getRemoteKey() {
        return model.remoteKey;
    }

    public SecretKey getLocalKey() {
        return model.localKey;
    }

    @Override
    public boolean isRunning() {
        return model.running;
    }

    /**
     * Reflects the route of the last received packet.
     */
    @Override
    public boolean isDirect() {
        return model.direct;
    }

    @Override
    public boolean isLocal() {
        return model.local;
    }

    @Override
    public ScreenService getScreenService() {
        return model.screenService;
    }

    public ChatState getState() {
        return model.state;
    }

    public boolean isRemoteExited() {
        return remoteExited;
    }
}
