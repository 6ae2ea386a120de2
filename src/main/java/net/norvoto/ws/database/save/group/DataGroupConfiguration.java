package net.norvoto.ws.database.save.group;

/**
 * Names used inside data group files.
 */
public final class DataGroupConfiguration {

    /**
     * Extension of data group files, without the dot.
     */
    public static final String EXTENSION = "wdg";

    /**
     * Name of the properties entry holding the {@link DataGroupMeta}.
     */
    public static final String META_FILE_NAME = "meta.properties";

    private DataGroupConfiguration() {
    }
}
