package net.norvoto.ws.system;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.norvoto.commons.file.FileUtils;

/**
 * A fresh directory in the system's temporary area, deleted with its content on close.
 */
public class TempDir extends File implements AutoCloseable {

    /**
     * @param name prefix of the directory name, e.g. "storesettings"
     */
    public TempDir(String name) {
        super(create(name));
    }

    private static String create(String name) {
        try {
            return Files.createTempDirectory(name).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        if (!FileUtils.deleteDirectory(this)) {
            Log.warning("Delete temporary directory: " + this);
        }
    }
}
