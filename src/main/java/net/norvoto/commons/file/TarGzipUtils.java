/*
 * Packs files and directory trees into tar.gz archives through TarGzOutputStream and unpacks them
 * through TarGzInputStream, copying bytes in fixed-size buffer loops. Single-file methods write or
 * read one TarEntry named after the file. Directory methods walk the tree recursively and name
 * each entry by its path relative to a base directory, using forward slashes. Extraction passes
 * each entry name to checkInsideFolder before it creates any folder or file for that entry, and an
 * IOException ends the run. The size methods write the archive to a LenghtOutputStream and return
 * its getLength().
 */
package net.norvoto.commons.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.norvoto.commons.LenghtOutputStream;
import net.norvoto.commons.file.targz.TarEntry;
import net.norvoto.commons.file.targz.TarGzInputStream;
import net.norvoto.commons.file.targz.TarGzOutputStream;

/**
 * TarGz helpers
 * 
 */
public class TarGzipUtils {

	public static final int ZIP_SAMPLES = 10;

	/**
	 * Buffer size for the directory methods; the single-file methods use their own 1024-byte
	 * buffers.
	 */
	public static final int BUFFER_SIZE = 2048;

	/**
	 * Compresses the whole file to measure it, so the cost grows with the file size; the entry is
	 * named by the bare file name.
	 */
	public static long exactSizeOfZippedFile(File file) throws FileNotFoundException, IOException{

		try(LenghtOutputStream sos = new LenghtOutputStream()){
			// The archive stream is closed before reading the length so all compressed data is counted
			try(TarGzOutputStream zos = new TarGzOutputStream(sos)){
				int bytesIn;
				byte[] buffer = new byte[1024];

				try (FileInputStream fis = new FileInputStream(file);) {
					TarEntry anEntry = new TarEntry(file.getName());
					zos.putNextEntry(anEntry);
					while ((bytesIn = fis.read(buffer)) != -1) {
						zos.write(buffer, 0, bytesIn);
					}
				} 
			}
			return sos.getLength();
		} 
	}

	/**
	 * Overwrites flTarget with a one-entry archive that holds flSource under its bare file name;
	 * try-with-resources closes the archive stream before the file stream under it.
	 */
	public static void zipFileToFile(File flSource, File flTarget) throws IOException {
		try {			

			// Create output archive stream
			try(FileOutputStream fos = new FileOutputStream(flTarget); 
					TarGzOutputStream zos = new TarGzOutputStream(fos)){
				try(FileInputStream in = new FileInputStream(flSource)){
					TarEntry ze= new TarEntry(flSource.getName());

					zos.putNextEntry(ze);

					byte[] buffer = new byte[1024];

					int len;
					while ((len = in.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}

				}
			}
		} catch(IOException ex){
			// Errors are passed to the caller.
			throw ex;
		}
	}

	/**
	 * Extracts only the first entry into flTarget and ignores any further entries; if the archive
	 * has no entries, flTarget is not opened at all.
	 */
	public static void unzipFileToFile(File flSource, File flTarget) throws IOException {
		try {
			// Create input file stream
			try(FileInputStream in = new FileInputStream(flSource);
					TarGzInputStream zis = new TarGzInputStream(in)){

				//get the zipped file list entry
				TarEntry nextEntry = zis.getNextEntry();
				if(nextEntry != null) {
					try(FileOutputStream fos = new FileOutputStream(flTarget);) {
						byte[] buffer = new byte[1024];
						int len;

						while ((len = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
					}
				}
			} 
		} catch(IOException ex){
			throw ex;
		}
	}

	/**
	 * Recurses down to the files and adds up one separate archive size per file, so the result is
	 * the sum over individually compressed files, not the size of one archive of the tree; an
	 * empty directory gives 0.
	 */
	public static long exactSizeOfZippedDirectory(File dir) throws FileNotFoundException, IOException {
		if(dir.isFile()){
			return exactSizeOfZippedFile(dir);
		} else {

			long l = 0;
			for(File f: dir.listFiles()){
				l += exactSizeOfZippedDirectory(f);
			}
			return l;
		}
	}

	/**
	 * Uses the zipped directory as its own base, so entry names start below it and the directory's
	 * own name is not stored.
	 */
	public static void zipDirectory(File dir2zip, File dstFile) throws FileNotFoundException, IOException{
		zipDirectory(dir2zip, dir2zip, dstFile);
	}

	public static void zipDirectory(File baseDir, File dir2zip, File dstFile) throws FileNotFoundException, IOException{
		try(TarGzOutputStream zos = new TarGzOutputStream(new FileOutputStream(dstFile))){
			zipDirectory(baseDir, dir2zip, zos);
		}
	}

	/**
	 * Lets a caller add a tree to a stream it already has open, such as several trees in one
	 * archive; this method leaves the stream open.
	 */
	public static void zipDirectory(File baseDir, File zipDir, TarGzOutputStream zos) throws FileNotFoundException, IOException{
		zipDirectoryRecursive(baseDir, zipDir, zos);
	}


	/**
	 * Only regular files get entries; subdirectories are walked but get no entry of their own, so
	 * empty directories are not stored.
	 */
	private static void zipDirectoryRecursive(File baseDir, File zipDir, TarGzOutputStream zos) throws FileNotFoundException, IOException{
		File[] dirList = zipDir.listFiles();

		int bytesIn = 0;
		for (int i = 0; i < dirList.length; i++) {
			File f = dirList[i];
			if (f.isDirectory()) {
				zipDirectoryRecursive(baseDir, f, zos);
				continue;
			}
			try(FileInputStream fis = new FileInputStream(f)){
				// The entry name is the path below baseDir: baseDir "/data" and file
				// "/data/a/b.txt" give "a/b.txt". This needs each file's path string to start with
				// baseDir's path.
				String entryName = f.getPath().substring(baseDir.getPath().length()+1);
				entryName = entryName.replace("\\", "/");
				if(entryName.startsWith("/")){
					entryName = entryName.substring(1);
				}
				TarEntry anEntry = new TarEntry(entryName);
				zos.putNextEntry(anEntry);
				//Read data
				byte[] readBuffer = new byte[BUFFER_SIZE];
				while ((bytesIn = fis.read(readBuffer)) != -1) {
					zos.write(readBuffer, 0, bytesIn);
				}
			}
		}
	}

	/**
	 * Returns true on success; a failure throws an IOException and leaves the entries already
	 * extracted on disk.
	 */
	public static boolean unzipDirectory(File inFile, File outFolder) throws FileNotFoundException, IOException {
		TarEntry entry = null;
		byte data[] = new byte[BUFFER_SIZE];
		int count;
		String entryName;
		String subFolderName;
		File subFolder;
		String outputPath;

		try(TarGzInputStream in = new TarGzInputStream(new BufferedInputStream(new FileInputStream(inFile)))){
			entry = null;
			while ((entry = in.getNextEntry()) != null) {
				entryName = entry.getName().replace("\\", "/");
				// The check runs before mkdirs and before the output file is opened, so a rejected
				// entry creates nothing.
				checkInsideFolder(outFolder, entryName);

				/**
				 * Create directory if it's not included. 
				 */
				subFolderName = FileUtils.extractDirectoryFromPath(entryName);			
				// Parent folders come from the entry's own path, so archives without directory
				// entries still extract.
				if(subFolderName.length() > 0){
					subFolder = new File(outFolder.getPath()+"/"+subFolderName);
					if(!subFolder.exists()){
						subFolder.mkdirs();
					}
				}

				/**
				 * Skip directory entries
				 */
				if(entryName.endsWith("/")){

					continue;
				}

				/**
				 * Extract file
				 */			
				data = new byte[BUFFER_SIZE];

				outputPath = outFolder.getPath()+"/"+entryName;

				try(BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath), BUFFER_SIZE)){
					while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
					out.flush();
				}
			}
			return true;
		}
	}


	/**
	 * Extracts the archive into the output folder, removing the given subdirectory prefix from entry names.
	 */
	public static boolean unzipSubdirectory(File inFile, File outFolder, String subDirectory) throws FileNotFoundException, IOException {
		TarEntry entry = null;
		byte data[] = new byte[BUFFER_SIZE];
		int count;
		String entryName;
		String subFolderName;
		File subFolder;
		String outputPath;
		try(TarGzInputStream in = new TarGzInputStream(new BufferedInputStream(new FileInputStream(inFile)))){

			entry = null;
			while ((entry = in.getNextEntry()) != null) {
				entryName = entry.getName().replace("\\", "/");				

				/**
				 * Strip the subdirectory prefix from the entry name
				 */
				if(entryName.startsWith(subDirectory)){
					// With subDirectory "app/", entry "app/conf/x.xml" becomes "conf/x.xml"; names
					// that match none of the three forms are kept whole.
					entryName = entryName.substring(subDirectory.length());
				}
				else if(entryName.startsWith("/"+subDirectory)){
					// Covers names stored with a leading slash: "/app/x" with "app/" cuts 5
					// characters and gives "x".
					entryName = entryName.substring(subDirectory.length()+1);
				} else if(("/"+entryName).startsWith(subDirectory)){
					// Covers a subDirectory given with a leading slash: "/app/" with entry "app/x"
					// cuts 4 characters and gives "x".
					entryName = entryName.substring(subDirectory.length()-1);
				}
				// The check uses the stripped name, since that is the path that gets written under
				// outFolder.
				checkInsideFolder(outFolder, entryName);
				/**
				 * Create directory if it's not included. 
				 */
				subFolderName = FileUtils.extractDirectoryFromPath(entryName);			
				if(subFolderName.length() > 0){
					subFolder = new File(outFolder.getPath()+"/"+subFolderName);
					if(!subFolder.exists()){
						subFolder.mkdirs();
					}
				}

				/**
				 * Skip directory entries
				 */
				if(entryName.endsWith("/")){
					continue;
				}

				/**
				 * Extract file
				 */			
				data = new byte[BUFFER_SIZE];

				outputPath = outFolder.getPath() + "/" + entryName;

				try(BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(outputPath), BUFFER_SIZE)){
					while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
					out.flush();
				}
			}
			return true;
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first.
	 * Path.startsWith matches whole name elements, so entry "../x" is rejected and a sibling such
	 * as "/outer" does not count as inside "/out".
	 */
	private static void checkInsideFolder(File outFolder, String entryName) throws IOException {
		File base = new File(outFolder.getPath() + "/").getCanonicalFile();
		File target = new File(outFolder.getPath() + "/" + entryName).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Archive entry is outside of the output folder: " + entryName);
		}
	}

}
