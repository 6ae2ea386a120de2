package net.norvoto.commons.numbers;

import java.util.BitSet;

/**
 * Packs values bit by bit, without byte alignment: a boolean takes one bit, a byte eight, a short
 * sixteen. One cursor serves both writing and reading; resetCursor moves it back to the first
 * bit, so values written after a reset overwrite the earlier ones. Bits are stored most
 * significant first.
 */
public class BitSetHandler {

    private final BitSet bits = new BitSet();
    private int cursor;
    private int length;

    public void resetCursor() {
        cursor = 0;
    }

    public void appendBoolean(boolean value) {
        append(value ? 1 : 0, 1);
    }

    public void appendByte(byte value) {
        append(value, 8);
    }

    public void appendShort(short value) {
        append(value, 16);
    }

    public boolean readBoolean() {
        return read(1) != 0;
    }

    public byte readByte() {
        return (byte) read(8);
    }

    public short readShort() {
        return (short) read(16);
    }

    /**
     * The bits written so far, padded with zero bits to whole bytes.
     */
    public byte[] getByteArray() {
        byte[] bytes = new byte[(length + 7) / 8];
        for (int i = 0; i < length; i++) {
            if (bits.get(i)) {
                bytes[i / 8] |= 0x80 >>> (i % 8);
            }
        }
        return bytes;
    }

    private void append(int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            bits.set(cursor++, ((value >>> i) & 1) != 0);
        }
        length = Math.max(length, cursor);
    }

    private int read(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 1) | (bits.get(cursor++) ? 1 : 0);
        }
        return value;
    }
}
