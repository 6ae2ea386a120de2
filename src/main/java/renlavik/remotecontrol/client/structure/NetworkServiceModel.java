package renlavik.remotecontrol.client.structure;

import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.Map;

import renlavik.remotecontrol.client.network.ClientService;
import renlavik.remotecontrol.client.network.NetworkService;
import renlavik.remotecontrol.client.network.ServerService;

public class NetworkServiceModel {
    // Indicator for the service running state.
    public boolean running = false;
    
    // Receiver thread for receiving UDP packets.
    public NetworkService.ReceiverThread receiverThread = null;
    
    /**
     * UDP socket of the network service.
     */
    public DatagramSocket socket = null;
 
    public ServerService serverService;
    
    public final Map<String, ClientService> clientServices = new HashMap<>();
}
