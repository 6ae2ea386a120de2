package net.norvoto.commons.file.targz;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a gzip-compressed tar archive (POSIX ustar headers; names longer than 100 bytes go
 * through a GNU long-name entry). Start each entry with putNextEntry and write its data; a tar
 * header needs the data size, so the data of the current entry is held in memory until the next
 * entry starts or the stream is closed.
 */
public class TarGzOutputStream extends OutputStream {

    static final int BLOCK = 512;
    private static final String LONG_NAME = "././@LongLink";

    private final GZIPOutputStream out;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private TarEntry entry;
    private boolean closed;

    public TarGzOutputStream(OutputStream out) throws IOException {
        this.out = new GZIPOutputStream(out);
    }

    public void putNextEntry(TarEntry entry) throws IOException {
        closeEntry();
        this.entry = entry;
    }

    @Override
    public void write(int b) throws IOException {
        checkEntry();
        data.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkEntry();
        data.write(b, off, len);
    }

    /**
     * Writes the last entry and the two empty end blocks, then closes the underlying stream.
     */
    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        closeEntry();
        out.write(new byte[2 * BLOCK]);
        out.close();
    }

    private void checkEntry() throws IOException {
        if (entry == null) {
            throw new IOException("No current tar entry.");
        }
    }

    private void closeEntry() throws IOException {
        if (entry == null) {
            return;
        }
        byte[] name = entry.getName().getBytes(StandardCharsets.UTF_8);
        if (name.length > 100) {
            byte[] longName = new byte[name.length + 1];
            System.arraycopy(name, 0, longName, 0, name.length);
            writeRecord(LONG_NAME.getBytes(StandardCharsets.US_ASCII), 'L', longName);
            name = Arrays.copyOf(name, 100);
        }
        boolean directory = entry.getName().endsWith("/");
        writeRecord(name, directory ? '5' : '0', data.toByteArray());
        data.reset();
        entry = null;
    }

    /**
     * One header block followed by the data, padded to whole blocks.
     */
    private void writeRecord(byte[] name, char type, byte[] content) throws IOException {
        byte[] header = new byte[BLOCK];
        System.arraycopy(name, 0, header, 0, name.length);
        octal(header, 100, 8, type == '5' ? 0755 : 0644);
        octal(header, 108, 8, 0);
        octal(header, 116, 8, 0);
        octal(header, 124, 12, content.length);
        octal(header, 136, 12, System.currentTimeMillis() / 1000);
        header[156] = (byte) type;
        System.arraycopy("ustar\00000".getBytes(StandardCharsets.US_ASCII), 0, header, 257, 8);
        // The checksum is the byte sum of the header with its own field taken as eight spaces.
        Arrays.fill(header, 148, 156, (byte) ' ');
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        octal(header, 148, 7, sum);
        out.write(header);
        out.write(content);
        int padding = (BLOCK - content.length % BLOCK) % BLOCK;
        out.write(new byte[padding]);
    }

    /**
     * Zero-padded octal digits ending in a NUL, filling the field.
     */
    private static void octal(byte[] header, int offset, int length, long value) {
        String s = Long.toOctalString(value);
        s = "0".repeat(length - 1 - s.length()) + s;
        System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, header, offset, length - 1);
        header[offset + length - 1] = 0;
    }
}
