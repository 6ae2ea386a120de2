/*
 * Keeps the serialized configuration in the database settings under the key "configuration",
 * falling back to the file source when that key is empty. validateConfiguration merges a
 * file-based configuration into the given entry set and then removes the file, so the database
 * becomes the lasting store. writeSerializedConfiguration saves the text together with a
 * "configuration.lastStoreTime" timestamp, which getLastStoreTime reads back.
 */
package net.norvoto.ws.access;

import java.io.IOException;
import java.util.Objects;
import java.util.Set;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.configuration.ConfigurationCoreInterface;
import net.norvoto.ws.configuration.ConfigurationEntry;
import net.norvoto.ws.configuration.ConfigurationSource;
import net.norvoto.ws.configuration.FileSource;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Info;

/**
 * Class used to read configuration from the database.
 */
public class DatabaseSource implements ConfigurationSource {

    /**
     * Read serialized configuration source, falling back to the file source
     * when the database holds none.
     *
     * @param createSource source.
     * @return returns the serialized configuration.
     * @throws Exception throws when the configuration cannot be read.
     */
    public String readSerializedConfiguration(boolean createSource) throws Exception {
        // An empty default means a missing key and an empty stored value are treated the same, and
        // both lead to the file fallback.
        String config = Database.getInstance().getSettings().get("configuration", "");
        if (StringUtils.isNullOrEmpty(config)) {
            // The createSource argument of this method is not passed on; the file source is always
            // read with false.
            config = new FileSource().readSerializedConfiguration(false);
        }
        return config;
    }

    /**
     * Validate configuration by given configuration entries set.
     *
     * @param core   current configuration core
     * @param config configuration entries set.
     * @return returns true if configuration is valid and no user dialog
     * messages are necessary.
     * @throws IOException io exception.
     */
    public boolean validateConfiguration(ConfigurationCoreInterface core, Set<ConfigurationEntry> config) throws IOException {
        final FileSource fileSource = new FileSource();

        final String fileConfig = fileSource.readSerializedConfiguration(false);
        // An empty file means there is nothing to migrate, so the method returns true; any
        // non-empty file leads to false after the merge.
        if (!fileConfig.isEmpty()) {
            try {
                //first configuration
                if (Database.getInstance().getSettings().get("configuration", "").isEmpty()) {
                    // Default entries for a first migration: one user and the current application
                    // name and main version.
                    config.add(new ConfigurationEntry("users", AccessBundle.getString("ACCESS_USER_COUNT"), "1", false));
                    config.add(new ConfigurationEntry("application.name", AccessBundle.getString("ACCESS_APPLICATION_NAME"), Info.getInstance().getName(), true));
                    config.add(new ConfigurationEntry("application.version", AccessBundle.getString("ACCESS_APPLICATION_VERSION"), String.valueOf(Info.getInstance().getMainVersion()), true));
                } else {
                    // The checks below only add entries that are missing, so values already in the
                    // set are kept.
                    if (findEntry(config, "users") == null) {
                        config.add(new ConfigurationEntry("users", AccessBundle.getString("ACCESS_USER_COUNT"), "1", false));
                    }
                    if (findEntry(config, "application.name") == null) {
                        config.add(new ConfigurationEntry("application.name", AccessBundle.getString("ACCESS_APPLICATION_NAME"), Info.getInstance().getName(), true));
                    }
                    if (findEntry(config, "application.version") == null) {
                        config.add(new ConfigurationEntry("application.version", AccessBundle.getString("ACCESS_APPLICATION_VERSION"), String.valueOf(Info.getInstance().getMainVersion()), true));
                    }

                    // The decrypted object is cast to a set of entries without checking its type.
                    final Set<ConfigurationEntry> fileConfigEntries = (Set) core.decryptInternalObject(fileConfig);

                    final ConfigurationEntry applicationEntry = findEntry(fileConfigEntries, "application");
                    // The company, invoice and problem report entries are copied only when the
                    // file configuration also has an "application" entry.
                    if (applicationEntry != null) {
                        // Unlike the entries copied after it, "application" is added only if the
                        // set lacks one.
                        if (findEntry(config, "application") == null) {
                            config.add(applicationEntry);
                        }

                        final ConfigurationEntry invoiceEntry = findEntry(fileConfigEntries, "invoice");
                        if (invoiceEntry != null) {
                            config.add(invoiceEntry);
                        }

                        final ConfigurationEntry nameEntry = findEntry(fileConfigEntries, "company.name");
                        if (nameEntry != null) {
                            config.add(nameEntry);
                        }

                        final ConfigurationEntry addressEntry = findEntry(fileConfigEntries, "company.address");
                        if (addressEntry != null) {
                            config.add(addressEntry);
                        }

                        final ConfigurationEntry taxEntry = findEntry(fileConfigEntries, "company.taxNumber");
                        if (taxEntry != null) {
                            config.add(taxEntry);
                        }

                        final ConfigurationEntry problemReportEntry = findEntry(fileConfigEntries, "problemReport");
                        if (problemReportEntry != null) {
                            config.add(problemReportEntry);
                        }

                        // usersEntry cannot be null here, because the steps above add "users" when
                        // it is missing.
                        final ConfigurationEntry usersEntry = findEntry(config, "users");
                        // Raises the user count by one, so "1" becomes "2"; getMaxClientNumber in
                        // ClientAccessHandler subtracts one again, giving 1 allowed client. A
                        // non-numeric value throws NumberFormatException.
                        final int machines = Integer.valueOf(usersEntry.getActiveValue()).intValue() + 1;
                        usersEntry.setActiveValue(String.valueOf(machines));
                    }
                }
            } finally {
                // Runs even when the merge throws, so the file configuration is removed in every
                // case that reaches the try block.
                fileSource.remove();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Linear scan by key that returns the first match; a null set or a key not found gives null.
     */
    private ConfigurationEntry findEntry(Set<ConfigurationEntry> config, String key) {
        if (config != null) {
            for (final ConfigurationEntry entry : config) {
                if (Objects.equals(entry.getKey(), key)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Store serialized configuration source.
     *
     * @param serializedConfiguration configuration.
     * @throws Exception throws when the configuration cannot be stored.
     */
    public void writeSerializedConfiguration(String serializedConfiguration) throws Exception {
        Database.getInstance().getSettings().set("configuration", serializedConfiguration);
        // The timestamp is written after the configuration, so a failure while storing the text
        // leaves the previous timestamp unchanged.
        Database.getInstance().getSettings().set("configuration.lastStoreTime", System.currentTimeMillis());
    }

    /**
     * Return the time the configuration was last stored.
     *
     * @return returns the last store time.
     */
    public long getLastStoreTime() {
        // Returns 0 when the configuration has never been stored in the database.
        return Database.getInstance().getSettings().get("configuration.lastStoreTime", 0l);
    }

}
