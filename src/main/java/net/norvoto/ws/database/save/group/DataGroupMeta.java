/*
 * Holds what a data group file contains and which application wrote it, and converts that to and
 * from a properties entry. createForApplication marks all three parts as included and stamps this
 * application's name and version; createEmpty leaves every flag false and both strings null.
 * loadFromDataGroup reads the meta entry out of the zip and falls back to defaults for missing
 * keys. createProperties writes the fields back under the same keys.
 */
package net.norvoto.ws.database.save.group;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.general.ExtendedProperties;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * Description of a data group file: what it contains and which application wrote it.
 */
public class DataGroupMeta {

    public boolean dbIncluded;
    public boolean settingsIncluded;
    public boolean archiveIncluded;
    public String applicationName;
    public BigDecimal applicationVersion;
    /**
     * Size of the unpacked content in bytes.
     */
    public long extractedSize;

    /**
     * Private, so instances come only from the factories and loadFromDataGroup.
     */
    private DataGroupMeta() {
    }

    /**
     * Nothing included, no application.
     */
    public static DataGroupMeta createEmpty() {
        return new DataGroupMeta();
    }

    /**
     * Everything included, written by this application.
     */
    public static DataGroupMeta createForApplication() {
        DataGroupMeta meta = new DataGroupMeta();
        meta.dbIncluded = true;
        meta.settingsIncluded = true;
        meta.archiveIncluded = true;
        meta.applicationName = Info.getInstance().getStandardName();
        // extractedSize stays 0 here.
        meta.applicationVersion = Info.getInstance().getVersion();
        return meta;
    }

    /**
     * Reads the meta entry of a data group file; null if the file has none.
     */
    public static DataGroupMeta loadFromDataGroup(File file) {
        try {
            byte[] bytes = ZipUtils.unzipEntryBytes(file, DataGroupConfiguration.META_FILE_NAME);
            // A missing or empty meta entry gives null, as an unreadable file does.
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            ExtendedProperties properties = new ExtendedProperties();
            properties.load(new java.io.ByteArrayInputStream(bytes));
            DataGroupMeta meta = new DataGroupMeta();
            // Absent keys default to false, null or 0, so a sparse entry still loads.
            meta.dbIncluded = properties.get("dbIncluded", false);
            meta.settingsIncluded = properties.get("settingsIncluded", false);
            meta.archiveIncluded = properties.get("archiveIncluded", false);
            meta.applicationName = properties.get("applicationName", (String) null);
            meta.applicationVersion = properties.get("applicationVersion", (BigDecimal) null);
            meta.extractedSize = properties.get("extractedSize", 0L);
            return meta;
        } catch (IOException e) {
            Log.error("Load data group meta: " + file, e);
            return null;
        }
    }

    public ExtendedProperties createProperties() {
        ExtendedProperties properties = new ExtendedProperties();
        properties.set("dbIncluded", dbIncluded);
        properties.set("settingsIncluded", settingsIncluded);
        properties.set("archiveIncluded", archiveIncluded);
        // Null name and version are left out, and loadFromDataGroup then reads them back as null.
        if (applicationName != null) {
            properties.set("applicationName", applicationName);
        }
        if (applicationVersion != null) {
            properties.set("applicationVersion", applicationVersion);
        }
        properties.set("extractedSize", extractedSize);
        return properties;
    }
}
