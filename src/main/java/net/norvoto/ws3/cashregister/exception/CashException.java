package net.norvoto.ws3.cashregister.exception;

/**
 * Base of the cash register errors. The message is meant for the log, userDescription is the
 * localized text shown to the user.
 */
public class CashException extends Exception {

    public final String userDescription;

    public CashException(String message, String userDescription, Throwable cause) {
        super(message, cause);
        this.userDescription = userDescription;
    }
}
