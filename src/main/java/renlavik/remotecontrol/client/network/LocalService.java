/*
 * Runs one outgoing remote-control session as a state machine on a single processor thread. The
 * network receiver hands packets to receiveCommand, which puts them on the shared queue. Each loop
 * of ProcessorThread first sends the request for the current state (processSend), then waits up to
 * two seconds for a packet (processReceive) or handles the silence (processTimeout). A session
 * reached through the server goes QUERYING, PUNCHING, GREETING, and falls back to ROUTING if a
 * direct greeting gets no answer. It then goes CONNECTING and HOLDING; a session to a local
 * address starts straight at GREETING. Every state change goes through stateChange, which notifies
 * the registered listeners.
 */
package renlavik.remotecontrol.client.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Objects;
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
import renlavik.remotecontrol.client.structure.ChatException;
import renlavik.remotecontrol.client.structure.ChatState;
import renlavik.remotecontrol.client.structure.ChatStateEvent;
import renlavik.remotecontrol.client.structure.ChatStateListener;
import renlavik.remotecontrol.client.structure.LocalServiceModel;
import renlavik.remotecontrol.client.structure.ServicePacket;

/**
 * Outgoing service processor.
 *
 */

public class LocalService implements StartStop, ClientService {

   /**
    * Holds all session state: codes, keys, addresses, socket, queue, current state and listeners.
    * Both caller threads and the processor thread read and write it.
    */
   private final LocalServiceModel model = new LocalServiceModel();

   /**
    * For a local session targetAddress is already the peer's address. Otherwise it is normally
    * null and is filled in later from the server's +QUERIED answer.
    */
   public LocalService( ServerService serverService, String sourceCode, String targetCode, InetSocketAddress targetAddress, boolean local ) {
      model.serverService  = serverService;
      model.localCode      = sourceCode;
      model.hostName       = Tools.getHostName();
      model.screenService  = new LocalScreenService( serverService, this );
      model.local          = local;
      model.remoteData.address = targetAddress;
      model.remoteCode     = targetCode;
      // A local peer can be greeted at once. A remote peer's address must first be asked of the
      // server.
      if( model.local ) {
         model.state = ChatState.GREETING;
      }
      else {
         model.state = ChatState.QUERYING;
      }

      // Generate local key.
      byte[] key = GCMCypher.createRandomKey();
      model.localKey = new SecretKeySpec( key, "AES" );
   }

   @Override
   public void receiveCommand( ServicePacket packet ) {  // Received commands from the network service.
      // Waits at most two seconds for room in the queue, so a slow processor thread cannot stall
      // the receiver thread for longer than that per packet.
      try {
         model.queue.offer( packet, 2000, TimeUnit.MILLISECONDS );
      } catch( InterruptedException ex ) {
         Log.error( "Client packet enqueue timeout.", ex );
      }
   }

   /**
    * The single worker that owns the protocol exchange. Only it calls processSend, processReceive
    * and processTimeout.
    */
   public class ProcessorThread extends Thread {

      /**
       * Set by exit() from processReceive on this same thread once the exit or unroute exchange is
       * done. The loop then ends and reports STOPPED.
       */
      private boolean exit = false;

      @Override
      public void run() {
         try {
            // The request for the current state is sent again on every pass, so a lost datagram is
            // resent after at most one two-second wait or right after any other packet arrives.
            while( !exit ) {
               // SocketTimeoutException and InterruptedException only restart the loop. An
               // interrupt from halt() therefore leads straight to sending /EXIT in the EXITING
               // state.
               try {
                  processSend();
                  ServicePacket packet = model.queue.poll( 2000, TimeUnit.MILLISECONDS );
                  if(packet == null) {  // Send or receive timeout.
                     // Most states go to BROKEN on a single empty wait. GREETING for a non-local
                     // peer and HOLDING within its grace time are the exceptions.
                     processTimeout();
                     if( model.state == ChatState.BROKEN ) {
                        return;
                     }
                  }
                  else {
                     processReceive( packet );
                  }
               } catch ( SocketTimeoutException | InterruptedException e ) {
               }
            }
         } catch ( Exception e ) {
            // Any other failure, such as a ChatException for a wrong answer, ends the session as
            // BROKEN.
            Log.error( "Client processor thread.", e );
            stateChange( ChatState.BROKEN );
            return;
         }
         // Reached only after exit() set the flag. A BROKEN end returns earlier and does not
         // report STOPPED.
         stateChange( ChatState.STOPPED );
      }

      /**
       * Switching to EXITING makes the next pass send /EXIT. The thread may still be finishing the
       * exit exchange when the two-second join returns.
       */
      public void halt() throws InterruptedException {
         try {
            LocalService.this.stateChange( ChatState.EXITING );
            // Wake up thread before waiting join.
            interrupt();
            join( 2000 );  // Waiting for 2 sec.
         } catch ( Exception e ) {
            Log.error( "Halting outgoing service thread.", e );
         }
      }

      public void exit() throws InterruptedException {
         exit = true;
      }
   }

   /**
    * Sends only. Server states send "+COMMAND remoteCode" to the server port; client states send
    * through sendClientRequest. Any other state, such as BROKEN or STOPPED, sends nothing.
    */
   private void processSend() throws IOException, InvalidKeySpecException, NoSuchAlgorithmException, Exception {
      switch( model.state ) {
         // Access states.
         case QUERYING: {
            sendServerRequest( "+QUERY", model.remoteCode );
            return;
         }
         case PUNCHING: {
            sendServerRequest( "+PUNCH", model.remoteCode );
            return;
         }
         case GREETING: {
            // Our RSA public key is encrypted with model.cypher, then Base64-encoded. The peer
            // answers GREETED with its own key in the same form.
            KeyPair keyPair = model.serverService.getKeyPair();
            byte[] key = model.cypher.encrypt( keyPair.getPublic().getEncoded(), RCConstants.CYPHER_KEY_SPEC );
            String encodedKey = new String( Base64.getEncoder().encode( key ), "UTF-8" );
            sendClientRequest( "GREET", model.remoteCode, model.hostName,
                               RCConstants.MODULE_VERSION.toPlainString(),
                               String.valueOf( Configuration.getInstance().isActivated( "remoteControl" ) ).toUpperCase(),
                               encodedKey );
            return;
         }
         case ROUTING: {
            sendServerRequest( "+ROUTE", model.remoteCode );
            return;
         }
         case CONNECTING: {
            // Encrypt the local session key for the remote side.
            byte[] cypherKey = model.cypher.encrypt( model.localKey.getEncoded(), RCConstants.CYPHER_KEY_SPEC );
            // The key is wrapped twice: first by the shared cypher, then by RSA with the peer's
            // public key learned in GREETING. The CONNECTED branch of processReceive undoes this
            // in reverse order.
            cypherKey = CypherUtils.rsaEncrypt( cypherKey, model.remoteData.publicKey, "RSA" );

            // Send key as a command string.
            sendClientRequest( "CONNECT", new String( Base64.getEncoder().encode( cypherKey ), "UTF-8" ) );
            return;
         }
         case HOLDING: {
            // Keep-alive: with lastKeep at 10000 ms, HOLD is sent on every pass after 14000 ms
            // until a HOLDED reply moves lastKeep forward.
            if( model.lastKeep + 4000 < System.currentTimeMillis() ) {
               sendClientRequest( "HOLD" );
            }
            return;
         }
         case EXITING: {
            sendClientRequest( "/EXIT" );
            return;
         }
         // Termination states.
         case UNROUTING: {
            sendServerRequest( "+UNROUTE", model.remoteCode );
            return;
         }
      }
   }

   /**
    * Handles one packet for the current state. A matching answer moves the state machine forward;
    * an unexpected answer throws ChatException, which the processor thread turns into BROKEN.
    */
   private void processReceive( ServicePacket packet ) throws ChatException, Exception {
      switch( model.state ) {
         // Access states.
         case QUERYING: {
            checkServerAnswer( packet.parameters, "+QUERIED" );
            KeyPair keyPair = model.serverService.getKeyPair();
            // Server answers are split on spaces. Index 2 holds our peer's address, RSA-encrypted
            // for our key pair, as text that RCUtils.toSocketAddress parses.
            String addressString = CypherUtils.rsaDecrypt( packet.parameters[2], keyPair.getPrivate(), "RSA", "UTF-8" );
            model.remoteData.address = RCUtils.toSocketAddress( addressString );  // Our public address not needed.
            stateChange( ChatState.PUNCHING );
            return;
         }
         case PUNCHING: {
            // Checks both the answer word and that index 1 carries the peer code we asked for.
            checkServerAnswer( packet.parameters, "+PUNCHED", model.remoteCode );
            // Good, we have the other public address and have a route. Let's greet.
            stateChange( ChatState.GREETING );
            return;
         }
         case GREETING: {
            String[] commands = getClientCommands( packet.parameters, "GREETED" );
            // For a reply ":B:A:GREETED A host 1.0 TRUE key", the commands are GREETED, A, host,
            // 1.0, TRUE, key. Index 1 must be our own code.
            if( !Objects.equals( model.localCode, commands[1] ) ) {
               throw new ChatException( "Wrong target code." );
            }
            model.remoteData.hostName = commands[2];
            model.remoteData.version = new BigDecimal( commands[3] );
            model.remoteData.activated = Boolean.valueOf( commands[4] );
            byte[] coded = Base64.getDecoder().decode( commands[5] );
            byte[] decoded = model.cypher.decrypt( coded, RCConstants.CYPHER_KEY_SPEC );
            model.remoteData.publicKey = CypherUtils.bytesToPublicKey( decoded, "RSA" );
            // For a local session, the reply's source address replaces the address built from the
            // code in the constructor.
            if( model.local ) {  // Remote address is changed by terminal network address translation.
               model.remoteData.address = packet.address;
            }
            stateChange( ChatState.CONNECTING );
            return;
         }
         case ROUTING: {
            checkServerAnswer( packet.parameters, "+ROUTEED" );
            // Good, we have remote route. Let's greet.
            stateChange( ChatState.GREETING );
            return;
         }
         case CONNECTING: {
            String[] commands = getClientCommands( packet.parameters, "CONNECTED" );

            // Decrypt session key.
            byte[] codedKey = Base64.getDecoder().decode( commands[1] );
            // The reverse of the CONNECTING send: RSA with our private key first, then
            // model.cypher.
            codedKey = CypherUtils.rsaDecrypt( codedKey, model.serverService.getKeyPair().getPrivate(), "RSA" );
            byte[] decodedKey = model.cypher.decrypt( codedKey, RCConstants.CYPHER_KEY_SPEC );
            model.remoteKey = new SecretKeySpec( decodedKey, 0, decodedKey.length, "AES" );

            stateChange( ChatState.HOLDING );

            // Called after entering HOLDING, so the screen service gets the peer or server
            // endpoint only once both session keys are known.
            setConnection();
            Log.info( "Connected " + (model.direct ? "direct" : "tunneled") );
            return;
         }
         case HOLDING: {
            String[] commands = getClientCommands( packet.parameters );
            // Commands other than HOLDED and /EXIT are ignored while holding.
            switch( commands[0] ) {
               case "HOLDED": {
                  model.lastKeep = System.currentTimeMillis();
                  return;
               }
               case "/EXIT": {  // The remote client has left the chat, the fact was pushed to us.
                  model.remoteExited = true;
                  sendClientRequest( "/EXITED" );
                  if( model.direct ) {
                     ((ProcessorThread) model.processorThread).exit();
                     return;
                  }
                  stateChange( ChatState.UNROUTING );
                  return;
               }
            }
            return;
         }
         case EXITING: {
            // Throws if the answer is not /EXITED. The processor thread then ends as BROKEN.
            getClientCommands( packet.parameters, "/EXITED" );
            if( model.direct ) {
               ((ProcessorThread) model.processorThread).exit();
               return;
            }
            stateChange( ChatState.UNROUTING );
            return;
         }
         // Termination states.
         case UNROUTING: {
            // Only the first word is checked, since only one expected value is given.
            checkServerAnswer( packet.parameters, "+UNROUTEED" );
            // Good. The server does not waiting for messages from this client anymore.
            ((ProcessorThread) model.processorThread).exit();
            return;
         }
      }
   }

   /**
    * Direct sessions point the screen service at the peer's own address. Tunneled sessions point
    * it at the server on port 60400.
    */
   private void setConnection() {
      if( isDirect() ) {
         if( model.remoteData.address != null ) {
            model.screenService.setConnectionData( model.remoteData.address.getAddress(), model.remoteData.address.getPort() );
         }
      }
      else {
         model.screenService.setConnectionData( model.serverService.getServerAddress(), 60400 );
      }
   }

   /**
    * Called after a two-second wait with no packet. Only GREETING and HOLDING can survive it.
    */
   private void processTimeout() {
      switch( model.state ) {
         // Access states.
         case QUERYING: {
            stateChange( ChatState.BROKEN );
            return;
         }
         case PUNCHING: {
            stateChange( ChatState.BROKEN );
            return;
         }
         case GREETING: {
            // A local peer has no server route to fall back to, so a silent greeting ends the
            // session.
            if( model.local ) {
               stateChange( ChatState.BROKEN );
            }
            else {
               model.direct = false;  // Direct greeting failed, fall back to routing through the server.
               stateChange( ChatState.ROUTING );
            }
            return;
         }
         case ROUTING: {
            stateChange( ChatState.BROKEN );
            return;
         }
         case CONNECTING: {
            stateChange( ChatState.BROKEN );
            return;
         }
         case HOLDING: {
            // With lastKeep at 10000 ms the session breaks only after 18000 ms, which leaves room
            // for about two HOLD attempts at the four-second pace.
            if( model.lastKeep + 8000 < System.currentTimeMillis() ) {
               stateChange( ChatState.BROKEN );
            }
            return;
         }
         case EXITING: {
            stateChange( ChatState.BROKEN );
            return;
         }
         // Termination states.
         case UNROUTING: {
            stateChange( ChatState.BROKEN );
            return;
         }
      }
   }

   /**
    * Joins the parts with single spaces, so ("+QUERY", "B") becomes "+QUERY B", sent to the server
    * on port 60400.
    */
   public void sendServerRequest( String... commands ) throws UnsupportedEncodingException, IOException {
      StringBuilder command = new StringBuilder();
      for( String part : commands ) {
         if( command.length() > 0 ) {
            command.append( " " );
         }
         command.append( part );
      }
      byte[] data = command.toString().getBytes( "UTF-8" );
      DatagramPacket request = new DatagramPacket( data, data.length,
                                                   model.serverService.getServerAddress(), 60400 );
      model.socket.send( request );
   }

   /**
    * With local code A and remote code B, ("CONNECT", key) becomes ":A:B:CONNECT key". The
    * receiver splits it on ':' into "", A, B and "CONNECT key". Base64 arguments contain neither
    * ':' nor spaces.
    */
   public void sendClientRequest( String... commands ) throws UnsupportedEncodingException, IOException {
      StringBuilder command = new StringBuilder();
      command.append( ":" ).append( model.localCode ).append( ":" ).append( model.remoteCode );
      for( int i = 0; i < commands.length; i++ ) {
         if( i == 0 ) {
            command.append( ":" ).append( commands[i] );
         }
         else {
            command.append( " " ).append( commands[i] );
         }
      }
      byte[] data = command.toString().getBytes( "UTF-8" );
      // The same text goes either straight to the peer's address or to the server, which relays
      // it.
      if( model.direct ) {  // Directly sending.
         if( Info.getInstance().isDebug() ) {
            System.out.println( "Send direct request: " + command );
         }
         DatagramPacket request = new DatagramPacket( data, data.length,
                                                      model.remoteData.address.getAddress(), model.remoteData.address.getPort() );
         model.socket.send( request );
      }
      else {  // Tunneling;
         if( Info.getInstance().isDebug() ) {
            System.out.println( "Send tunneled request: " + command );
         }
         DatagramPacket request = new DatagramPacket( data, data.length,
                                                      model.serverService.getServerAddress(), 60400 );
         model.socket.send( request );
      }
   }

   /**
    * Compares only as many positions as both arrays have, so extra answer parameters are accepted.
    */
   private void checkServerAnswer( String[] answers, String... expected ) throws ChatException {
      int answerCount = Math.min( answers.length, expected.length );
      for( int i = 0; i < answerCount; i++ ) {
         if( !Objects.equals( answers[i], expected[i] ) ) {
            throw new ChatException( "Bad answer: " + answers[i] + " <> " + expected[i] );
         }
      }
   }

   private String[] getClientCommands( String[] answers, String expected ) throws ChatException {
      String[] commands = getClientCommands( answers );
      if( !Objects.equals( commands[0], expected ) ) {
         throw new ChatException( "Bad answer command: " + answers[2] + " <> " + expected );
      }
      return commands;
   }

   /**
    * Index 3 is the text after the third ':' of a client message, split on spaces; index 0 of the
    * result is the command word.
    */
   private String[] getClientCommands( String[] answers ) throws ChatException {
      return answers[3].split( " " );
   }

   ////////////////////////////
   // Management, monitoring.

   @Override
   public void start() {
      try {
         // A session already broken is not started again; listeners are told BROKEN once more.
         if( model.state == ChatState.BROKEN ) {
            model.running = false;
            stateChange( ChatState.BROKEN );
            return;
         }
         // Guarded by running, so repeated start calls do not start a second screen service or
         // thread.
         if( !model.running ) {
            model.running = true;
            model.screenService.start();
            startReceiver();
         }
      } catch ( Exception e ) {
         model.running = false;
         Log.error( "Start client service.", e );
      }
   }

   /**
    * Any earlier processor thread is halted first, so at most one thread reads the queue.
    */
   private void startReceiver() {
      try {
         stopReceiver();
         model.processorThread = new ProcessorThread();
         model.processorThread.start();
      } catch ( Exception e ) {
         Log.error( "Start client processor thread.", e );
      }
   }

   @Override
   public void stop() {
      try {
         if( model.running ) {
            model.running = false;
            stopReceiver();
            model.screenService.stop();
         }
      } catch ( Exception e ) {
         Log.error( "Stop client service.", e );
      }
   }

   /**
    * halt() sends the session into the exit exchange before the reference is dropped.
    */
   private void stopReceiver() {
      try {
         if( model.processorThread == null ) {
            return;
         }
         ((ProcessorThread) model.processorThread).halt();
         model.processorThread = null;
      } catch ( Exception e ) {
         Log.error( "Stop client processor thread.", e );
      }
   }

   ////////////////////////////
   // Events.

   private void stateChange( ChatState newState ) {
      // Listeners run on the caller's thread, which is usually the processor thread but is the
      // stopping thread for the EXITING change from halt().
      ChatState oldState = model.state;
      model.state = newState;
      for( ChatStateListener listener : model.listeners ) {
         ChatStateEvent event = new ChatStateEvent();
         event.oldState = oldState;
         event.newState = newState;
         listener.stateChange( event );
      }
   }

   /**
    * Listeners receive every later state change. No initial event is sent for the current state.
    */
   public void addStateListener( ChatStateListener listener ) {
      model.listeners.add( listener );
   }

   public void removeStateListener( ChatStateListener listener ) {
      model.listeners.remove( listener );
   }

   ////////////////////////////
   // Getters and setters.

   @Override
   public void setSocket( DatagramSocket socket ) {
      // Set by NetworkService when it creates or renews its socket. All sends from this session go
      // through it.
      model.socket = socket;
   }

   public String getLocalCode() {
      return model.localCode;
   }

   public String getRemoteCode() {
      return model.remoteCode;
   }

   public InetSocketAddress getRemoteAddress() {
      return model.remoteData.address;
   }

   public PublicKey getRemotePublicKey() {
      return model.remoteData.publicKey;
   }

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
      return model.remoteExited;
   }

}
