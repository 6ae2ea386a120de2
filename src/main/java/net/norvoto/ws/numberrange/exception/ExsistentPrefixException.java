package net.norvoto.ws.numberrange.exception;

/**
 * A new range was given a prefix that another range already uses.
 */
public class ExsistentPrefixException extends NumberRangeException {

    private static final long serialVersionUID = 1L;

    public ExsistentPrefixException() {
        super("Number range prefix already exists.");
    }
}
