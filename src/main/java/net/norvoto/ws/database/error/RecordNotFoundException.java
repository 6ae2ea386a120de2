package net.norvoto.ws.database.error;

/**
 * The record to work on does not exist (any more).
 */
public class RecordNotFoundException extends Exception {

    public RecordNotFoundException(String message) {
        super(message);
    }
}
