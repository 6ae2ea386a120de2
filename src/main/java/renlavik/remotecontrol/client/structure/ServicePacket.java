/*
 * Pairs a socket address with an array of string parameters, both stored by the constructor as
 * given.
 */
package renlavik.remotecontrol.client.structure;

import java.net.InetSocketAddress;

public class ServicePacket {

    public InetSocketAddress address;
    public String[] parameters;

    public ServicePacket(InetSocketAddress address, String[] parameters) {

        this.address = address;
        this.parameters = parameters;
    }
}
