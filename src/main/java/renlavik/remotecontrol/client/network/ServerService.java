package renlavik.remotecontrol.client.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.norvoto.commons.code.CypherUtils;
import net.norvoto.commons.network.NetworkUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.StartStop;

import renlavik.remotecontrol.client.RCConstants;
import renlavik.remotecontrol.client.logic.RCUtils;
import renlavik.remotecontrol.client.structure.ChatException;
import renlavik.remotecontrol.client.structure.ServerChatEvent;
import renlavik.remotecontrol.client.structure.ServerChatListener;
import renlavik.remotecontrol.client.structure.ServerChatState;
import renlavik.remotecontrol.client.structure.ServerServiceModel;
import renlavik.remotecontrol.client.structure.ServicePacket;

/**
 * This code controls the communication with the server. Most of its features are for the
 * connection and the authorization.
 */
public class ServerService implements StartStop {
    
    /**
     * State and data model.
     */
    private final ServerServiceModel model = new ServerServiceModel();
    
    /**
     * Enqueue a packet coming from the server into the receiver loop.
     * @param packet Chat packet. Just thrown away if the queue is full.
     */
    public void receive(ServicePacket packet) {
        // Put the packet into the queue. If there is no space in the queue it will be throw away.
        try {
            // Put the packet in the queue or throw away if no space.
            model.queue.offer(packet, 2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            // Exit by interruption. Just end the thread.
        } catch (Exception ex) {
            Log.error("Server packet enqueue error.", ex);
        }
    }
    
    /**
     * Processor thread. Process the received packets and the timeouts.
     */
    public class ProcessorThread extends Thread {
        
        /**
         * Exit indicator for immediate exit after the current loop.
         */
        private volatile boolean exit = false;
        
        /**
         * Receiver loop.
         */
        @Override
        public void run() {
            // Remember the keeping times.
            model.lastKeep = System.currentTimeMillis();
            if (Info.getInstance().isDebug()) {
                Log.info("Start server thread.");
                System.out.println("Sart server thread.");
            }
            
            // Remeber the start time.
            model.start = System.currentTimeMillis();
            
            // Loop until the thread is told to exit.
            while (!this.exit) {
                try {
                    // Check the keeping timeout indicator.
                    if (System.currentTimeMillis() - model.lastKeep > 8000L) {
                        // Keep exit.
                        this.exit(true);
                    }

                    // Send data if needed.
                    processSend();
                    
                    // Recieve the packet.
                    ServicePacket packet = model.queue.poll(2000, TimeUnit.MILLISECONDS);
                    if (packet == null) {
                        // No packet arrived in time.
                        processTimeout();
                    } else {
                        // Process the received packet.
                        processReceive(packet);
                    }
                    
                } catch (InterruptedException ex) {
                    // Just end the loop.
                } catch (Exception ex) {
                    // Other error.
                    Log.error("Processor thread.", ex);
                    if (Info.getInstance().isDebug()) {
                        System.out.println("Processor thread error. " + ex.getLocalizedMessage());
                    }
                    
                    // Reinitialize connection.
                    stateChange(ServerChatState.INITIALIZATION);
                }
            }
        }
        
        /**
         * Close the receiver connection immediately.
         * @param halt If true, the HALT state is set after exiting.
         * @throws InterruptedException 
         */
        public void exit(boolean halt) throws InterruptedException {
            try {
                // Impose the finishing flag.
                this.exit = true;
                this.interrupt();

                // Send exited state chat.
                stateChange(ServerChatState.STOPPED);

                // Send exited command.
                processSend();
                
                // Wait the thread to end.
                this.join(2000L);
            } catch (Exception ex) {
                Log.error("Exit receiver thread.", ex);
            } finally {
                if (halt) {
                    stateChange(ServerChatState.HALT);
                }
            }
        }
    }

    /**
     * Check the current state and compose an appropriate message to send.
     * @throws UnknownHostException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws Exception 
     */
    private void processSend() throws UnknownHostException, NoSuchAlgorithmException, IOException, Exception {
        switch (model.state) {
            case INITIALIZATION:
                // Send greet in the initalization state.

                // Reset the identity data.
                model.code = null;
                model.address = null;
                model.key = null;

                // Setup the server InetAdress address.
                model.serverInetAddress = InetAddress.getByName(model.serverAddress);

                // Generate keys for the asymmetric cypher.
                SecureRandom secureRandom = new SecureRandom();
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048, secureRandom);
                model.keyPair = keyPairGenerator.generateKeyPair();

                // Send greet and wait for the answer.
                sendRequest("/GREET "
                        + RCConstants.MODULE_VERSION.toPlainString() + " "
                        + String.valueOf(Configuration.getInstance().isActivated("remoteControl")).toUpperCase());
                break;

            case AUTHORIZATION:
                // Send identification request command in the key verification state.

                // Send public key and wait for the answer.
                String publicKey = CypherUtils.publicKeyToString(model.keyPair.getPublic());
                sendRequest("/VERIFY " + publicKey);
                break;

            case IDENTIFICATION:
                // Send identification response command in the key identification state.
                
                // Encrypt the key.
                byte[] cypherKey = model.cypher.encrypt(String.valueOf(model.key).getBytes("UTF-8"), RCConstants.CYPHER_KEY_SPEC);
                byte[] encryptedKey = CypherUtils.rsaEncrypt(cypherKey, model.keyPair.getPrivate(), "RSA");
                
                // Send encoded data and wait the answer.
                sendRequest("/AUTHORIZE " + new String(Base64.getEncoder().encode(encryptedKey), "UTF-8"));
                break;

            case KEEPING:
                // Send keeping command at every 4 second.
                if (model.lastKeep + 4000L < System.currentTimeMillis()) {
                    sendRequest("/KEEP " + model.code);
                }
                break;
                
            case STOPPED:
                // Send exit signal in stopped state.
                sendRequest("/EXIT " + model.code);
                break;
        }
    }
    
    /**
     * Process a received packet and compare it to the actual state. Raise state if the received packet
     * is the answer for the actual request.
     * @param packet Received chat packet.
     * @throws NoSuchAlgorithmException
     * @throws UnknownHostException
     * @throws IOException
     * @throws ChatException
     * @throws Exception 
     */
    private void processReceive(ServicePacket packet) throws NoSuchAlgorithmException, UnknownHostException, IOException, ChatException, Exception {
        // Check an ERROR answer and restart the protocol. Set the server to INITIALIZATION state.
        checkError(packet.parameters);

        // Check the redirect message.
        if (checkRedirect(packet.parameters)) {
            // Exit if redirected.
            return;
        }

        // Process the packet depending on the current state.
        switch (model.state) {
            case INITIALIZATION:
                // INITIALIZATION state. The server answers the greeting.
                
                // Check the answer format. Wait for the GREETED answer.
                checkAnswer(packet.parameters, "/GREETED");

                // Switch to AUTHORIZATION state.
                stateChange(ServerChatState.AUTHORIZATION);
                break;
                
            case AUTHORIZATION: {
                // AUTHORIZATION state. The server sends the encrypted identification key. Decode it.
                
                // Check the answer format. Wait for the VERIFIED answer.
                checkAnswer(packet.parameters, "/VERIFIED");
                
                // Decode the key message from the received BASE64 data.
                byte[] cypherKey = Base64.getDecoder().decode(packet.parameters[1].getBytes("UTF-8"));
                cypherKey = CypherUtils.rsaDecrypt(cypherKey, model.keyPair.getPrivate(), "RSA");
                byte[] key = model.cypher.decrypt(cypherKey, RCConstants.CYPHER_KEY_SPEC);
                model.key = Long.valueOf(new String(key, "UTF-8"));
                
                // Switch to IDENTIFICATION state.
                stateChange(ServerChatState.IDENTIFICATION);
                break; }
                
            case IDENTIFICATION:
                // IDENTIFICATION state. Check the received AUTHORIZED command and start keeping.
                
                // Check the answer format. Wait for the AUTHORIZED answer.
                checkAnswer(packet.parameters, "/AUTHORIZED");
                
                // Save the received server data and switch to KEEPING state.
                model.address = model.code = packet.parameters[1];
                stateChange(ServerChatState.KEEPING);
                break;
                
            case KEEPING:
                // In KEEPING state check the received KEEPED command and reset the incoming timer.
                
                // Check the answer format. Wait for the KEEPED answer.
                checkAnswer(packet.parameters, "/KEEPED", model.code);

                // Reset the timeout counter.
                model.lastKeep = System.currentTimeMillis();
                break;
        }
    }
    
    /**
     * This method is called if no packet arrived in the queue for two seconds. This
     * value is the base for the timeout counters.
     * @throws InterruptedException
     * @throws UnknownHostException 
     */
    private void processTimeout() throws InterruptedException, UnknownHostException, SocketException {
        switch (model.state) {
            case INITIALIZATION:
                // Check the server communication timeout.
                serverCommTimeout();
                break;
                
            case AUTHORIZATION:
                // Check the verification timeout.
                if (serverCommTimeout()) {
                    // The thread has been halted.
                    break;
                }

                // Switch to INITIALIZATION state.
                stateChange(ServerChatState.INITIALIZATION);
                break;
                
            case IDENTIFICATION:
                // Check the authorization timeout.
                if (serverCommTimeout()) {
                    break;
                }
                
                // Switch to INITIALIZATION state.
                stateChange(ServerChatState.INITIALIZATION);
                break;
                
            case KEEPING:
                // Reset the start time of the communication timeout.
                model.start = System.currentTimeMillis();

                // Check the keeping timeout.
                if (model.lastKeep + 8000L < System.currentTimeMillis()) {
                    // Keeping timed out, restart from INITIALIZATION state.
                    model.lastKeep = System.currentTimeMillis();
                    stateChange(ServerChatState.INITIALIZATION);
                }
                break;
                
            default:
        }
    }
    
    /**
     * Common timeout check for the setup states. If the server has not answered for 4 seconds,
     * the LAN address and a random code are used and the processor thread is halted.
     * @return true if the timeout is elapsed.
     * @throws InterruptedException
     * @throws SocketException 
     */
    private boolean serverCommTimeout() throws InterruptedException, SocketException {
        // Check timeout parameters while the server is not ready.
        if (model.start + 4000L < System.currentTimeMillis()) {
            // After the timeout, fall back to the local address and a random code.
            model.address = NetworkUtils.getLanHostAddress();
            model.code = RCUtils.createRandomCode9();
            model.processorThread.exit(true);
            return true;
        }
        
        return false;
    }
    
    /**
     * Send request to the server.
     * @param command
     * @throws UnsupportedEncodingException
     * @throws IOException 
     */
    public void sendRequest(String command) throws UnsupportedEncodingException, IOException {
        // Send message packet.
        if (Info.getInstance().isDebug()) {
            System.out.println("REQUEST: " + command);
        }
        
        byte[] data = command.getBytes("UTF-8");
        DatagramPacket request = new DatagramPacket(data, data.length, model.serverInetAddress, 60400);
        model.socket.send(request);
    }
    
    /**
     * Check the ERROR answer. If the server sent an error answer, restart chat from the
     * INITIALIZATION state.
     * @param answers
     * @throws ChatException 
     */
    public void checkError(String[] answers) throws ChatException {
        // Check the ERROR answer.
        if (Objects.equals(answers[0], "/ERROR")) {
            // Set state to INITIALIZATION and reset all state data in all steps after sleeping.
            stateChange(ServerChatState.INITIALIZATION);
            
            try {
                // Sleep to not flood.
                Thread.sleep(3000L);
            } catch (InterruptedException ex) {
            }
        }
    }
    
    /**
     * Check if the answer data is as expected.
     * @param answers
     * @param expected
     * @throws ChatException 
     */
    public void checkAnswer(String[] answers, String... expected) throws ChatException {
        int answerCount = Math.min(answers.length, expected.length);
        for (int i = 0; i < answerCount; ++i) {
            if (!Objects.equals(answers[i], expected[i])) {
                throw new ChatException("Bad answer: " + answers[i] + " <> " + expected[i]);
            }
        }
    }
    
    /**
     * Check if the received data is a redirect request.
     * @param answer
     * @return
     * @throws ChatException 
     * @throws java.net.UnknownHostException 
     */
    public boolean checkRedirect(String[] answer) throws ChatException, UnknownHostException {
        if (answer == null) {
            return false;
        }
        
        // Check the redirect command.
        if (answer[0].equals("/REDIRECT")) {
            model.serverAddress = answer[1];
            if (Info.getInstance().isDebug()) {
                System.out.println("REDIRECT: " + model.serverAddress);
            }
            
            // Reset the server inet address.
            model.serverInetAddress = InetAddress.getByName(model.serverAddress);
            
            // Indicate that the message is a redirect.
            return true;
        }
        
        return false;
    }
    
    /**
     * Starting the service.
     */
    public void start() {
        // Handle StartStop errors.
        try {
            if (!model.running) {
                // Imposing the running flag and start the receiver thread,
                model.running = true;
                startReceiver();
            }
        } catch (Exception ex) {
            // Set running flag off.
            model.running = false;
            Log.error("Start server service.", ex);
        }
    }

    /**
     * Start receiver thread. First stop the actual receiver thread, and start a new one.
     */
    private void startReceiver() {
        // Starting the new thread handling any error.
        try {
            // First try to stop the running thread.
            this.stopReceiver();
            
            // Start the new thread.
            model.processorThread = new ProcessorThread();
            model.processorThread.start();
        } catch (Exception ex) {
            Log.error("Start processor thread.", ex);
        } 
    }
    
    /**
     * Stopping the service with all its threads.
     */
    public void stop() {
        // Stop handling StartStop errors.
        try {
            if (model.running) {
                // Reset the running flag.
                model.running = false;

                // Stop all the threads if running.
                stopReceiver();
            }
        } catch (Exception ex) {
            Log.error("Stop server service.", ex);
        }
    }
    
    /**
     * Stop the receiver thread.
     */
    private void stopReceiver() {
        // Try to stop the thread.
        try {
            if (model.processorThread == null) {
                return;
            }

            // Exit the thread.
            model.processorThread.exit(false);
            model.processorThread = null;
        } catch (Exception ex) {
            Log.error("Stop processor thread.", ex);
        }
    }
    
    /**
     * Set the socket used for sending requests.
     * @param socket 
     */
    public void setSocket(DatagramSocket socket) {
        model.socket = socket;
    }
    
    /**
     * Change the state and send a change event with the old and new state to the
     * listeners.
     * @param newState 
     */
    private void stateChange(ServerChatState newState) {
        ServerChatState oldState = model.state;
        model.state = newState;
        for (ServerChatListener listener : model.listeners) {
            ServerChatEvent event = new ServerChatEvent();
            event.oldState = oldState;
            event.newState = newState;
            event.code = model.code;
            event.address = model.address;
            
            // Send the event to the listener.
            listener.stateChange(event);
        }
    }
    
    /**
     * Add a new listener to the state change events.
     * @param listener 
     */
    public void addStateListener(ServerChatListener listener) {
        model.listeners.add(listener);
    }
    
    /**
     * Remove a listener from the state change events.
     * @param listener 
     */
    public void removeStateListener(ServerChatListener listener) {
        model.listeners.remove(listener);
    }
    
    public InetAddress getServerAddress() {
        return model.serverInetAddress;
    }
    
    public KeyPair getKeyPair() {
        return model.keyPair;
    }
    
    public String getCode() {
        return model.code;
    }
    
    public String getAddress() {
        return model.address;
    }
    
}
