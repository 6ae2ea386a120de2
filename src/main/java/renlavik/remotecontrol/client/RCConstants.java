package renlavik.remotecontrol.client;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

/**
 * Constants of the remote control module.
 */
public class RCConstants {

    /**
     * Version of the module, told to the server and to the partner in the greetings.
     */
    public static final BigDecimal MODULE_VERSION = new BigDecimal("1.0");

    /**
     * AES key shared by the clients and the server. It wraps the keys passed in the greetings
     * before they are sent or RSA encrypted.
     */
    public static final SecretKeySpec CYPHER_KEY_SPEC = new SecretKeySpec("rc-shared-key-01".getBytes(StandardCharsets.US_ASCII), "AES");

    private RCConstants() {
    }
}
