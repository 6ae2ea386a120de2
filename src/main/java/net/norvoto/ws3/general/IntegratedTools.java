package net.norvoto.ws3.general;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;

import net.norvoto.commons.Tools;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Log;
import net.norvoto.ws3.Ws3Bundle;

/**
 * <p>File and icon helper methods reporting progress to the status bar.</p>
 */
public class IntegratedTools {
    /**
     * Copy file.
     * @param srFile Path to source file.
     * @param dtFile Path to destination file.
     * @return True if copy is successfull, false if not.
     */
    public static boolean copyFile(String srFile, String dtFile) {
        ProgressInterface p = StatusBar.getInstance().progress();
        p.setMessage(Ws3Bundle.getString("GENERAL_FILE_COPY"));
        p.setIndeterminate(true);
        InputStream in = null;
        OutputStream out = null;
        
        try {
            File f1 = new File(srFile);
            File f2 = new File(dtFile);
            
            // get from disk otherwise try to get from jar
            if(f1.exists()) {
                in = new FileInputStream(f1);
            }
            else {
                in = Tools.class.getResourceAsStream(srFile);
            }

            // An existing destination file is truncated and overwritten.
            out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            // The loop ends on -1 at end of stream; with a non-empty buffer, read never returns 0.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch (FileNotFoundException ex) {
            // On failure the progress is not closed; only the error message is set.
            Log.error("Copy file.", ex);
            StatusBar.getInstance().setErrorMessage(Ws3Bundle.getString("GENERAL_FILE_COPY_FAILURE"));
            return false;
        }
        catch (IOException e) {
            Log.error("Copy file.", e);
            StatusBar.getInstance().setErrorMessage(Ws3Bundle.getString("GENERAL_FILE_COPY_FAILURE"));
            return false;
        }
        finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        p.close();
        StatusBar.getInstance().setInfoMessage(Ws3Bundle.getString("GENERAL_FILE_COPY_SUCCESS"));
        return true;
    }

    /**
     * Zip directory recursively.
     * @param dir2zip Path to zipped folder.
     * @param dstFile Path to destination file.
     * @return True if directory is zip correctly, false if not.
     */
    public static boolean zipDirectory(File dir2zip, File dstFile) {
        // Entry names are relative to the zipped folder itself.
        return zipDirectory(dir2zip, dir2zip, dstFile);
    }

    /**
     * Zip directory recursively.
     * @param baseDir Folder the entry names are relative to.
     * @param dir2zip Path to zipped folder.
     * @param dstFile Path to destination file.
     * @return True if directory is zip correctly, false if not.
     */
    public static boolean zipDirectory(File baseDir, File dir2zip, File dstFile) {
        boolean r = false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(dstFile));
            r = zipDirectory(baseDir, dir2zip, zos);
        }
        catch (FileNotFoundException e) {
            // A destination that cannot be opened yields false without touching the status bar.
            return r;
        }
        finally {
            if (zos != null) {
                try {
                    // An error on close gives false, since the archive may then be
                    // incomplete.
                    zos.close();
                }
                catch (IOException e) {
                    r = false;
                }
            }
        }
        return r;
    }

    /**
     * Zip directory recursively.
     * @param baseDir Folder the entry names are relative to.
     * @param zipDir Zipped folder.
     * @param zos Destination zip stream.
     * @return True if directory is zip correctly, false if not.
     */
    public static boolean zipDirectory(File baseDir, File zipDir, ZipOutputStream zos) {
        ProgressInterface p = StatusBar.getInstance().progress();
        p.setMessage(Ws3Bundle.getString("GENERAL_FILE_COMPRESS") + " ");
        p.setIndeterminate(true);
        boolean r;
        try {
            r = zipDirectoryRecursive(baseDir, zipDir, zos);
        }
        catch (Exception e) {
            Log.error("Zip directory.", e);
            r = false;
        }

        if(r) {
            StatusBar.getInstance().setInfoMessage(Ws3Bundle.getString("GENERAL_FILE_PACK_SUCCESS"));        
        }
        else {
            StatusBar.getInstance().setErrorMessage(Ws3Bundle.getString("GENERAL_FILE_PACK_FAILURE"));
        }
        return r;
    }

    /**
     * Zip directory recursively.
     * @param baseDir Folder the entry names are relative to.
     * @param zipDir Zipped folder.
     * @param zos Destination zip stream.
     * @return True if directory is zip correctly, false if not.
     */
    private static boolean zipDirectoryRecursive(File baseDir, File zipDir, ZipOutputStream zos) throws FileNotFoundException, IOException {
        // listFiles returns null for a non-directory or an I/O error; the caller's catch turns
        // that into false.
        File[] dirList = zipDir.listFiles();
        byte[] readBuffer = new byte[4000];
        int bytesIn = 0;
        File f;
        ProgressInterface p = StatusBar.getInstance().progress();
        for (int i = 0; i < dirList.length; i++) {
            f = dirList[i];
            if (f.isDirectory()) {
                // Directories get no entry of their own, so empty folders are not stored in the
                // archive.
                zipDirectoryRecursive(baseDir, f, zos);
                continue;
            }

            p.setMessage(f.getName());
            FileInputStream fis = new FileInputStream(f);
            // The base path is cut from the front, e.g. base "/home/u/data" and file
            // "/home/u/data/a/b.txt" give "/a/b.txt", separator included.
            ZipEntry anEntry = new ZipEntry(f.getPath().substring(baseDir.getPath().length()));
            try {
                zos.putNextEntry(anEntry);
                while ((bytesIn = fis.read(readBuffer)) != -1) {
                    zos.write(readBuffer, 0, bytesIn);
                }
            }
            finally {
                fis.close();
            }
        }
        p.close();
        return true;
    }

    /**
     * Unzip whole directory.
     * @param inFile ZIP file.
     * @param outFolder Folder for unpacking data.
     * @return True if directory is unzip correctly, false if not.
     */
    public static boolean unzipDirectory(File inFile, File outFolder) {
        ProgressInterface p = StatusBar.getInstance().progress();
        p.setMessage(Ws3Bundle.getString("GENERAL_FILE_UNPACK") + " ");
        p.setIndeterminate(true);

        // Used both as the read chunk and as the output stream buffer size.
        int BUFFER = 2048;
        BufferedOutputStream out = null;
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)));
            ZipEntry entry;

            while ((entry = in.getNextEntry()) != null) {
                p.setMessage(entry.getName());
                byte data[] = new byte[BUFFER];

                // reject entries that would be written outside the output folder
                File target = new File(outFolder, entry.getName());
                // The canonical target must lie strictly inside the output folder. With output
                // "/data/out", an entry "../x" resolves to "/data/x" and stops the whole extract.
                // The appended separator keeps a sibling such as "/data/out2" from matching.
                if (!target.getCanonicalPath().startsWith(outFolder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside of target folder: " + entry.getName());
                }

                // mkdirs creates every missing level of the entry's folder.
                String subFolderName = FileUtils.extractDirectoryFromPath(entry.getName());
                if (subFolderName.length() > 0) {
                    File subFolder = new File(outFolder.getPath() + "/" + subFolderName);
                    if (!subFolder.exists()) {
                        subFolder.mkdirs();
                    }
                }

                // Names ending in either separator are directory entries, so no file is written
                // for them.
                if (!entry.getName().endsWith("/") && !entry.getName().endsWith("\\")) {
                    // Existing files are overwritten.
                    out = new BufferedOutputStream(new FileOutputStream(outFolder.getPath() + "/" + entry.getName()), BUFFER);
                    int count;

                    // Reads end with -1 at the end of the current entry, not the whole archive.
                    while ((count = in.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }

                    out.flush();
                    out.close();
                }
            }

            in.close();
        }
        catch (Exception e) {
            // One bad entry aborts the rest; files already extracted stay on disk.
            Log.error(e);
            StatusBar.getInstance().setErrorMessage(Ws3Bundle.getString("GENERAL_FILE_UNPACK_FAILURE"));
            return false;
        }
        finally {
            closeQuietly(out);
            closeQuietly(in);
        }
        p.close();
        StatusBar.getInstance().setInfoMessage(Ws3Bundle.getString("GENERAL_FILE_UNPACK_SUCCESS"));
        return true;
    }

    /**
     * Copy directory recursively. If path contains folders they are created if necessary.
     * @param srcPath Path to source folder.
     * @param dstPath Path to destination folder.
     * @return True if directory is copied correctly, false if not.
     */
    public static boolean copyDirectory(File srcPath, File dstPath) {
        boolean r = false;
        ProgressInterface p = StatusBar.getInstance().progress();
        p.setMessage(Ws3Bundle.getString("GENERAL_FILE_COPY") + " ");
        try {
            r = copyDirectoryRecursive(srcPath, dstPath);
        }
        catch (IOException e) {
            Log.error("File copy.", e);
            r = false;
        }
        p.close();

        if(r) {
            StatusBar.getInstance().setInfoMessage(Ws3Bundle.getString("GENERAL_FILE_COPY_SUCCESS"));            
        }
        else {
            // Copy failure is reported as a warning, unlike zip and unzip failures, which are
            // errors.
            StatusBar.getInstance().setWarningMessage(Ws3Bundle.getString("GENERAL_FILE_COPY_FAILURE"));
        }

        return r;
    }

    /**
     * Copy directory recursively.
     * @param srcPath Path to source folder.
     * @param dstPath Path to destination folder.
     * @return True if directory is copied correctly, false if not.
     */
    private static boolean copyDirectoryRecursive(File srcPath, File dstPath) throws FileNotFoundException, IOException {
        if (srcPath.isDirectory()) {
            if (!dstPath.exists()) {
                // mkdirs also creates any missing parent folders of the destination.
                dstPath.mkdirs();
            }
            String files[] = srcPath.list();

            for (int i = 0; i < files.length; i++) {
                // Results from children are not combined; the top call returns true once the
                // source is a directory.
                copyDirectoryRecursive(new File(srcPath, files[i]), new File(dstPath, files[i]));
            }
        }
        else {
            if (!srcPath.exists()) {
                // A source that does not exist is the only path that returns false without an
                // exception.
                return false;
            }
            else {
                StatusBar.getInstance().setMessage(dstPath.getName());
                InputStream in = new FileInputStream(srcPath);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(dstPath);

                    byte[] buf = new byte[4000];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                }
                finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }
        return true;
    }

    /**
     * Move directory by copying it and then deleting the source.
     * @param srcPath Path to source folder.
     * @param dstPath Path to destination folder.
     * @return True if directory is moved correctly, false if not.
     */
    public static boolean moveDirectory(File srcPath, File dstPath) {
        boolean b = false;

        // copy
        b = copyDirectory(srcPath, dstPath);

        // delete source
        if (b) {
            // The source is deleted only after the copy reports success, so a failed copy leaves
            // it in place.
            b = deleteDirectory(srcPath);
        }

        return b;
    }

    /**
     * Delete directory recursively.
     * @param path Path to source folder. If folder not exists true is returned. !!
     * @return True if directory is deleted correctly or not exists, false if not.
     */
    public static boolean deleteDirectory(File path) {
        ProgressInterface p = StatusBar.getInstance().progress();
        p.setMessage(Ws3Bundle.getString("GENERAL_FILE_DELETE") + " ");
        p.setIndeterminate(true);
        boolean r;
        try {
            r = deleteDirectoryRecursive(path);
        }
        catch (Exception e) {
            Log.error("Delete directory.", e);
            r = false;
        }
        p.close();

        if(r) {
            StatusBar.getInstance().setInfoMessage(Ws3Bundle.getString("GENERAL_FILE_DELETE_SUCCESS"));
        }
        else {
            StatusBar.getInstance().setWarningMessage(Ws3Bundle.getString("GENERAL_FILE_DELETE_FAILURE"));
        }

        return r;
    }

    /**
     * Delete directory recursively.
     * @param path Path to source folder. If folder not exists true is returned. !!
     * @return True if directory is deleted correctly or not exists, false if not.
     */
    private static boolean deleteDirectoryRecursive(File path) {
        // A path that does not exist counts as deleted and returns true.
        if (path.exists()) {
            File[] files = path.listFiles();

            // delete files
            boolean r = true;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Subdirectory results do not change r; a failure there shows when the
                    // parent's own delete fails.
                    deleteDirectoryRecursive(files[i]);
                }
                else {
                    StatusBar.getInstance().setMessage(files[i].getName());
                    if (!files[i].delete()) {
                        r = false;
                    }
                }
            }

            // delete directory
            if (!path.delete()) {
                r = false;
            }

            return r;
        }
        else {
            // directory not exist
            return true;
        }
    }

    /**
     * The name resolves relative to the package of Tools unless it starts with "/". A missing icon
     * gives an empty ImageIcon, never null.
     */
    public static ImageIcon loadIcon(String name) {
        URL url = Tools.class.getResource(name);
        if (url == null) {
            Log.error("Icon can not found: " + name + ".");
            return new ImageIcon();
        }
        return new ImageIcon(url);
    }

    /**
     * Same as above, but resolved against the given class.
     */
    public static ImageIcon loadIcon(Class c, String name) {
        URL url = c.getResource(name);
        if (url == null) {
            Log.error("Icon can not found: " + name + ".");
            return new ImageIcon();
        }
        return new ImageIcon(url);
    }

    /**
     * Close a stream, ignoring null and errors on close.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (IOException e) {
                // Nothing more can be done with a stream that fails to close.
            }
        }
    }

    /**
     * Private constructor.
     */
    private IntegratedTools() {
    }
}
