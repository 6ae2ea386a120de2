package net.norvoto.ws.database.error;

/**
 * The record is locked by another user or session.
 */
public class LockException extends Exception {

    public LockException(String message) {
        super(message);
    }
}
