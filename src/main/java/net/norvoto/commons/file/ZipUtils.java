/*
 * Compresses and expands data with the JDK zip classes: raw byte arrays as zlib streams through
 * Deflater and Inflater, single files and directory trees into and out of zip archives, and one
 * entry read through a zip file system. The size methods either compress all input into a stream
 * used only for its byte count, or, for larger input, compress up to ten evenly spaced blocks and
 * scale the result by the ratio of input length to sample length. Directory sizes are sums of
 * per-file sizes. The directory extraction methods check each entry's canonical target path
 * against the output folder before creating folders or writing bytes.
 */
package net.norvoto.commons.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.norvoto.commons.LenghtOutputStream;

public class ZipUtils {
	
	/**
	 * 2 << 10 is 2048 bytes; it sets the copy buffer size and the length of each sample block in
	 * the size estimates.
	 */
	public static final int BUFFER_SIZE = 2<<10; // 2k
	/**
	 * Number of sample blocks; input with at most this many whole blocks is compressed in full
	 * instead.
	 */
	public static final int ZIP_SAMPLES = 10;

	/**
	 * 
	 * @param file The file as a byte array
	 * @return The zipped byte array
	 * @throws IOException
	 */
	public static byte[] zipByteArray(byte[] file) throws IOException {
		// Level 8 on the Deflater scale of 0 to 9.
		return zipByteArray(file, 8);
	}
	
	public static byte[] zipByteArray(byte[] file, int level) throws IOException {
		byte[] tmp = null;
        // With nowrap false the output has a zlib header and checksum, which is what the
        // Inflater(false) in unzipByteArray expects.
        Deflater compresser = new Deflater(level, false);
        compresser.setInput(file);
        // finish() marks the input as complete, so deflate eventually writes the trailer and
        // finished() becomes true.
        compresser.finish();
        
        try(ByteArrayOutputStream bos = new ByteArrayOutputStream()){
	        while(!compresser.finished()) {
	        	byte[] buffer = new byte[BUFFER_SIZE];
	        	// deflate can return fewer bytes than the buffer holds, or none, before it is
	        	// finished; only the filled prefix is written.
	        	int count = compresser.deflate(buffer);
	        	if(count == buffer.length) {
	        		bos.write(buffer);
	        	} else {
	        		bos.write(buffer, 0, count);
	        	}
	        }
	        
	        compresser.end();
	        tmp = bos.toByteArray();
        }
        
        return tmp;
	}
	
	/**
	 * Example: 100,000 bytes gives 48 blocks and steps of 4, so blocks 0, 4, …, 36 are sampled
	 * (20,480 bytes), and their compressed size is multiplied by 100000/20480, about 4.88.
	 */
	public static long sizeOfZippedByteArray(byte[] file) throws IOException{
		int len = file.length;
		int samples = len/BUFFER_SIZE;
		
		// If there are less samples than max, compute the data
		if(samples <= ZIP_SAMPLES)
			return exactSizeOfZippedByteArray(file);
		
		// Take evenly spaced blocks as samples and extrapolate
		byte[] samplesFile = new byte[ZIP_SAMPLES*BUFFER_SIZE];
		// samples is above ZIP_SAMPLES here, so steps is at least 1 and the modulo below never
		// divides by zero.
		int steps = Math.max(1, samples/ZIP_SAMPLES);
		for(int i =0, s = 0; s < samples; s++){
			// The i bound stops sampling at ten blocks when steps does not divide samples evenly.
			if(s%steps  == 0 && i < ZIP_SAMPLES){
				System.arraycopy(file, s*BUFFER_SIZE, samplesFile, i*BUFFER_SIZE, BUFFER_SIZE);
				i++;
			}
		}

		return (int)(exactSizeOfZippedByteArray(samplesFile)*((double)len/samplesFile.length));
	}
	
	public static long exactSizeOfZippedByteArray(byte[] file) throws IOException {

		// Uses the default level, not the level 8 of zipByteArray, so the count can differ from
		// that method's output length.
		Deflater compresser = new Deflater();
		compresser.setInput(file);
		compresser.finish();

		try(LenghtOutputStream bos = new LenghtOutputStream()){
			byte[] buffer = new byte[BUFFER_SIZE];
			while (!compresser.finished()){
				int count = compresser.deflate(buffer);
				if(count == buffer.length) {
					bos.write(buffer);
				} else {
					bos.write(buffer, 0, count);
				} 
			}
			
			compresser.end();
			return bos.getLength();
		}		
	}
	
	/**
	 * Returns null for null input. Truncated data and data that is not a zlib stream are both
	 * reported as IOException.
	 */
	public static byte[] unzipByteArray(byte[] file) throws IOException{

		if(file == null)
			return null;
		
		byte[] tmp = null;
		Inflater decompresser = new Inflater(false);
		decompresser.setInput(file);
		try(ByteArrayOutputStream bos = new ByteArrayOutputStream()){
			while(!decompresser.finished()) {
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = decompresser.inflate(buffer);
				// A zero count while input or a dictionary is needed means inflate can make no
				// progress; without this throw the loop would never end.
				if(count == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
					throw new IOException("Zipped data is incomplete or needs a dictionary.");
				if(count == buffer.length) {
					bos.write(buffer);
				} else {
					bos.write(buffer, 0, count);
				} 
			}
			
			tmp = bos.toByteArray();
			
		} catch (DataFormatException e) {
			throw new IOException("Attempting to unzip file that is not zipped.");
		} finally {
			// Releases the inflater's native memory on every path, including the thrown
			// exceptions.
			decompresser.end();
		}
		
		return tmp;
	}
	
	/**
	 * Opens the archive as a zip file system and reads entryPath inside it. Any failure, such as a
	 * missing archive, a missing entry or a file that is not a zip, returns null instead of
	 * throwing.
	 */
	public static byte[] unzipEntryBytes(File zipFile, String entryPath) {
		try(FileSystem fileSystem = FileSystems.newFileSystem(zipFile.toPath(), (ClassLoader) null)) {
	        Path src = fileSystem.getPath(entryPath);
	        return Files.readAllBytes(src);
	    } catch (Exception ex ) {
	        return null;
	    }
	}

	public static long sizeOfZippedFile(File f) throws FileNotFoundException, IOException{
		
		// The length is capped at Integer.MAX_VALUE so the block count fits in an int.
		long len = Math.min(Integer.MAX_VALUE, f.length());
		int samples = (int)(len/BUFFER_SIZE);
		
		// If there are less samples than max, compute the data
		if(samples <= ZIP_SAMPLES)
			return exactSizeOfZippedFile(f);
		
		// Take evenly spaced blocks as samples and extrapolate
		byte[] samplesFile = new byte[ZIP_SAMPLES*BUFFER_SIZE];
		// Each block index not sampled is skipped, so the stream position stays at the start of
		// block i.
		long steps = samples/ZIP_SAMPLES;
		try(FileInputStream fin = new FileInputStream(f)){
			for(int i = 0, s = 0; i < samples; i++){
				if(i%steps == 0 && s < ZIP_SAMPLES){
					fin.read(samplesFile, s*BUFFER_SIZE, BUFFER_SIZE);
					s++;
				} else {
					fin.skip(BUFFER_SIZE);
				}
			}
		}

		// Scaling uses the uncapped file length. The sample is measured as a bare deflate stream,
		// while the exact path measures a whole zip archive with entry headers.
		return (long)(exactSizeOfZippedByteArray(samplesFile)*((double)f.length()/samplesFile.length));
	}
	
	/**
	 * Writes the file as one entry, named after the file, into a zip stream whose bytes are only
	 * counted.
	 */
	public static long exactSizeOfZippedFile(File f) throws FileNotFoundException, IOException {
		
		try(LenghtOutputStream bos = new LenghtOutputStream()){
			try(ZipOutputStream zos = new ZipOutputStream(bos)){
				
				int bytesIn = 0;
				byte[] buffer = new byte[1024];
				
				try(FileInputStream fis = new FileInputStream(f)){
					ZipEntry anEntry = new ZipEntry(f.getName());
					zos.putNextEntry(anEntry);
					while ((bytesIn = fis.read(buffer)) != -1) {
						zos.write(buffer, 0, bytesIn);
					}
				}
			}
			
			// Measured after the zip stream is closed so the trailer is counted
			return bos.getLength();
		}		
	}

	/**
	 * Writes a one-entry archive named after the source file, replacing any existing target.
	 */
	public static void zipFileToFile(File flSource, File flTarget) throws IOException {

		try(FileOutputStream fos = new FileOutputStream(flTarget);
			ZipOutputStream zos = new ZipOutputStream(fos)){

			try(FileInputStream in = new FileInputStream(flSource)){

				ZipEntry ze= new ZipEntry(flSource.getName());
				zos.putNextEntry(ze);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
			}
		} catch (IOException ex){
			throw ex;
		}
	}

	/**
	 * Extracts only the first entry; reading stops at that entry's end. An archive with no entries
	 * leaves the target uncreated.
	 */
	public static void unzipFileToFile(File flSource, File flTarget) throws IOException {

		try(FileInputStream fis = new FileInputStream(flSource);
			ZipInputStream zis = new ZipInputStream(fis)
		){
			ZipEntry ze = zis.getNextEntry();
			if(ze != null){
				try(FileOutputStream fos = new FileOutputStream(flTarget)){
					byte[] buffer = new byte[1024];
					int len;
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
				}
			}
		} catch (IOException ex){
			throw ex;
		}
	}

	/* DIRECTORY OPERATIONS */
	
	public static long sizeOfZippedDirectory(File dir2zip) throws FileNotFoundException, IOException
	{
		// Each file is sized as its own archive or sample, so the total is not the size of one
		// archive holding the whole tree.
		if(dir2zip.isFile())
			return sizeOfZippedFile(dir2zip);
		
		long len = 0;
		
		for(File f : dir2zip.listFiles()) {
			len += sizeOfZippedDirectory(f);
		}
		
		return len;
	}
	
	public static long exactSizeOfZippedDirectory(File dir2zip) throws FileNotFoundException, IOException
	{
		if(dir2zip.isFile())
			return exactSizeOfZippedFile(dir2zip);
		
		long len = 0;
		
		for(File f : dir2zip.listFiles()) {
			len += exactSizeOfZippedDirectory(f);
		}
		
		return len;
	}
	
	public static void zipDirectory(File dir2zip, File dstFile) throws FileNotFoundException, IOException {
		zipDirectory(dir2zip, dir2zip, dstFile);
	}
	
	/**
	 * Entry names are paths relative to baseDir, so dir2zip must lie inside it; for example
	 * /data/a/b.txt under /data becomes "a/b.txt".
	 */
	public static void zipDirectory(File baseDir, File dir2zip, File dstFile) throws FileNotFoundException, IOException {
		// Closing the zip stream writes the archive's central directory.
		try(ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dstFile));) {
			zipDirectory(baseDir, dir2zip, zos);
		}
	}
	
	public static void zipDirectory(File baseDir, File zipDir, ZipOutputStream zos) throws FileNotFoundException, IOException {
		zipDirectoryRecursive(baseDir, zipDir, zos);
	}
	
	private static void zipDirectoryRecursive(File baseDir, File dir2zip, ZipOutputStream zos) throws FileNotFoundException, IOException {

		File[] dirList = dir2zip.listFiles();
		File lstFiles;
		
		int bytesIn = 0;
		for (int i = 0; i < dirList.length; i++) {
			lstFiles = dirList[i];
			// Folders get no entries of their own, so empty folders are absent from the archive.
			if (lstFiles.isDirectory()) {
				zipDirectoryRecursive(baseDir, lstFiles, zos);
			} else {
				try(FileInputStream fis = new FileInputStream(lstFiles)){
					// The +1 drops the separator that follows the base path.
					String entryName = lstFiles.getPath().substring(baseDir.getPath().length() + 1);
					// Zip entry names use "/" whatever the platform separator is.
					entryName = entryName.replace("\\", "/");
					if(entryName.startsWith("/"))
						entryName = entryName.substring(1);
					ZipEntry anEntry = new ZipEntry(entryName);
					zos.putNextEntry(anEntry);
					byte[] readBuffer = new byte[BUFFER_SIZE];
					while ((bytesIn = fis.read(readBuffer)) != -1) {
						zos.write(readBuffer, 0, bytesIn);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true once every entry is extracted; failures surface as exceptions.
	 */
	public static boolean unzipDirectory(File inFile, File outFolder) throws FileNotFoundException, IOException
	{	
		try(ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)))){
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null)
			{
				String entryName = entry.getName().replace("\\", "/");
				
				// Reject entries that would end up outside the target folder
				String basePath = outFolder.getCanonicalPath();
				// Canonical paths resolve ".." and links, so a name such as "../x" lands outside
				// the folder and is rejected before anything is written.
				String targetPath = new File(outFolder.getPath() + "/" + entryName).getCanonicalPath();
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
					throw new IOException("Zip entry is outside of the target folder: " + entryName);
				
				String subFolderName = FileUtils.extractDirectoryFromPath(entryName);
				if (subFolderName.length() > 0){
					File subFolder = new File(outFolder.getPath() + "/" + subFolderName);
					if (!subFolder.exists()){
						subFolder.mkdirs();
					}
				}
				// A name ending in "/" is a folder entry, and its folder was already created
				// above.
				if (!entryName.endsWith("/") )
				{
					byte data[] = new byte[BUFFER_SIZE];
					try(BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFolder.getPath() + "/" + entryName), BUFFER_SIZE)){
						int count;
						// ZipInputStream.read returns -1 at the end of the current entry, so each
						// file receives only its own bytes.
						while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
						{
							out.write(data, 0, count);
						}
						out.flush();
					}
				}
			}
		}
		return true;
	} 
	
	/**
	 * Strips subDirectory from entry names. With "docs/", entry "docs/a.txt" or "/docs/a.txt"
	 * becomes "a.txt"; with "/docs/", entry "docs/a.txt" matches the third branch and also becomes
	 * "a.txt". Entries that match no branch keep their full names.
	 */
	public static boolean unzipSubdirectory(File inFile, File outFolder, String subDirectory) throws FileNotFoundException, IOException
	{	
		try(ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)))){
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null)
			{
				String entryName = entry.getName().replace("\\", "/");
				
				// Remove base folders
				if(entryName.startsWith(subDirectory))
					entryName = entryName.substring(subDirectory.length());
				else if(entryName.startsWith("/"+subDirectory))
					entryName = entryName.substring(subDirectory.length()+1);
				else if(("/"+entryName).startsWith(subDirectory))
					entryName = entryName.substring(subDirectory.length()-1);
				
				// Reject entries that would end up outside the target folder
				String basePath = outFolder.getCanonicalPath();
				// The check runs on the name after stripping, so it guards the actual write
				// location.
				String targetPath = new File(outFolder.getPath() + "/" + entryName).getCanonicalPath();
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
					throw new IOException("Zip entry is outside of the target folder: " + entryName);
				
				String subFolderName = FileUtils.extractDirectoryFromPath(entryName);
				if (subFolderName.length() > 0){
					File subFolder = new File(outFolder.getPath() + "/" + subFolderName);
					if (!subFolder.exists()){
						subFolder.mkdirs();
					}
				}
				if (!entryName.endsWith("/"))
				{
					byte data[] = new byte[BUFFER_SIZE];
					try(BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFolder.getPath() + "/" + entryName), BUFFER_SIZE)){
						int count;
						while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
						{
							out.write(data, 0, count);
						}
						
						out.flush();
					}
				}
			}
		}
		return true;
	} 
}
