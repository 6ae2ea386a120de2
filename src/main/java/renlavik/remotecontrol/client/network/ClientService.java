package renlavik.remotecontrol.client.network;

import java.net.DatagramSocket;

import renlavik.remotecontrol.client.structure.ServicePacket;

/**
 * Describes common interface for both peer to peer and server based service implementations.
 */
public interface ClientService {

    /**
     * Starts the service's execution.
     */
    void start();

    /**
     * Stops the service's execution.
     */
    void stop();

    /**
     * Sets the udp socket to be used for sending/receiving data.
     * @param socket
     */
    void setSocket(DatagramSocket socket);

    /**
     * Receives commands and dispatches them to required service.
     * @param command
     */
    void receiveCommand(ServicePacket command);

    /**
     * Returns true if connection is established.
     * @return true, if connection is established.
     */
    boolean isRunning();

    /**
     * Returns if the service is a direct connection one.
     * @return true, if the service is a direct connection one.
     */
    boolean isDirect();

    /**
     * Returns if the service is a local one.
     * @return true, if the service is a local one.
     */
    boolean isLocal();

    /**
     * Returns the ScreenService instance.
     * @return the ScreenService instance.
     */
    ScreenService getScreenService();
}
