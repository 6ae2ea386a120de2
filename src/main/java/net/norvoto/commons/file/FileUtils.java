package net.norvoto.commons.file;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.norvoto.commons.OperatingSystem;
import net.norvoto.commons.Tools;

import org.mozilla.universalchardet.UniversalDetector;

public class FileUtils {

    /**
     * This appends "millis # thread # text" with CRLF to DebuggerLog.txt in the working directory.
     * I/O errors are logged, never thrown.
     */
    public static void debuggerLog(String text) {
        try {
            FileUtils.appendStringToFile(System.currentTimeMillis() + " # " + Thread.currentThread().getName() + " # " + text + "\r\n", new File("DebuggerLog.txt"), "UTF-8");
        } catch (FileNotFoundException ex) {
            Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each backslash-separated segment that holds a space is wrapped in quotes, so C:\Program
     * Files\app.exe becomes C:\"Program Files"\app.exe. A name without a backslash is returned
     * unchanged, even when it has spaces.
     */
    public static String parseFileNameForDosStart(String name) {
        String out = "";

        if (name.contains("\\")) {
            // The regex "\\\\" matches one literal backslash.
            String[] s = name.split("\\\\");
            for (int i = 0; i < s.length; i++) {
                if (s[i].contains(" "))
                    s[i] = "\"" + s[i] + "\"";
                out += (out.isEmpty() ? "" : "\\") + s[i];
            }
        } else {
            out = name;
        }

        return out;
    }

    /**
     * @returns pure path with no file:\ or file:/ in front
     */
    public static String getCleanPath() {
        ClassLoader classLoader = Tools.class.getClassLoader();
        // A resource of "" resolves to the classpath root of Tools' loader, and getPath leaves out
        // the "file:" scheme.
        File classpathRoot = new File(classLoader.getResource("").getPath());
        return classpathRoot.getPath();
    }

    /**
     * @param size, bytes
     * @return string from bytes value in B, KB, MB, GB
     */
    public static String sizeToString(long size) {
        // Integer division truncates, so 1536 gives "1 KB" and 1048575 gives "1023 KB". Negative
        // sizes fall into the bytes branch.
        if (size < 1024)
            return size + " B";
        else if (size < (1024 * 1024))
            return (size / 1024) + " KB";
        else if (size < (1024 * 1024 * 1024))
            return (size / (1024 * 1024)) + " MB";
        else
            return (size / (1024 * 1024 * 1024)) + " GB";
    }

    /**
     * @param folder, File path
     * @return long size of folder, recursive calculation
     */
    public static long getFolderSize(File folder) {
        long foldersize = 0;

        if (!folder.exists())
            return foldersize;

        // folder must be a directory. For a plain file listFiles returns null and the loop throws
        // NullPointerException.
        for (File f : folder.listFiles()) {
            if (f.isDirectory()) {
                foldersize += getFolderSize(f);
            } else {
                foldersize += f.length();
            }
        }

        return foldersize;
    }

    /**
     * @param dir        where exist runnable
     * @param jar        file name
     * @param parameters for run JAR
     * @return true if run success and false if not
     */
    public static boolean runJARFile(String dir, String jar, String parameters) {
        // Runtime.exec splits the command string on whitespace, so a jar name or parameters with
        // spaces become separate arguments. True means the process started, not that it succeeded.
        // Only WINDOWS and LINUX launch anything.
        Runtime rt = Runtime.getRuntime();

        try {
            String p = (parameters != null && parameters.length() > 0) ? " " + parameters : "";
            switch (OperatingSystem.getType()) {
                case WINDOWS:
                    rt.exec("java -jar " + jar + p, null, new File(dir));

                    return true;
                case LINUX:
                    rt.exec("java -jar " + jar + p, null, new File(dir));
                    break;

                default:
                    return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param srcPath recursive copying directory
     * @param dstPath recursive copying directory
     * @return true if copy success and false if not
     * @throws java.io.IOException
     */
    private static boolean copyDirectoryRecursive(File srcPath, File dstPath) throws FileNotFoundException, IOException {
        if (srcPath.isDirectory()) {
            if (!dstPath.exists())
                dstPath.mkdirs();

            String files[] = srcPath.list();
            for (int i = 0; i < files.length; i++) {
                copyDirectoryRecursive(new File(srcPath, files[i]), new File(dstPath, files[i]));
            }
        } else {
            // A source that does not exist yields false rather than an exception.
            if (!srcPath.exists())
                return false;
            else {
                InputStream in = new FileInputStream(srcPath);
                // An existing destination file is truncated.
                OutputStream out = new FileOutputStream(dstPath);

                byte[] buf = new byte[8192];

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                in.close();
                out.close();
            }
        }

        return true;
    }

    /**
     * @param path of directory
     * @return true if delete success and false if not
     */
    private static boolean deleteDirectoryRecursive(File path) {
        // A path that does not exist counts as deleted.
        if (path.exists()) {
            File[] files = path.listFiles();
            boolean r = true;

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectoryRecursive(files[i]);
                } else {
                    if (!files[i].delete())
                        r = false;
                }
            }

            // The directory itself goes last because File.delete removes only empty directories.
            if (!path.delete())
                r = false;

            return r;
        }

        return true;
    }

    /**
     * @param path of directory
     * @return true if delete success and false if not
     */
    public static boolean deleteDirectory(String path) {
        return deleteDirectory(new File(path));
    }

    /**
     * @param path of directory
     * @return true if delete success and false if not
     */
    public static boolean deleteDirectory(File path) {
        // Runtime exceptions from the recursion, such as listFiles returning null, are reported as
        // false.
        boolean r = false;

        try {
            r = deleteDirectoryRecursive(path);
        } catch (Exception e) {
            r = false;
        }

        return r;
    }


    /**
     * @param dir  where exist runnable
     * @param file for run without parameters
     * @return true if run success and false if not
     */
    public static boolean runFile(String dir, String file) {
        return runFile(dir, file, null);
    }

    /**
     * @param dir        where exist runnable
     * @param file       for run
     * @param parameters without new line if no params
     * @return true if run success and false if not
     */
    public static boolean runFile(String dir, String file, String parameters) {
        Runtime rt = Runtime.getRuntime();

        try {
            switch (OperatingSystem.getType()) {
                case WINDOWS:
                    new ProcessBuilder(dir + "/" + file + ((parameters != null && parameters.length() > 0) ? " " + parameters : "")).start();
                    return true;

                case LINUX:
                    // file is run as ./file with dir as the working directory.
                    rt.exec("./" + file + ((parameters != null && parameters.length() > 0) ? " " + parameters : ""), null, new File(dir));
                    break;

                default:
                    return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This uses the platform default charset. Lines are joined with "\n", so CRLF becomes LF and a
     * final newline is dropped. The stream is not closed here.
     */
    static String convertStreamToString(InputStream is) {
        return new BufferedReader(new InputStreamReader(is)).lines().collect(Collectors.joining("\n"));
    }

    /**
     * @param dir        where exist runnable
     * @param jar        file name
     * @param parameters for run JAR
     * @return true if run success and false if not
     */
    public static boolean runJARFileWithLocalJRE(String dir, String jar, String parameters) {
        Runtime rt = Runtime.getRuntime();

        try {
            // This is usually "32" or "64". On Windows a 64-bit JVM with dir "C:\app" looks for
            // "C:\app\jre\win-64\bin\javaw.exe".
            String architecture = System.getProperty("sun.arch.data.model");
            String p = (parameters != null && parameters.length() > 0) ? " " + parameters : "";

            String java;
            switch (OperatingSystem.getType()) {
                case WINDOWS:
                    java = dir + "\\jre\\win-" + architecture + "\\bin\\javaw.exe";
                    if (new File(java).exists()) {
                        rt.exec(java + " -jar " + jar + p, null, new File(dir));
                    } else {
                        // When there is no bundled launcher, the jar runs with the java found on
                        // the system path.
                        return FileUtils.runJARFile(dir, jar, parameters);
                    }

                    return true;

                case LINUX:
                    java = dir + "/jre/linux-" + architecture + "/bin/javaw.exe";
                    if (new File(java).exists()) {
                        rt.exec(java + " -jar " + jar + p, null, new File(dir));
                    } else {
                        return FileUtils.runJARFile(dir, jar, parameters);
                    }

                    break;

                default:
                    return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param fAddress
     * @param localFileName
     * @param destinationDir
     * @return true if download success and false if not
     */
    public static boolean fileDownload(String fAddress, String localFileName, String destinationDir) {
        try {
            // The local file is created or truncated before the URL is opened, so a failed
            // connection leaves an empty file behind. A failure while flushing on close is caught
            // below and turns the result into false.
            try (OutputStream outStream = new BufferedOutputStream(new FileOutputStream(destinationDir + "/" + localFileName))) {
                URL url = new URL(fAddress);
                try (InputStream is = url.openStream()) {
                    byte[] buf = new byte[2048];
                    int bytesRead;
                    while ((bytesRead = is.read(buf)) != -1) {
                        outStream.write(buf, 0, bytesRead);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param fAddress
     * @param destinationDir
     * @return null if download fail and file name if okay
     */
    public static String fileDownload(String fAddress, String destinationDir) {
        int slashIndex = fAddress.lastIndexOf('/');
        int periodIndex = fAddress.lastIndexOf('.');
        String fileName = fAddress.substring(slashIndex + 1);
        if (periodIndex >= 1 && slashIndex >= 0 && slashIndex < fAddress.length() - 1) {
            if (fileDownload(fAddress, fileName, destinationDir)) {
                return (destinationDir + "/" + fileName);
            }
        }

        return null;
    }

    /**
     * @param f1
     * @param f2
     * @return true if copy success and false if not
     */
    public static boolean copyFile(File f1, File f2) {
        // An empty source creates an empty destination and returns true.
        try (InputStream in = new FileInputStream(f1); OutputStream out = new BufferedOutputStream(new FileOutputStream(f2))) {
            byte[] buf = new byte[8192];

            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @param srFile
     * @param dtFile
     * @return true if copy success and false if not
     */
    public static boolean copyFile(String srFile, String dtFile) {
        try {
            File f1 = new File(srFile);
            File f2 = new File(dtFile);

            InputStream in;
            if (f1.exists()) {
                in = new FileInputStream(f1);
            } else {
                if ((srFile.contains("http://") || srFile.contains("https://"))) {
                    in = new URL(srFile).openStream();
                } else {
                    in = Tools.class.getResourceAsStream(srFile);
                }
            }

            //For Overwrite the file.
            try (in; OutputStream out = new BufferedOutputStream(new FileOutputStream(f2))) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * @param path
     * @return string from file name string found at the end of specified path string
     */
    public static String extractFileNameFromPath(String path) {
        int wherePer1 = path.lastIndexOf('/');
        int wherePer2 = path.lastIndexOf('\\');
        int wherePer = Math.max(wherePer1, wherePer2);

        // A separator at index 0 is not taken: "/a.txt" gives "", "dir\\a.txt" gives "a.txt", and
        // a name with no separator gives "".
        if (0 < wherePer && path.length() > 0) {
            return path.substring(wherePer + 1, path.length());
        }

        return "";
    }


    /**
     * @param srcPath
     * @param dstPath
     * @return true if move success and false if not
     */
    public static boolean moveDirectory(File srcPath, File dstPath) {
        // The source is deleted only after the whole copy reports success. If deletion then fails,
        // the result is false and the copy is kept.
        boolean b = false;
        b = copyDirectory(srcPath, dstPath);
        if (b) {
            b = deleteDirectory(srcPath);
        }

        return b;
    }

    /**
     * @param srcPath
     * @param dstPath
     * @return true if copy success and false if not
     */
    public static boolean copyDirectory(String srcPath, String dstPath) {
        return copyDirectory(new File(srcPath), new File(dstPath));
    }

    /**
     * @param srcPath
     * @param dstPath
     * @return true if copy success and false if not
     */
    public static boolean copyDirectory(File srcPath, File dstPath) {
        boolean r = false;

        try {
            r = copyDirectoryRecursive(srcPath, dstPath);
        } catch (IOException e) {
            r = false;
        }

        return r;
    }

    /**
     * @param dir        where exist runnable
     * @param jar        for run
     * @param parameters for run without new line if no params
     * @return true if run success and false if not
     */
    public static boolean runJARFileWithLocalTempJRE(String dir, String jar, String parameters) {
        Runtime rt = Runtime.getRuntime();

        try {
            String architecture = System.getProperty("sun.arch.data.model");
            String p = (parameters != null && parameters.length() > 0) ? " " + parameters : "";

            // dir/jre is copied into dir/temp/jre on every call, and the result of the copy is not
            // checked.
            copyDirectory(dir + "/jre", dir + "/temp" + "/jre");

            String java;
            switch (OperatingSystem.getType()) {
                case WINDOWS:
                    java = dir + "\\temp\\jre\\win-" + architecture + "\\bin\\javaw.exe";

                    if (new File(java).exists()) {
                        rt.exec(java + " -jar " + jar + p, null, new File(dir));
                    } else {
                        return FileUtils.runJARFile(dir, jar, parameters);
                    }

                    return true;

                case LINUX:
                    java = dir + "/temp/jre/linux-" + architecture + "/bin/javaw.exe";

                    if (new File(java).exists()) {
                        rt.exec(java + " -jar " + jar + p, null, new File(dir));
                    } else {
                        return FileUtils.runJARFile(dir, jar, parameters);
                    }

                    break;

                default:
                    return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "a.txt" gives "a" and "a" stays "a". A dot at index 0 or at the end yields "", so ".bashrc"
     * and "a." both give "".
     */
    public static String extractFileNameWithoutExtension(String fileName) {
        int whereDot = fileName.lastIndexOf('.');

        if (whereDot == -1) {
            return fileName;
        }

        if (0 < whereDot && whereDot <= fileName.length() - 2) {
            return fileName.substring(0, whereDot);
        }

        return "";
    }

    /**
     * Only the text after the last dot counts, so "a.tar.gz" gives "gz". ".bashrc", "a." and "a"
     * all give "".
     */
    public static String extractFileExtension(String fileName) {
        int whereDot = fileName.lastIndexOf('.');

        if (0 < whereDot && whereDot <= fileName.length() - 2) {
            return fileName.substring(whereDot + 1, fileName.length());
        }

        return "";
    }


    /**
     * @param name
     * @return safe name for WINDOWS file system
     */
    public static String createSafeFileName(String name) {
        if (name == null)
            return null;

        // Backslash, slash, colon, asterisk, question mark, double quote, apostrophe, angle
        // brackets and pipe each become "_", so "a:b?.txt" gives "a_b_.txt".
        return name.replaceAll("[\\\\\\/:\\*\\?\"\"'<>|]", "_");
    }

    /**
     * @param nameWithoutExtension
     * @return next file name
     */
    public static String nextFileName(String nameWithoutExtension) {
        // Tokens are split on single spaces, and i keeps a value only when the last token is an
        // int. "Report 3" gives "Report 4", "Report" and "Report 3x" get " 1" appended, and "5"
        // gives "5 1" because a name made only of the number is not incremented.
        Scanner s = new Scanner(nameWithoutExtension);
        s.useDelimiter(" ");

        Integer i = null;
        while (s.hasNext()) {
            if (s.hasNextInt()) {
                i = s.nextInt();
            } else {
                i = null;
                s.next();
            }
        }

        // The cut is at the last occurrence of the number's text, so "Report 07" gives "Report
        // 08". "a 2147483647" wraps to "a -2147483648", and a token beyond int range is not an
        // int, so " 1" is appended.
        return (i != null && !String.valueOf(i).equals(nameWithoutExtension)) ?
                nameWithoutExtension.substring(0, nameWithoutExtension.lastIndexOf(String.valueOf(i))) + (++i) :
                nameWithoutExtension + " 1";
    }

    /**
     * @param dirStr
     * @param nameStr
     * @param extensionStr
     * @return file name without the dir, as the callers put it into the dir
     */
    public static String nextFileName(String dirStr, String nameStr, String extensionStr) {
        // The name plus extension when the directory is missing or the name is free, else with
        // the first free counter. For example, with "out/report.csv" and "out/report 1.csv"
        // present, "out", "report", "csv" gives "report 2.csv".
        try {
            String name = (nameStr == null) ? "" : FileUtils.createSafeFileName(nameStr);
            String ext = (extensionStr == null) ? "" : "." + extensionStr;

            File dir = new File(dirStr);
            if (!dir.exists()) {
                return name + ext;
            }

            File f = new File(dirStr + "/" + name + ext);
            if (!f.exists()) {
                return name + ext;
            }

            // Numbering starts at 1 and takes the first free number, so gaps left by deleted files
            // are reused.
            int i = 0;
            do {
                f = new File(dirStr + "/" + name + " " + (++i) + ext);
            } while (f.exists());

            return (name + " " + (i) + ext);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param filePath of file
     * @return
     * @throws IOException
     */
    public static String readFileAsString(String filePath) throws IOException {
        return readFileAsString(new File(filePath));
    }

    /**
     * @param file of file
     * @return all file data as one big string
     * @throws IOException
     */
    public static String readFileAsString(File file) throws IOException {
        StringBuilder fileData = new StringBuilder(1000);
        // FileReader decodes with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            char[] buf = new char[8192];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
                buf = new char[8192];
            }
            return fileData.toString();
        }
    }

    /**
     * @param string
     * @param file
     * @param encoding
     * @throws UnsupportedEncodingException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void saveStringToFile(String string, File file, String encoding) throws UnsupportedEncodingException, FileNotFoundException, IOException {
        // The file is truncated before the encoding name is checked, so an unknown encoding still
        // leaves it empty.
        try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding))) {
            out.write(string);
        }
    }

    /**
     * @param string
     * @param file
     * @param encoding
     * @throws UnsupportedEncodingException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void appendStringToFile(String string, File file, String encoding) throws UnsupportedEncodingException, FileNotFoundException, IOException {
        // The file is opened in append mode and created when missing.
        try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), encoding))) {
            out.write(string);
        }
    }

    /**
     * @param path of file with data
     * @return encoding type from data content, string example - windows-1252
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String getFileEncoding(String path) throws FileNotFoundException, IOException {
        // Reading stops once the detector is done. An empty or undecidable file can leave the
        // result null.
        UniversalDetector detector = new UniversalDetector(null);
        try (FileInputStream input = new FileInputStream(path)) {
            byte[] buf = new byte[4096];

            int nread;
            while ((nread = input.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }

            detector.dataEnd();
        }

        return detector.getDetectedCharset();
    }

    /**
     * @param path of file with data
     * @param separators to detect without delimited
     * @param defaultSeparator if nothing found
     * @return symbol as CSV separator char
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static char getFileFieldSeparator(String path, List<Character> separators, char defaultSeparator) throws FileNotFoundException, IOException {
        try (FileInputStream input = new FileInputStream(path)) {
            return CsvUtils.detectSeparator(input, 100, separators, defaultSeparator);
        }
    }

    /**
     * @param path of file with data
     * @param separator symbol
     * @return is exist csv header string
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static boolean hasCsvHeader(String path, char separator) throws FileNotFoundException, IOException {
        try (FileInputStream input = new FileInputStream(path)) {
            try (InputStreamReader reader = new InputStreamReader(input)) {
                return CsvUtils.hasHeader(reader, separator);
            }
        }
    }

    /**
     * @param path
     * @return directory part of specified path string, before the last separator
     */
    public static String extractDirectoryFromPath(String path) {
        int wherePer1 = path.lastIndexOf('/');
        int wherePer2 = path.lastIndexOf('\\');
        int wherePer = Math.max(wherePer1, wherePer2);

        // Unlike extractFileNameFromPath, a separator at index 0 counts: "/a.txt" gives "",
        // "dir/a.txt" gives "dir", and "a.txt" gives "".
        if (0 <= wherePer && path.length() > 0) {
            return path.substring(0, wherePer);
        }

        return "";
    }

    /**
     * @param f for create with all permission
     * @return true if create directory success and false if not
     */
    public static boolean createDirectoryWithFullPermission(File f) {
        // This is rwxrwxrwx. It is set explicitly after mkdirs because the umask applies to new
        // directories.
        Set<PosixFilePermission> perms = new HashSet<>();

        perms.add(PosixFilePermission.OWNER_READ);
        perms.add(PosixFilePermission.OWNER_WRITE);
        perms.add(PosixFilePermission.OWNER_EXECUTE);

        perms.add(PosixFilePermission.GROUP_READ);
        perms.add(PosixFilePermission.GROUP_WRITE);
        perms.add(PosixFilePermission.GROUP_EXECUTE);

        perms.add(PosixFilePermission.OTHERS_READ);
        perms.add(PosixFilePermission.OTHERS_WRITE);
        perms.add(PosixFilePermission.OTHERS_EXECUTE);

        return createDirectory(f, perms);
    }

    /**
     * @param f for create
     * @param perms to set
     * @return true if create directory success and false if not
     */
    public static boolean createDirectory(File f, Set<PosixFilePermission> perms) {
        if (!f.exists()) {
            if (!f.mkdirs())
                return false;
        }

        // On file systems without a POSIX view, such as the Windows default, no permissions are
        // set and the result is still true.
        if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
            try {
                Set<PosixFilePermission> s = Files.getPosixFilePermissions(f.toPath());
                // Permissions are rewritten only when a requested bit is missing, and then the
                // whole set is replaced. Extra bits already on the directory are kept when nothing
                // is missing. Only f itself gets them, not the parents made by mkdirs.
                if (!s.containsAll(perms)) {
                    Files.setPosixFilePermissions(f.toPath(), perms);
                }

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }
}
