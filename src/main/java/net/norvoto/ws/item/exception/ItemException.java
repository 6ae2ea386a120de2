package net.norvoto.ws.item.exception;

/**
 * An item could not be read from or written to the database.
 */
public class ItemException extends Exception {

    public ItemException(String message) {
        super(message);
    }
}
