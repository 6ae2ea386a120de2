package net.norvoto.commons.code;

import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;

/**
 * Adler-32 checksum of a text.
 */
public class Adler32Hash {

    private Adler32Hash() {
    }

    /**
     * The checksum of the UTF-8 bytes as eight hexadecimal digits.
     */
    public static String hash(String s) {
        Adler32 adler = new Adler32();
        adler.update(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%08x", adler.getValue());
    }
}
