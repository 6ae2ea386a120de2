package net.norvoto.ws.database.save.group;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.system.Log;

/**
 * {@code DataFileExtractor} class extracts data files,
 * groups and archives.
 */
public class DataFileExtractor {
	private final DataFile dataFile;
	
	/**
	 * Constructor by a {@link DataFile}.
	 * 
	 * @param dataFile The {@code DataFile} to extract.
	 */
	public DataFileExtractor(DataFile dataFile) {
		// Throws InvalidParameterException on a null data file.
		this.dataFile = dataFile;
		
		if(dataFile == null) {
			throw new InvalidParameterException("Null data file.");
		}
	}

	/**
	 * Extracts data file to target {@code dir}.
	 * 
	 * @param dir Target directory.
	 * @return {@code true} if success, {@code false} elsewhere.
	 */
	public boolean extractTo(File dir) {
		try {
			if(!dataFile.isValid()) {
				Log.error("Extract invalid data file.");
				return false;
			}

			// The mkdirs result is not checked. A failure shows up as a failed unzip or copy.
			dir.mkdirs();
			File source = dataFile.getSource();

			// Data groups and databases are unzipped whole. A settings file is copied under its
			// own name.
			if(dataFile.isDataGroup() || dataFile.isDatabase()) {
				return ZipUtils.unzipDirectory(source, dir);
			} else if(dataFile.isSettings()) {
				return FileUtils.copyFile(source, new File(dir + "/" + source.getName()));
			}

			return false;

		} catch (IOException ex) {
			Log.error("Extract data file to: " + dir, ex);
			return false;
		}
	}
	
	/**
	 * Extracts database from data file to target {@code dir}.
	 * 
	 * @param dir Target directory.
	 * @return {@code true} if success, {@code false} elsewhere.
	 */
	public boolean extractDatabaseTo(File dir) {
		// From a data group only its "database" subdirectory is unpacked. Settings files are
		// rejected.
		try {
			if(!dataFile.isValid()) {
				Log.error("Extract database from invalid data file.");
				return false;
			}
			
			if(dataFile.isSettings()) {
				Log.error("Extract database from settings file.");
				return false;
			}
			
			dir.mkdirs();

			File source = dataFile.getSource();
			if(dataFile.isDataGroup()) {
				return ZipUtils.unzipSubdirectory(source, dir, "database");
			} else if(dataFile.isDatabase()) {
				return ZipUtils.unzipDirectory(source, dir);
			}
			
			return false;

		} catch (IOException ex) {
			Log.error("Extract data file database to: " + dir, ex);
			return false;
		}
	}
}
