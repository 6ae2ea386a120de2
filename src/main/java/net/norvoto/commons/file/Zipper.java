/*
 * Compresses one file or a whole directory tree into a ZIP archive, or extracts an archive either
 * to a single file or into a directory, and reports progress through the inherited Progress
 * position. The private constructor is reached only through the four factory methods. It fixes the
 * direction, base directory, source and target, and sets the progress maximum from the source.
 * process() then dispatches: zipping chooses by whether the source is a file, and unzipping by
 * whether a base directory was given. Each copy loop advances the progress position by the number
 * of bytes it writes.
 */
package net.norvoto.commons.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.norvoto.commons.progress.Progress;

public class Zipper extends Progress
{
    /**
     * Buffer length for the directory zip and unzip loops; the single-file paths use their own
     * 1024-byte buffers.
     */
    public static final int BUFFER_SIZE = 2048;

    /**
     * True when compressing and false when extracting; process() branches on it first.
     */
    private final boolean zipper;
    /**
     * For a directory zipper, this is the path prefix cut from each file path to form entry names.
     * For a directory unzipper it is the target directory. It is null for both single-file forms,
     * which is how process() picks unzipFile.
     */
    private final File baseDir;
    private final File source;
    private final File target;

    private Zipper(boolean zipper, File baseDir, File source, File target)
    {
        this.zipper = zipper;
        this.baseDir = baseDir;
        this.source = source;
        this.target = target;

        // The progress maximum is the source size in bytes: the file length, or the folder total
        // for a directory. For an unzipper it is the total uncompressed size of the archive entries.
        if (!zipper && source.isFile())
        {
            setMaxPosition(getUncompressedSize(source));
        }
        else if (source.isFile())
        {
            setMaxPosition(source.length());
        }
        else
        {
            setMaxPosition(FileUtils.getFolderSize(source));
        }
    }

    /**
     * Sums the declared uncompressed sizes of all entries so that extraction progress can reach
     * the maximum.
     */
    private static long getUncompressedSize(File archive)
    {
        long total = 0;
        try (ZipFile zf = new ZipFile(archive))
        {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements())
            {
                // getSize returns -1 when an entry does not record its size, so such entries add
                // nothing. For example, sizes 100, -1 and 50 give 150.
                long size = entries.nextElement().getSize();
                if (size > 0)
                {
                    total += size;
                }
            }
        }
        catch (IOException ex)
        {
            // If the archive cannot be opened as a ZIP, the compressed file length is used as the
            // maximum instead.
            return archive.length();
        }
        return total;
    }

    /**
     * The file becomes a single entry named by its bare file name.
     */
    public static Zipper createFileZipper(File sorceFile, File targetFile)
    {
        return new Zipper(true, null, sorceFile, targetFile);
    }

    public static Zipper createDirectoryZipper(File baseDir, File sourceDir, File targetFile)
    {
        return new Zipper(true, baseDir, sourceDir, targetFile);
    }

    public static Zipper createFileUnzipper(File sourceFile, File targetFile)
    {
        return new Zipper(false, null, sourceFile, targetFile);
    }

    /**
     * The target directory is passed as both baseDir and target: a non-null baseDir is what routes
     * process() to unzipDirectory.
     */
    public static Zipper createDirectoryUnzipper(File sourceFile, File targetDir)
    {
        return new Zipper(false, targetDir, sourceFile, targetDir);
    }

    @Override
    public void process() throws IOException
    {
        // For unzipping, the choice depends on the factory used: a file unzipper has no baseDir,
        // while a directory unzipper carries its target directory there.
        if (zipper)
        {
            if (source.isFile())
            {
                zipFile();
            }
            else
            {
                zipDirectory();
            }
        }
        else
        {
            if (baseDir == null)
            {
                unzipFile();
            }
            else
            {
                unzipDirectory();
            }
        }
    }

    private void zipFile() throws IOException
    {
        resetProgressPosition();

        byte[] buffer = new byte[1024];
        try (FileOutputStream fos = new FileOutputStream(target))
        {
            try (ZipOutputStream zos = new ZipOutputStream(fos))
            {
                try (FileInputStream in = new FileInputStream(source))
                {
                    // Only the file name is stored, so the archive holds no directory part for
                    // this entry.
                    ZipEntry ze = new ZipEntry(source.getName());
                    zos.putNextEntry(ze);

                    int len;
                    // Exits when read returns -1 at end of file; a non-empty buffer never yields 0
                    // from a FileInputStream.
                    while ((len = in.read(buffer)) > 0)
                    {
                        zos.write(buffer, 0, len);
                        increaseProgressPosition(len);
                    }
                }
            }
        }
    }

    private void zipDirectory() throws FileNotFoundException, IOException
    {
        resetProgressPosition();

        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target)))
        {
            // The archive stays open across the whole recursion and is closed once, after the last
            // file is written.
            zipDirectoryRecursive(baseDir, source, zos);
        }
    }

    private void zipDirectoryRecursive(File baseDir, File source, ZipOutputStream zos) throws FileNotFoundException, IOException
    {
        File[] dirList = source.listFiles();
        byte[] readBuffer = new byte[BUFFER_SIZE];
        int len = 0;
        for (int i = 0; i < dirList.length; i++)
        {
            File f = dirList[i];
            // Directories get no entries of their own and are only descended into, so empty
            // directories do not appear in the archive.
            if (f.isDirectory())
            {
                zipDirectoryRecursive(baseDir, f, zos);
            }
            else
            {
                try (FileInputStream fis = new FileInputStream(f))
                {
                    // Cuts baseDir plus one separator from the file path, so baseDir must be a
                    // prefix of every file path under source. For example, baseDir /data and file
                    // /data/docs/a.txt give docs/a.txt.
                    String entryName = f.getPath().substring(baseDir.getPath().length() + 1);
                    entryName = entryName.replace("\\", "/");
                    if (entryName.startsWith("/"))
                    {
                        entryName = entryName.substring(1);
                    }
                    ZipEntry anEntry = new ZipEntry(entryName);
                    zos.putNextEntry(anEntry);
                    while ((len = fis.read(readBuffer)) != -1)
                    {
                        zos.write(readBuffer, 0, len);
                        increaseProgressPosition(len);
                    }
                }
            }
        }
    }

    public void unzipFile() throws IOException
    {
        byte[] buffer = new byte[1024];
        try
        {
            try (FileInputStream in = new FileInputStream(source))
            {
                try (ZipInputStream zis = new ZipInputStream(in))
                {
                    ZipEntry nextEntry = zis.getNextEntry();
                    // Only the first entry is extracted, and its name is ignored in favour of
                    // target. An empty archive creates no target file.
                    if (nextEntry != null)
                    {
                        try (FileOutputStream fos = new FileOutputStream(target))
                        {
                            int len;
                            while ((len = zis.read(buffer)) > 0)
                            {
                                fos.write(buffer, 0, len);
                                increaseProgressPosition(len);
                            }
                        }
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // Read and write failures are printed and then rethrown to the caller.
            ex.printStackTrace();
            throw ex;
        }
    }

    public void unzipDirectory() throws FileNotFoundException, IOException
    {
        // Entries are read in sequence from one stream; each read below returns only the current
        // entry's data.
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(source))))
        {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null)
            {
                byte data[] = new byte[BUFFER_SIZE];
                String entryName = entry.getName();
                // Backslashes from archives written on Windows are normalised before the names are
                // used as paths.
                entryName = entryName.replace("\\", "/");

                // Reject entries that would be extracted outside the target directory
                File entryFile = new File(target.getPath() + "/" + entryName);
                // The separator is appended so that a sibling such as /out2 does not pass as lying
                // inside /out.
                if (!entryFile.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator))
                {
                    throw new IOException("Zip entry is outside of the target directory: " + entryName);
                }

                // Parent directories of the entry are created first, so that the FileOutputStream
                // below can open the file.
                String subFolderName = FileUtils.extractDirectoryFromPath(entryName);

                if (subFolderName.length() > 0)
                {
                    File subFolder = new File(target.getPath() + "/" + subFolderName);
                    if (!subFolder.exists())
                    {
                        subFolder.mkdirs();
                    }
                }

                // Names ending in a slash are directory entries; they need only the directory
                // creation above and get no file.
                if (!entryName.endsWith("/"))
                {
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target.getPath() + "/" + entryName), BUFFER_SIZE))
                    {
                        int len;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive.
                        while ((len = in.read(data, 0, BUFFER_SIZE)) != -1)
                        {
                            out.write(data, 0, len);
                            increaseProgressPosition(len);
                        }
                        out.flush();
                    }
                }
            }
        }
    }
}
