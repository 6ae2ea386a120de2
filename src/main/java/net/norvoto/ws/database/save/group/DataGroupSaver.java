/*
 * Builds a compressed data-group package from the database folder, the settings files and the
 * archive files, then copies it to a file the caller names. save and saveOnTheFly share one
 * pipeline. A build step copies the chosen parts into an uncompressed temp folder and writes the
 * meta properties there. compressPackage zips that folder into compressedFile, checkCompressed can
 * unzip it again as a test, and saveTo copies the zip out. All temp folders sit under one TempDir
 * that both entry points close in a finally block. The size getters cache their results and feed
 * the free-space checks and the editor's size display.
 */
package net.norvoto.ws.database.save.group;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.general.DummyProgress;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsFileNameFilter;
import net.norvoto.ws.system.TempDir;

public class DataGroupSaver {
	
	/**
	 * Its include flags choose which parts are sized and built, and buildPackage writes
	 * extractedSize into it before storing it.
	 */
	private final DataGroupMeta meta;
	private ProgressInterface progress;
	/**
	 * The folder copied into the package; when null, both database sizes count as zero.
	 */
	private final File databaseDir;
	
	private final TempDir tempDir;
	private final File uncompressedTempDir;
	private final File compressedTempDir;
	private final File compressedFile;
	private final File decompressedTempDir;
	
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

	/**
	 * Null until first asked for; each getter then caches its value, so later changes on disk are
	 * not seen by the same saver.
	 */
	private Long metaSize;
	private Long databaseSize;
	private Long settingsSize;
	private Long archiveSize;
	
	private Long metaZippedSize;
	private Long databaseZippedSize;
	private Long settingsZippedSize;
	
	private final boolean checkPackage;
	
	public DataGroupSaver(DataGroupMeta meta, boolean checkPackage){
		this(meta, new DummyProgress(), checkPackage);
	}
	
	public DataGroupSaver(DataGroupMeta meta, File databaseDir, boolean checkPackage){
		this(meta, databaseDir, new DummyProgress(), checkPackage);
	}
	
	/**
	 * Uses a folder named after the database engine, the same path buildDatabase compares against
	 * to let the engine save itself instead of copying files.
	 */
	public DataGroupSaver(DataGroupMeta meta, ProgressInterface progress, boolean checkPackage){
		this(meta, new File(Database.getInstance().getEngine().getName()), progress, checkPackage);
	}
	
	public DataGroupSaver(DataGroupMeta meta, File databaseDir, ProgressInterface progress, boolean checkPackage){
		
		this.meta = meta;
		this.progress = progress;
		this.databaseDir = databaseDir;
		this.checkPackage = checkPackage;
		
		this.tempDir = new TempDir("datagroupsave");
		this.uncompressedTempDir = new File(tempDir + "/uncompressed");
		this.compressedTempDir = new File(tempDir + "/compressed");
		// Named from the minute of construction plus the package extension; it only lives in the
		// temp folder until saveTo copies it to the caller's file.
		this.compressedFile = new File(compressedTempDir + "/" + dateFormat.format(new Date()) + "." + DataGroupConfiguration.EXTENSION);
		this.decompressedTempDir = new File(tempDir + "/decompressed");
	}

	public boolean isEnoughSpaceToSaveTo(File dir){
		// Compares free space with the zipped size, strictly greater, so exactly equal space
		// counts as not enough.
		return dir.getFreeSpace() > getZippedGroupSize();
	}
	
	// Room is needed for the uncompressed package, the archive and the check extraction.
	public boolean isEnoughSpace(){
		return new File(Info.getInstance().getPath()).getFreeSpace() > getGroupSize() * 2 + getZippedGroupSize() * 2;
	}
	
	public long getGroupSize(){
		long size = 0;
		size += getMetaSize();
		// Meta is always counted and the rest only when included; with meta 1 KB, database 10 MB
		// and settings off, the result is 10 MB plus 1 KB.
		if(meta.dbIncluded) size += getDatabaseSize();
		if(meta.settingsIncluded) size += getSettingsSize();
		if(meta.archiveIncluded) size += getArchiveSize();
		return size;
	}
	
	private long getMetaSize(){
		if(metaSize != null) return metaSize;
		// Measured as the byte length of the properties' encoded form, the same bytes
		// getMetaZippedSize compresses.
		return metaSize = (long) meta.createProperties().getBytes("UTF-8", "").length;
	}
	
	private long getDatabaseSize(){
		if(databaseSize != null) return databaseSize;
		return databaseSize = (databaseDir == null ? 0 : FileUtils.getFolderSize(databaseDir));
	}
	
	private long getSettingsSize(){
		
		if(settingsSize != null) return settingsSize;
		
		long size = 0;
		for(File file : listSettingsFiles()) size += file.length();
		
		return settingsSize = size;
	}
	
	public long getZippedGroupSize(){
		
		long size = 0;
		size += getMetaZippedSize();
		if(meta.dbIncluded) size += getDatabaseZippedSize();
		if(meta.settingsIncluded) size += getSettingsZippedSize();
		if(meta.archiveIncluded) size += getArchiveZippedSize();
		return size;
	}
	
	public long getMetaZippedSize(){
		
		if(metaZippedSize != null) return metaZippedSize;
		
		try {
			
			// On an IOException the field stays null, so 0 is returned now and the next call tries
			// again.
			return metaZippedSize = ZipUtils.exactSizeOfZippedByteArray(meta.createProperties().getBytes("UTF-8", ""));
			
		} catch (IOException ex) {
			Log.error("Get size of properties.", ex);
		}
		
		return 0;
	}
	
	public long getDatabaseZippedSize(){
		
		if(databaseZippedSize != null) return databaseZippedSize;
		
		try {
			
			// Same retry rule as the meta size: a failure returns 0 without caching it.
			return databaseZippedSize = (databaseDir == null ? 0 : ZipUtils.sizeOfZippedDirectory(databaseDir));
			
		} catch (IOException ex) {
			Log.error("Get size of database.", ex);
		}
		
		return 0;
	}
	
	public long getSettingsZippedSize(){
		
		if(settingsZippedSize != null) return settingsZippedSize;
		
		long size = 0;
		
		// A settings file that cannot be sized is logged and adds nothing, yet the partial sum is
		// still cached.
		for(File file : listSettingsFiles()){
			try {
				size += ZipUtils.exactSizeOfZippedFile(file);
			} catch (IOException ex) {
				Log.error("Get size of zipped settings file: " + file, ex);
			}
		}
		
		return settingsZippedSize = size;
	}
	
	public long getArchiveZippedSize(){
		// The archive's zipped size is taken to be its raw size.
		return getArchiveSize();
	}
	
	private long getArchiveSize(){
		
		if(archiveSize != null) return archiveSize;
		
		long size = 0;
		for(File file : listArchiveFiles()) size += file.length();
		
		return archiveSize = size;
	}
	
	public boolean save(File file){
		
		try {
			
			Log.info("Save data to file: " + file);
			
			// A failed compression returns before any copy to the target, and the finally block
			// still removes the temp folders.
			if(!compress()) return false;
			return saveTo(file);
			
		} finally {
			tempDir.close();
		}
	}
	
	public boolean saveOnTheFly(File file){
		
		try {
			
			Log.info("Save data to file on the fly: " + file);
			
			// Differs from save only in the build step it runs.
			if(!compressOnTheFly()) return false;
			return saveTo(file);
			
		} finally {
			tempDir.close();
		}
	}
	
	private boolean saveTo(File file){
		progress.setMessage(DatabaseBundle.getString("CREATING_FILE") + "...");
		return FileUtils.copyFile(compressedFile, file);
	}
	
	/**
	 * Each step reads what the one before it wrote: the zip needs the built folder and the check
	 * needs the zip, so the order cannot change. Any unchecked exception is logged and turned into
	 * false.
	 */
	private boolean compress(){
		
		try {
			
			progress.setMessage(DatabaseBundle.getString("BUILDING_DATA_PACKAGE") + "...");
			if(!buildPackage()) return false;
			
			progress.setMessage(DatabaseBundle.getString("COMPRESSING_DATA") + "...");
			if(!compressPackage()) return false;
			
			progress.setMessage(DatabaseBundle.getString("CHECKING_COMPRESSED_PACKAGE") + "...");
			return checkCompressed();
			
		} catch (Exception e) {
			
			Log.error("Compress data group.", e);
			return false;
			
		}
	}
	
	private boolean compressOnTheFly(){
		
		try {
			
			progress.setMessage(DatabaseBundle.getString("BUILDING_DATA_PACKAGE") + "...");
			if(!buildPackageOnTheFly()) return false;
			
			progress.setMessage(DatabaseBundle.getString("COMPRESSING_DATA") + "...");
			if(!compressPackage()) return false;
			
			progress.setMessage(DatabaseBundle.getString("CHECKING_COMPRESSED_PACKAGE") + "...");
			return checkCompressed();
			
		} catch (Exception e) {
			
			Log.error("Compress data group.", e);
			return false;
			
		}
	}
	
	private boolean buildPackage(){
		
		try {
			
			uncompressedTempDir.mkdirs();
			
			// The first part that fails stops the build, and no meta file is written in that case.
			if(meta.dbIncluded && !buildDatabase()) return false;
			
			if(meta.settingsIncluded && !buildSettings()) return false;
			
			if(meta.archiveIncluded && !buildArchive()) return false;
			
			// Set before createProperties so the stored meta file carries the uncompressed total,
			// taken from the cached source sizes.
			meta.extractedSize = getGroupSize();
			
			meta.createProperties().store(new File(uncompressedTempDir.getPath() + "/" + DataGroupConfiguration.META_FILE_NAME), "UTF-8", "");
			
			return true;
			
		} catch (IOException ex) {
			Log.error("Build package.", ex);
			return false;
		}
	}
	
	private boolean buildPackageOnTheFly(){
		
		try {
			
			uncompressedTempDir.mkdirs();
			
			// The database is always copied from databaseDir here, never saved through the engine,
			// and archive files are not built even when included.
			if(meta.dbIncluded && !buildDatabaseOnTheFly()) return false;
			
			if(meta.settingsIncluded && !buildSettings()) return false;
			
			meta.extractedSize = getGroupSize();
			
			meta.createProperties().store(new File(uncompressedTempDir.getPath() + "/" + DataGroupConfiguration.META_FILE_NAME), "UTF-8", "");
			
			return true;
			
		} catch (IOException ex) {
			Log.error("Build package.", ex);
			return false;
		}
	}
	
	private boolean buildDatabase(){
		
		try {
			
			File dir = new File(uncompressedTempDir + "/database");
			dir.mkdirs();
			
			// When databaseDir is the engine's own folder, the engine writes its data into dir
			// itself; any other folder is copied file by file.
			if(databaseDir.equals(new File(Database.getInstance().getEngine().getName()))){
				Database.getInstance().getEngine().saveDatabase(dir.getPath());
			} else {
				if(!FileUtils.copyDirectory(databaseDir, dir)) return false;
			}
			
			return true;
			
		} catch (Exception e){
			Log.error("Build database of data group.", e);
		}
		
		return false;
	}
	
	private boolean buildDatabaseOnTheFly(){
		
		try {
			
			File dir = new File(uncompressedTempDir + "/database");
			dir.mkdirs();
			
			return FileUtils.copyDirectory(databaseDir, dir);
			
		} catch (Exception e){
			Log.error("Build database of data group.", e);
		}
		
		return false;
	}
	
	private boolean buildSettings(){
		
		try {
			
			// Stored first so the settings files on disk match the in-memory settings before they
			// are copied.
			Settings.getInstance().store();
			
			File settingsDir = new File(uncompressedTempDir + "/settings");
			settingsDir.mkdirs();
			
			// Copied flat into settings/ under their own names; the first failed copy ends the
			// build with false.
			for(File settingsFile : listSettingsFiles())
				if(!FileUtils.copyFile(settingsFile.getPath(),
					settingsDir + "/" + settingsFile.getName())) return false;
			
			return true;
			
		} catch (Exception e) {
			Log.error("Build settings of data group.", e);
		}
		
		return false;
	}
	
	private File[] listSettingsFiles(){
		File settingsDir = new File(Info.getInstance().getPath());
		return settingsDir.listFiles(new SettingsFileNameFilter());
	}
	
	private boolean buildArchive(){
		
		try {
			
			File archiveDir = new File(uncompressedTempDir + "/archive");
			archiveDir.mkdirs();
			
			for(File file : listArchiveFiles())
				if(!FileUtils.copyFile(file.getPath(), archiveDir + "/" + file.getName())) return false;
			
			return true;
			
		} catch (Exception e){
			Log.error("Build archive of data group.", e);
		}
		
		return false;
	}
	
	private File[] listArchiveFiles(){
		File settingsDir = new File(Info.getInstance().getPath() + "/" + "archive");
		File[] files = settingsDir.listFiles(new DataGroupFileNameFilter());
		// A missing or unreadable folder gives null from listFiles, which becomes an empty array,
		// so sizing and building see no archive files.
		return files == null ? new File[0] : files;
	}
	
	private boolean compressPackage(){
		
		try {
			
			compressedTempDir.mkdirs();
			// Zips the whole uncompressed folder, meta file included, into compressedFile.
			ZipUtils.zipDirectory(uncompressedTempDir, compressedFile);
			return true;
			
		} catch (IOException ex) {
			Log.error("Compress package.", ex);
			return false;
		}
	}
	
	private boolean checkCompressed(){
		
		try {
			
			// With checking off, the zip is accepted unread; otherwise success means it unzipped
			// into decompressedTempDir, a copy used for nothing else.
			if(!checkPackage) return true;
			
			decompressedTempDir.mkdirs();
			return ZipUtils.unzipDirectory(compressedFile, decompressedTempDir);
			
		} catch (IOException ex) {
			Log.error("Check archive.", ex);
			return false;
		}
	}
	
	/**
	 * Replaces the message sink; the constructors without one start with DummyProgress.
	 */
	public void setProgress(ProgressInterface progress){
		this.progress = progress;
	}
}
