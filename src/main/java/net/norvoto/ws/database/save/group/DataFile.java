/*
 * Classifies a file as a data group, database or settings file and extracts its metadata. The
 * constructor first picks a candidate kind from the file name, then inspects the content for that
 * kind. The type leaves INVALID only when the content confirms it, and meta is set in the same
 * step. So a valid type always comes with a non-null meta, and a null, missing or unrecognised
 * file stays INVALID with null meta.
 */
package net.norvoto.ws.database.save.group;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.general.ExtendedProperties;

public class DataFile {
	private static enum TYPE {
		DATA_GROUP,
		DATABASE,
		SETTINGS, 
		INVALID
	}
	
	private final File source;
	
	private TYPE type;
	private DataGroupMeta meta;
	
	public DataFile(File source) {
		type = TYPE.INVALID;
		meta = null;
		
		this.source = source;
		
		if(source == null) {
			return;
		}
		
		if(!source.exists()) {
			return;
		}
		
		switch(getExtensionType()) {
		case DATA_GROUP:
			extractMetaFromDataGroup();
			break;
		case DATABASE:
			extractMetaFromDatabase();
			break;
		case SETTINGS:
			extractMetaFromSettings();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Accepts the group only if its metadata carries a non-empty application name and a version.
	 */
	private void extractMetaFromDataGroup() {
		DataGroupMeta sourceMeta = DataGroupMeta.loadFromDataGroup(source);
		if(sourceMeta != null) {
			if(!StringUtils.isNullOrEmpty(sourceMeta.applicationName) && sourceMeta.applicationVersion != null) {
				type = TYPE.DATA_GROUP;
				meta = sourceMeta;
			}
		}
	}
	
	/**
	 * Two checks in turn: a zip holding the named conf entry, or a zip whose root holds
	 * service.properties, log and seg0.
	 */
	private void extractMetaFromDatabase() {
		// Try is zip database.
		try {
			byte[] confBytes = ZipUtils.unzipEntryBytes(source, "MunkaLap.conf");
			// When the conf entry is present and non-empty the method returns here even without a
			// version, so the second check is not tried. A missing or empty entry, or any
			// exception, falls through to it.
			if(confBytes != null && confBytes.length > 0) {
				ExtendedProperties properties = new ExtendedProperties();
				properties.load(new ByteArrayInputStream(confBytes));
				
				// Without a version value the file stays INVALID.
				BigDecimal version = properties.get("munkaLapVersion", (BigDecimal)null);
				if(version != null) {
					type = TYPE.DATABASE;
					
					meta = DataGroupMeta.createEmpty();
					meta.dbIncluded = true;
					meta.applicationName = "MunkaLap";
					meta.applicationVersion = version;
				}
				
				return;
			}
		} catch(Exception ex) {
			// Try is simple zip file instead.
		}
		
		// Try is simple zip file.
		try {
			// Opens the zip as a file system so that the three entries can be tested as paths. The
			// meta built here only marks the database as included and sets no name or version.
			FileSystem fileSystem = FileSystems.newFileSystem(source.toPath(), (ClassLoader)null);
			if(Files.exists(fileSystem.getPath("service.properties")) && 
					Files.exists(fileSystem.getPath("log")) && 
					Files.exists(fileSystem.getPath("seg0"))) {
				type = TYPE.DATABASE;
				
				meta = DataGroupMeta.createEmpty();
				meta.dbIncluded = true;
			}
			fileSystem.close();
		} catch(Exception ex) {
			// Is not database.
		}
	}
	
	private void extractMetaFromSettings() {
		ExtendedProperties properties = new ExtendedProperties();
		
		try {
			// An unreadable file leaves the type INVALID; a non-empty name and a version are both
			// required.
			properties.load(source.getPath(), "UTF-8");
		} catch (IOException ex) {
			return;
		}
		
		String name = properties.get("app.name", "");
		BigDecimal version = properties.get("app.version", (BigDecimal)null);
		if(!StringUtils.isNullOrEmpty(name) && version != null) {
			type = TYPE.SETTINGS;
			
			meta = DataGroupMeta.createEmpty();
			meta.settingsIncluded = true;
			meta.applicationName = name;
			meta.applicationVersion = version;
		}
	}
	
	/**
	 * The name rules are tested in the order data group, database, settings, so a name matching
	 * more than one rule takes the first.
	 */
	private TYPE getExtensionType() {
		String fileName = source.getName();
		
		if(DataFileName.isDataGroupFileName(fileName)) {
			return TYPE.DATA_GROUP;
		}
		
		if(DataFileName.isDatabaseFileName(fileName)) {
			return TYPE.DATABASE;
		}
		
		if(DataFileName.isSettingsFileName(fileName)) {
			return TYPE.SETTINGS;
		}
		
		return TYPE.INVALID;
	}

	public File getSource() {
		return source;
	}
	
	public boolean isValid() {
		return type != TYPE.INVALID;
	}
	
	public boolean isDataGroup() {
		return type == TYPE.DATA_GROUP;
	}
	
	public boolean isDatabase() {
		return type == TYPE.DATABASE;
	}
	
	public boolean isSettings() {
		return type == TYPE.SETTINGS;
	}
	
	public DataGroupMeta getMeta() {
		return meta;
	}
}
