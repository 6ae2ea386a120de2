package net.norvoto.ws.numberrange.exception;

/**
 * Base of the checked errors raised by number range operations.
 */
public class NumberRangeException extends Exception {

    private static final long serialVersionUID = 1L;

    public NumberRangeException(String message) {
        super(message);
    }

    public NumberRangeException(String message, Throwable cause) {
        super(message, cause);
    }
}
