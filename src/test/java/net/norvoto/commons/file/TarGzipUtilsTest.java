/*
 * Checks TarGzipUtils on folders and single files. Archives are read back here and by the system
 * tar command, archives made by that command are unpacked here, and an entry whose path leads
 * outside the target folder is refused. The folder tree and the check of its contents come from
 * ZipUtilsTest.
 */
package net.norvoto.commons.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.norvoto.commons.file.targz.TarEntry;
import net.norvoto.commons.file.targz.TarGzOutputStream;

class TarGzipUtilsTest {

    @TempDir
    Path tmp;

    /**
     * 108 characters, 113 with the seg0/ prefix, so the name does not fit the 100-byte name field
     * of a tar header.
     */
    private static final String LONG = "a-file-name-longer-than-the-hundred-bytes-a-tar-header-holds-"
            + "so-it-goes-through-a-long-name-entry.properties";

    @Test
    void folderPacksAndUnpacksWithLongNames() throws IOException, InterruptedException {
        Path db = ZipUtilsTest.tree(tmp.resolve("database")).toPath();
        Files.writeString(db.resolve("seg0/" + LONG), "long");
        File archive = tmp.resolve("backup.tar.gz").toFile();
        TarGzipUtils.zipDirectory(db.toFile(), archive);

        Path out = tmp.resolve("restored");
        TarGzipUtils.unzipDirectory(archive, out.toFile());
        ZipUtilsTest.assertSameTree(db, out);
        assertEquals("long", Files.readString(out.resolve("seg0/" + LONG)));

        // The system's tar reads the archive too, with the long name whole.
        Process tar = new ProcessBuilder("tar", "-tzf", archive.getPath()).redirectErrorStream(true).start();
        // Reads all output before waitFor, so a full pipe cannot block the tar process while the
        // test waits.
        String listing = new String(tar.getInputStream().readAllBytes());
        assertEquals(0, tar.waitFor(), listing);
        // The listing must show the full long path, not a name cut at 100 bytes.
        assertEquals(true, listing.contains("seg0/" + LONG), listing);
    }

    @Test
    void archiveOfTheSystemTarUnpacks() throws IOException, InterruptedException {
        Path src = ZipUtilsTest.tree(tmp.resolve("src")).toPath();
        File archive = tmp.resolve("sys.tar.gz").toFile();
        // With -C, the entries are named seg0/... and tmp/... without the source folder, so
        // unpacking into out must give the same relative tree.
        Process tar = new ProcessBuilder("tar", "-czf", archive.getPath(), "-C", src.toString(), "seg0", "tmp").start();
        assertEquals(0, tar.waitFor());
        Path out = tmp.resolve("out");
        TarGzipUtils.unzipDirectory(archive, out.toFile());
        ZipUtilsTest.assertSameTree(src, out);
    }

    @Test
    void oneFilePacksAndUnpacks() throws IOException {
        Path source = tmp.resolve("report.txt");
        Files.writeString(source, "Pénztárjelentés\n".repeat(100));
        File archive = tmp.resolve("report.tar.gz").toFile();
        // A single file packed on its own; unzipFileToFile writes its content to the target path.
        TarGzipUtils.zipFileToFile(source.toFile(), archive);
        Path target = tmp.resolve("report-back.txt");
        TarGzipUtils.unzipFileToFile(archive, target.toFile());
        assertEquals(Files.readString(source), Files.readString(target));
    }

    @Test
    void entryLeavingTheTargetFolderIsRefused() throws IOException {
        File archive = tmp.resolve("evil.tar.gz").toFile();
        // Written by hand so that the archive holds an entry named with a parent-folder step.
        try (TarGzOutputStream out = new TarGzOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new TarEntry("../evil.txt"));
            out.write(1);
        }
        assertThrows(IOException.class, () -> TarGzipUtils.unzipDirectory(archive, tmp.resolve("out").toFile()));
        // Nothing is written beside the target folder before the error.
        assertFalse(Files.exists(tmp.resolve("evil.txt")));
    }
}
