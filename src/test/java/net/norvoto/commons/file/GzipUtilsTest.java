/*
 * Checks that GzipUtils restores packed bytes exactly and raises IOException for input without a
 * gzip header.
 */
package net.norvoto.commons.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class GzipUtilsTest {

    @Test
    void packedBytesUnpackToTheOriginal() throws IOException {
        byte[] text = "Pénztár napló, 2026-12-17".repeat(50).getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(text, GzipUtils.fromGzip(GzipUtils.toGZIP(text)));
    }

    @Test
    void bytesThatAreNotGzipAreRefused() {
        assertThrows(IOException.class, () -> GzipUtils.fromGzip("plain".getBytes(StandardCharsets.UTF_8)));
    }
}
