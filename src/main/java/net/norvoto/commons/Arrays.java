package net.norvoto.commons;

/**
 * Array helpers.
 */
public class Arrays {

    private Arrays() {
    }

    /**
     * Hash of the characters, the same for equal contents; lets a password be compared without
     * turning it into a String.
     */
    public static int hashCode(char[] chars) {
        return java.util.Arrays.hashCode(chars);
    }
}
