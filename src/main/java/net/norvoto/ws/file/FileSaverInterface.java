package net.norvoto.ws.file;

import java.io.File;

/**
 * Object that can write itself into a file, for example as a PDF to attach to an e-mail.
 */
public interface FileSaverInterface {

    /**
     * @return the written file in the directory, or null if it failed
     */
    File saveAsFileInDir(File dir);
}
