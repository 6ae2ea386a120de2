package net.norvoto.commons.code;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class Base64Coder {

    private Base64Coder() {
    }

    public static char[] encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes).toCharArray();
    }

    /**
     * The Base64 form of the text's bytes in the charset.
     */
    public static String encodeString(String s, String charset) throws UnsupportedEncodingException {
        return Base64.getEncoder().encodeToString(s.getBytes(charset));
    }

    public static byte[] decode(String s) {
        return Base64.getDecoder().decode(s);
    }
}
