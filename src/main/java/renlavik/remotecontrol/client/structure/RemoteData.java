package renlavik.remotecontrol.client.structure;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.security.PublicKey;

public class RemoteData {
    /**
     * Address of the remote node.
     */
    public InetSocketAddress address;
    
    /**
     * Host name of the remote computer.
     */
    public String hostName;

    /**
     * Signature public key of the remote client.
     */
    public PublicKey publicKey;

    /**
     * Remote remotecontrol software version.
     */
    public BigDecimal version;

    /**
     * If this flag is set to false, the remotecontrol module at remote computer is not activated.
     */
    public Boolean activated;
}
