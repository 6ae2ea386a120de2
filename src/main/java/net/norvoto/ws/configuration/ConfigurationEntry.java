package net.norvoto.ws.configuration;

import java.io.Serializable;
import java.util.Objects;

/**
 * One licensed value of the configuration, e.g. the user count or the expiry of a module.
 * Entries are identified by their key.
 */
public class ConfigurationEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String name;
    private String activeValue;
    private final boolean readOnly;

    /**
     * @param key identifier, e.g. "users"
     * @param name text shown to the user
     * @param activeValue value in force
     * @param readOnly true for values of the installation that an activation key does not change
     */
    public ConfigurationEntry(String key, String name, String activeValue, boolean readOnly) {
        this.key = key;
        this.name = name;
        this.activeValue = activeValue;
        this.readOnly = readOnly;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getActiveValue() {
        return activeValue;
    }

    public void setActiveValue(String activeValue) {
        this.activeValue = activeValue;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigurationEntry && Objects.equals(key, ((ConfigurationEntry) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
