package net.norvoto.ws.configuration;

import java.io.IOException;

/**
 * Turns configuration objects into the protected text the sources store, and back.
 */
public interface ConfigurationCoreInterface {

    /**
     * @throws IOException when the text is not an object protected by this core
     */
    Object decryptInternalObject(String text) throws IOException;

    String encryptInternalObject(Object object);
}
