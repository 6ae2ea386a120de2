/*
 * Tests ZipUtils and Zipper on byte arrays, whole folders, a subfolder of an archive and single
 * files. The tests also cover truncated input, entries that would land outside the target folder,
 * and Zipper's progress counters. tree and assertSameTree build and compare a fixed three-file
 * tree, and TarGzipUtilsTest uses them as well.
 */
package net.norvoto.commons.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

    @TempDir
    Path tmp;

    /** A folder tree whose files all lie two levels deep, so no folder comes before its files. */
    static File tree(Path root) throws IOException {
        // Files.writeString does not create parent folders, so each folder is made first.
        Files.createDirectories(root.resolve("seg0/log"));
        // "napló " is 7 bytes in UTF-8, so this file holds 3500 bytes of repeated text, which
        // compresses well.
        Files.writeString(root.resolve("seg0/log/log1.dat"), "napló ".repeat(500));
        Files.writeString(root.resolve("seg0/log/log2.dat"), "second");
        Files.createDirectories(root.resolve("tmp/x"));
        Files.writeString(root.resolve("tmp/x/service.properties"), "a=1");
        return root.toFile();
    }

    static void assertSameTree(Path expected, Path actual) throws IOException {
        // Only these three files are compared, so extra files in the actual tree would not fail
        // the check.
        for (String name : new String[] {"seg0/log/log1.dat", "seg0/log/log2.dat", "tmp/x/service.properties"}) {
            assertEquals(Files.readString(expected.resolve(name)), Files.readString(actual.resolve(name)), name);
        }
    }

    @Test
    void bytesPackAndUnpackAndUnpackedBytesAreRefused() throws IOException {
        byte[] content = "Számla 2026/0001 ".repeat(300).getBytes(StandardCharsets.UTF_8);
        byte[] zipped = ZipUtils.zipByteArray(content);
        assertArrayEquals(content, ZipUtils.unzipByteArray(zipped));
        // The plain bytes are not a zip stream, so unpacking them has to raise IOException.
        assertThrows(IOException.class, () -> ZipUtils.unzipByteArray(content));
    }

    @Test
    void truncatedZippedBytesAreRefusedWithoutHanging() throws IOException {
        byte[] zipped = ZipUtils.zipByteArray("Számla 2026/0001 ".repeat(300).getBytes(StandardCharsets.UTF_8));
        // Keeps the first half of the archive, so the stream ends in the middle of the data.
        byte[] cut = Arrays.copyOf(zipped, zipped.length / 2);
        // Runs on a separate thread and aborts after 10 seconds, so a reader that loops on the cut
        // stream fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class, () -> ZipUtils.unzipByteArray(cut)));
    }

    @Test
    void folderPacksAndUnpacksWithItsEntryReadable() throws IOException {
        File db = tree(tmp.resolve("database"));
        File zip = tmp.resolve("backup.zip").toFile();
        ZipUtils.zipDirectory(db, zip);
        // Entry names are relative to the zipped folder and use forward slashes.
        assertEquals("a=1", new String(ZipUtils.unzipEntryBytes(zip, "tmp/x/service.properties"), StandardCharsets.UTF_8));
        // A name that is not in the archive gives null, not an exception.
        assertNull(ZipUtils.unzipEntryBytes(zip, "missing.txt"));

        Path out = tmp.resolve("restored");
        ZipUtils.unzipDirectory(zip, out.toFile());
        assertSameTree(db.toPath(), out);
    }

    @Test
    void subdirectoryIsUnpackedWithoutItsPrefix() throws IOException {
        Path group = tmp.resolve("group");
        tree(group.resolve("database"));
        File zip = tmp.resolve("group.zip").toFile();
        // The archive is made from the parent folder, so every entry starts with database/.
        ZipUtils.zipDirectory(group.toFile(), zip);
        Path out = tmp.resolve("db");
        // Only entries under database/ are unpacked, with that prefix removed, so the files land
        // directly in out.
        ZipUtils.unzipSubdirectory(zip, out.toFile(), "database");
        assertSameTree(group.resolve("database"), out);
    }

    @Test
    void entryLeavingTheTargetFolderIsRefused() throws IOException {
        File zip = tmp.resolve("evil.zip").toFile();
        // Written by hand so that the archive holds an entry named with a parent-folder step.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("../evil.txt"));
            zos.write(1);
        }
        Path out = tmp.resolve("out");
        assertThrows(IOException.class, () -> ZipUtils.unzipDirectory(zip, out.toFile()));
        // Zipper is checked on its own, since it unpacks along a separate path from
        // ZipUtils.unzipDirectory.
        Zipper unzipper = Zipper.createDirectoryUnzipper(zip, out.toFile());
        assertThrows(IOException.class, unzipper::process);
        assertFalse(Files.exists(tmp.resolve("evil.txt")));
    }

    @Test
    void zipperPacksAFolderWithProgressAndUnpacksIt() throws IOException {
        File db = tree(tmp.resolve("database"));
        File zip = tmp.resolve("z.zip").toFile();
        Zipper zipper = Zipper.createDirectoryZipper(db, db, zip);
        zipper.process();
        // After packing, the position equals the total size of the folder's files, and it has
        // reached the maximum position.
        assertEquals(FileUtils.getFolderSize(db), zipper.getPosition());
        assertEquals(zipper.getMaxPosition(), zipper.getPosition());

        Path out = tmp.resolve("unzipped");
        // The target folder is created before the unzipper is made.
        Files.createDirectories(out);
        Zipper.createDirectoryUnzipper(zip, out.toFile()).process();
        assertSameTree(db.toPath(), out);
    }

    @Test
    void zipperPacksAndUnpacksOneFile() throws IOException {
        Path source = tmp.resolve("Settings_en-GB.properties");
        Files.writeString(source, "app.name=Cash\n".repeat(40));
        File zip = tmp.resolve("s.zip").toFile();
        Zipper.createFileZipper(source.toFile(), zip).process();
        Path target = tmp.resolve("back.properties");
        // The target already exists here; the second case below checks a target that does not.
        Files.createFile(target);
        Zipper.createFileUnzipper(zip, target.toFile()).process();
        assertEquals(Files.readString(source), Files.readString(target));
        Path fresh = tmp.resolve("new.properties"); // a target that does not exist yet
        Zipper.createFileUnzipper(zip, fresh.toFile()).process();
        assertEquals(Files.readString(source), Files.readString(fresh));
    }
}
