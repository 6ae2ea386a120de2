/*
 * Owns the single UDP socket on port 60401 that this host uses both as a server and as a client,
 * and routes each incoming datagram by its first character. Datagrams starting with '/' go to the
 * ServerService. Those starting with '+' or ':' go to the client service registered under the
 * sender code at index 1; an unknown code may open a new RemoteClientPanel. The receiver thread
 * recreates the socket after any failure and pushes it to every service through
 * updateServerSocket. start and stop bring the receiver, the server service and the client
 * services up and down in a fixed order.
 */
package renlavik.remotecontrol.client.network;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.StartStop;

import renlavik.remotecontrol.client.logic.RCUtils;
import renlavik.remotecontrol.client.structure.ChatStateListener;
import renlavik.remotecontrol.client.structure.NetworkServiceModel;
import renlavik.remotecontrol.client.structure.ServerChatListener;
import renlavik.remotecontrol.client.structure.ServicePacket;
import renlavik.remotecontrol.client.user.RCModule;
import renlavik.remotecontrol.client.user.RemoteClientPanel;

/**
 * The main service of the module that controls the datagram receiver thread, and the server or client services.
 *
 */

public class NetworkService implements StartStop {

   private final NetworkServiceModel model = new NetworkServiceModel();

   /**
    * The largest UDP payload over IPv4 (65535 minus 8 header bytes minus 20 IP header bytes). It
    * is reused for every receive on the receiver thread.
    */
   private final byte[] mainBuffer = new byte[65507];

   /**
    * One instance per process, since the port is fixed and shared.
    */
   private static final NetworkService INSTANCE = new NetworkService();

   public static final NetworkService getInstance() {
      return INSTANCE;
   }

   private NetworkService() {
   }

   public class ReceiverThread extends Thread {

      /**
       * Volatile because exit() is called from another thread.
       */
      private volatile boolean exit = false;

      @Override
      public void run() {
         // The outer loop retries after errors. The inner loop receives until a timeout or
         // failure; a timeout only returns here so that the exit flag is checked at least every
         // four seconds.
         while( !exit ) {
            try {
               createSocket();
               while( !exit ) {
                  DatagramPacket packet = new DatagramPacket( mainBuffer, mainBuffer.length );
                  model.socket.receive( packet );
                  // The shared buffer is overwritten by the next receive, so each packet gets its
                  // own copy of exactly the received bytes.
                  byte[] data = new byte[packet.getLength()];
                  System.arraycopy( packet.getData(), 0, data, 0, data.length );
                  packet.setData( data );
                  receive( packet );
               }
            } catch ( SocketTimeoutException e ) {
            } catch ( Exception e ) {
               // On any other failure the socket is closed and rebuilt after a three-second pause,
               // and every service then gets the new socket.
               Log.error( "Network server receiver thread.", e );
               closeSocket();
               try {sleep( 3000 );} catch ( InterruptedException e1 ) {}
            }
         }
         closeSocket();
      }

      /**
       * Any exception, including one from an empty datagram at charAt(0), is logged and the
       * datagram is dropped.
       */
      private void receive( DatagramPacket packet ) {
         try {
            byte[] data = packet.getData();
            if( Info.getInstance().isDebug() ) {
               System.out.println( "Received: " + new String( data ) );
            }
            String request = new String( data, "UTF-8" );
            InetSocketAddress address = (InetSocketAddress) packet.getSocketAddress();
            // A '/' datagram with no server service registered matches none of the branches and is
            // ignored.
            if( (request.charAt( 0 ) == '/') && (model.serverService != null) ) {  // Local server command. Servers and clients share the same port.
               String[] parameters = request.split( " " );
               model.serverService.receive( new ServicePacket( address, parameters ) );
            }
            else
            if( request.charAt( 0 ) == '+' ) {  // Local client remote command.
               String[] parameters = request.split( " " );
               registerService( parameters, address );
            }
            else
            if( request.charAt( 0 ) == ':' ) {  // Remote client request.
               // ":A:B:GREET ..." gives "", A, B, "GREET ...", so index 1 is the sender's code in
               // both the '+' and ':' forms.
               String[] parameters = request.split( ":" );
               registerService( parameters, address );
            }
         } catch ( Exception e ) {
            Log.error( "Network service receiver task.", e );
         }
      }

      private void registerService( String[] parameters, InetSocketAddress address ) {
         // Services are keyed by the peer's code, so a datagram from peer A reaches the service
         // created for target A.
         ClientService clientService = model.clientServices.get( parameters[1] );
         if( clientService != null ) {
            clientService.receiveCommand( new ServicePacket( address, parameters ) );
         }
         else {  // Remote view contains only one service.
            // An unknown sender is accepted only when no RemoteService exists yet; otherwise the
            // datagram is dropped.
            if( remoteServiceCount() >= 1 ) {
               return;
            }
            // Opening the client panel registers the service for this code.
            RemoteClientPanel clientPanel = new RemoteClientPanel( parameters[1], address.getAddress().getHostAddress() );
            clientPanel.start();
            RCModule.getInstance().addClientTab( clientPanel );
            // The lookup is repeated because the panel's start is what puts the service into the
            // map.
            ClientService newService = model.clientServices.get( parameters[1] );
            newService.receiveCommand( new ServicePacket( address, parameters ) );
         }
      }

      private int remoteServiceCount() {
         int n = 0;
         for( ClientService service : model.clientServices.values() ) {
            if( service instanceof RemoteService ) {
               n++;
            }
         }
         return n;
      }

      private void createSocket() throws Exception {
         if( model.socket != null ) {
            return;
         }
         try {
            // Reuse-address is set after binding. The four-second timeout bounds each receive so
            // that exit can be noticed.
            model.socket = new DatagramSocket( 60401 );
            model.socket.setReuseAddress( true );
            model.socket.setSoTimeout( 4000 );
            // Services created before the socket existed got null, so they receive the socket
            // here.
            updateServerSocket();
         } catch ( Exception e ) {
            model.socket = null;
            throw e;
         }
      }

      private void closeSocket() {
         if( model.socket == null ) {
            return;
         }
         try {
            model.socket.close();
         } finally {
            model.socket = null;
         }
      }

      /**
       * join has no limit; the thread leaves at the latest when its current receive times out
       * after four seconds.
       */
      public void exit() throws InterruptedException {
         try {
            exit = true;
            interrupt();    // Wake up thread.
            join();  // Waiting until the thread ends.
         } catch ( Exception e ) {
            Log.error( "Exit receiver thread.", e );
         }
      }

   }

   /**
    * Hands the current socket to the server service, if any, and to every client service.
    */
   private void updateServerSocket() {
      if( model.serverService != null ) {
         model.serverService.setSocket( model.socket );
      }
      for( ClientService cliensService : model.clientServices.values() ) {
         cliensService.setSocket( model.socket );
      }
   }

   ////////////////////////////
   // Management, monitoring.

   public void start() {
      // The receiver starts first, so replies to the services' first requests can be received.
      try {
         if( !model.running ) {
            model.running = true;
            startReceiver();
            startServerService();
            startClientServices();
         }
      } catch ( Exception e ) {
         model.running = false;
         Log.error( "Start network service.", e );
      }
   }

   private void startReceiver() throws SocketException {
      try {
         stopReceiver();
         model.receiverThread = new ReceiverThread();
         model.receiverThread.start();
      } catch ( Exception e ) {
         Log.error( "Start receiver thread.", e );
      }
   }

   private void startServerService() {
      if( model.serverService != null ) {
         model.serverService.start();
      }
   }

   private void startClientServices() {
      for( ClientService localService : model.clientServices.values() ) {
         localService.start();
      }
   }

   /**
    * Client services stop before the receiver, so their /EXIT and /EXITED exchanges can still use
    * the open socket.
    */
   public void stop() {
      try {
         if( model.running ) {
            model.running = false;
            stopLocalServices();
            stopServerService();
            stopReceiver();
         }
      } catch ( Exception e ) {
         Log.error( "Stop network service.", e );
      }
   }

   private void stopReceiver() {
      try {
         if( model.receiverThread == null ) {
            return;
         }
         model.receiverThread.exit();
         model.receiverThread = null;
      } catch ( Exception e ) {
         Log.error( "Stop receiver thread.", e );
      }
   }

   private void stopServerService() {
      if( model.serverService != null ) {
         model.serverService.stop();
      }
   }

   private void stopLocalServices() {
      for( ClientService localService : model.clientServices.values() ) {
         localService.stop();
      }
   }

   ////////////////////////////
   // Getters and setters.

   public void registerServerView( ServerChatListener listener ) {
      // Replaces any earlier server service. The socket may still be null here; updateServerSocket
      // supplies it once the receiver creates one.
      model.serverService = new ServerService();
      model.serverService.setSocket( model.socket );
      model.serverService.addStateListener( listener );
   }

   public ClientService registerService( String code, ChatStateListener listener, boolean outgoing ) {
      try {
         if( outgoing ) {  // Start attempting to connect to a remote client.
            // A local code is resolved as a host name on port 60401 and paired with a fresh random
            // target code. Any other code is both the target and the map key.
            boolean local = RCUtils.isLocalCode( code );
            String targetCode = local ? RCUtils.createRandomCode9() : code;
            InetSocketAddress targerAddress = local ? new InetSocketAddress( InetAddress.getByName( code ), 60401 ) : null;
            // Requires registerServerView to have run first, since the server service supplies
            // this host's own code and key pair.
            LocalService service = new LocalService( model.serverService, model.serverService.getCode(), targetCode, targerAddress, local );
            service.setSocket( model.socket );
            service.addStateListener( listener );
            model.clientServices.put( targetCode, service );
            return service;
         }
         // Incoming service request, started locally, from another host.
         RemoteService service = new RemoteService( model.serverService, model.serverService.getCode(), code );
         // Incoming services are keyed by the caller's code, which is what registerService in the
         // receiver looks up.
         service.setSocket( model.socket );
         service.addStateListener( listener );
         model.clientServices.put( code, service );
         return service;
      } catch ( Exception e ) {
         Log.error( "Registering service.", e );
         return null;
      }
   }

   /**
    * Only removes the map entry; the service itself is not stopped here.
    */
   public void removeService( String code ) {
      model.clientServices.remove( code );
   }

}
