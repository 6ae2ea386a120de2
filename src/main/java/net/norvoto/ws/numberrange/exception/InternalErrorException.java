package net.norvoto.ws.numberrange.exception;

/**
 * A failed check or a database error inside a number range operation.
 */
public class InternalErrorException extends NumberRangeException {

    private static final long serialVersionUID = 1L;

    public InternalErrorException(String message) {
        super(message);
    }

    public InternalErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
