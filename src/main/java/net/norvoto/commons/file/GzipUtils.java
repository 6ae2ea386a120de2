/*
 * Gzips file to file and byte array to byte array, and inflates gzip bytes back; each method opens
 * and closes its own streams and nothing is shared between calls.
 */
package net.norvoto.commons.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static void gzipFileToFile(File flSource, File flTarget) throws IOException {
        // IOExceptions are passed on to callers, and a failed run can leave a
        // partial target.
        try {
            try (FileOutputStream fos = new FileOutputStream(flTarget)) {
                // Try-with-resources closes zos before fos, so the gzip trailer is written before
                // the file is closed.
                try (GZIPOutputStream zos = new GZIPOutputStream(fos)) {
                    try (FileInputStream in = new FileInputStream(flSource)) {
                        byte[] buffer = new byte[1024];

                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

    public static byte[] toGZIP(byte[] values) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream zipStream = new GZIPOutputStream(bos)) {
            zipStream.write(values);
        } catch (IOException ex) {
        }
        // bos is read only after the try has closed zipStream, so the result includes the trailer;
        // even an empty input yields a small valid archive.
        byte[] ret = bos.toByteArray();

        return ret;
    }

    public static byte[] fromGzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The constructor reads the gzip header at once, so input that is not gzip fails here with
        // an IOException.
        try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gis.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
        }
        byte[] outputBytes = output.toByteArray();

        return outputBytes;
    }
}
