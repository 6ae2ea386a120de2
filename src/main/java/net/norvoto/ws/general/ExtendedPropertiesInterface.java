package net.norvoto.ws.general;

import java.io.File;
import java.io.IOException;

/**
 * Settings kept as properties that can be stored with a checksum and loaded in a given encoding.
 */
public interface ExtendedPropertiesInterface extends SimpleSettingsInterface {

    long getCheckSum();

    void store(String fileName, String encoding, String comment) throws IOException;

    void store(File file, String encoding, String comment) throws IOException;

    byte[] getBytes(String encoding, String comment);

    boolean load(String fileName, String encoding) throws IOException;
}
