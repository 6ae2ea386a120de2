package net.norvoto.commons.file.targz;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip-compressed tar archive entry by entry: getNextEntry moves to the next entry and
 * read returns its data, then -1 at its end. Understands ustar name prefixes, GNU long names and
 * pax path records; other special entries (pax global headers) are skipped.
 */
public class TarGzInputStream extends InputStream {

    private static final int BLOCK = TarGzOutputStream.BLOCK;

    private final DataInputStream in;
    private long remaining;
    private long padding;

    public TarGzInputStream(InputStream in) throws IOException {
        this.in = new DataInputStream(new GZIPInputStream(in));
    }

    /**
     * The next entry, or null at the end of the archive. Unread data of the current entry is
     * skipped.
     */
    public TarEntry getNextEntry() throws IOException {
        String longName = null;
        while (true) {
            skipFully(remaining + padding);
            byte[] header = new byte[BLOCK];
            try {
                in.readFully(header);
            } catch (EOFException ex) {
                return null;
            }
            if (header[0] == 0) {
                return null;
            }
            long size = number(header, 124, 12);
            remaining = size;
            padding = (BLOCK - size % BLOCK) % BLOCK;
            char type = (char) header[156];
            if (type == 'L' || type == 'x' || type == 'g') {
                byte[] content = new byte[(int) size];
                in.readFully(content);
                remaining = 0;
                if (type == 'L') {
                    longName = text(content, 0, content.length);
                } else if (type == 'x') {
                    String path = paxPath(new String(content, StandardCharsets.UTF_8));
                    longName = path != null ? path : longName;
                }
                continue;
            }
            String name = longName != null ? longName : text(header, 0, 100);
            if (longName == null && "ustar".equals(text(header, 257, 6)) && header[345] != 0) {
                name = text(header, 345, 155) + "/" + name;
            }
            if (type == '5' && !name.endsWith("/")) {
                name += "/";
            }
            return new TarEntry(name);
        }
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n < 0) {
            throw new EOFException("Tar entry is cut short.");
        }
        remaining -= n;
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private void skipFully(long n) throws IOException {
        while (n > 0) {
            int skipped = in.skipBytes((int) Math.min(n, Integer.MAX_VALUE));
            if (skipped <= 0) {
                throw new EOFException("Tar archive is cut short.");
            }
            n -= skipped;
        }
        remaining = 0;
        padding = 0;
    }

    /**
     * The "path" value of pax records ("length key=value\n" each), or null.
     */
    private static String paxPath(String records) {
        for (String record : records.split("\n")) {
            int space = record.indexOf(' ');
            if (space > 0 && record.startsWith("path=", space + 1)) {
                return record.substring(space + 6);
            }
        }
        return null;
    }

    /**
     * An octal field, or a big-endian binary one when its first byte has the high bit set.
     */
    private static long number(byte[] header, int offset, int length) {
        long value = 0;
        if ((header[offset] & 0x80) != 0) {
            for (int i = offset + 1; i < offset + length; i++) {
                value = (value << 8) | (header[i] & 0xff);
            }
            return value;
        }
        String s = text(header, offset, length).trim();
        return s.isEmpty() ? 0 : Long.parseLong(s, 8);
    }

    /**
     * UTF-8 text of the field up to its first NUL.
     */
    private static String text(byte[] bytes, int offset, int length) {
        int end = offset;
        while (end < offset + length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }
}
