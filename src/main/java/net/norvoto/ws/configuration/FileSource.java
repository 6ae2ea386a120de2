package net.norvoto.ws.configuration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * Keeps the configuration text in a file of the application directory.
 */
public class FileSource implements ConfigurationSource {

    private static final String FILE_NAME = "configuration.dat";

    private File getFile() {
        return new File(Info.getInstance().getPath(), FILE_NAME);
    }

    @Override
    public String readSerializedConfiguration(boolean createSource) throws IOException {
        File file = getFile();
        if (!file.exists()) {
            if (createSource) {
                file.createNewFile();
            }
            return "";
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    /**
     * The file is the original source, so its content needs no completion.
     */
    @Override
    public boolean validateConfiguration(ConfigurationCoreInterface core, Set<ConfigurationEntry> config) {
        return true;
    }

    @Override
    public void writeSerializedConfiguration(String serializedConfiguration) throws IOException {
        Files.write(getFile().toPath(), serializedConfiguration.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public long getLastStoreTime() {
        return getFile().lastModified();
    }

    /**
     * Deletes the file once its content has moved to another source.
     */
    public void remove() {
        File file = getFile();
        if (file.exists() && !file.delete()) {
            Log.warning("Delete configuration file: " + file);
        }
    }
}
