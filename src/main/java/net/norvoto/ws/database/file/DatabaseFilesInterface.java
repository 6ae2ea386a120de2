package net.norvoto.ws.database.file;

/**
 * Files (byte arrays) stored in the database under a key.
 */
public interface DatabaseFilesInterface {

    /**
     * @param def Returned when no file is stored under the key.
     */
    byte[] getFile(String key, byte[] def);

    /**
     * Stores the bytes under the key; null removes the file.
     */
    void setFile(String key, byte[] bytes);
}
