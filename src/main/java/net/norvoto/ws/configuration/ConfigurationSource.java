package net.norvoto.ws.configuration;

import java.io.IOException;
import java.util.Set;

/**
 * Where the protected configuration text is kept.
 */
public interface ConfigurationSource {

    /**
     * @param createSource create the empty source when it does not exist yet
     * @return the stored text, "" when there is none
     */
    String readSerializedConfiguration(boolean createSource) throws Exception;

    /**
     * Checks and completes the configuration read from this source.
     *
     * @return false when the configuration was changed and must be stored again
     */
    boolean validateConfiguration(ConfigurationCoreInterface core, Set<ConfigurationEntry> config) throws IOException;

    void writeSerializedConfiguration(String serializedConfiguration) throws Exception;

    /**
     * @return the time of the last store in milliseconds, 0 when never stored
     */
    long getLastStoreTime();
}
