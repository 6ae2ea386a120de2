package net.norvoto.commons;

import java.io.OutputStream;

/**
 * Discards everything written to it and only counts the bytes.
 */
public class LenghtOutputStream extends OutputStream {

    private long length;

    @Override
    public void write(int b) {
        length++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        length += len;
    }

    /**
     * Number of bytes written so far.
     */
    public long getLength() {
        return length;
    }
}
