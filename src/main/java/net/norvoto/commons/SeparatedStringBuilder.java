/*
 * Builds one string from pieces added in order, with the separator placed only between pieces.
 */
package net.norvoto.commons;

/**
 * Joins texts with a separator between them, e.g. " OR ".
 */
public class SeparatedStringBuilder {

    private final String separator;
    private final StringBuilder sb = new StringBuilder();

    public SeparatedStringBuilder(String separator) {
        this.separator = separator;
    }

    public void add(String text) {
        // Emptiness is judged by the text built so far, so an empty first piece leaves the next
        // one without a separator.
        if (sb.length() > 0) {
            sb.append(separator);
        }
        sb.append(text);
    }

    public boolean isEmpty() {
        return sb.length() == 0;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
