/*
 * A checked exception that keeps the operation name, a description and an optional technical
 * message in public final fields. The exception message is the operation name plus " failed", so
 * "tokenExchange" gives "tokenExchange failed", and a null operation gives "null failed".
 */
package net.norvoto.ws.nav.onlineinvoice.exception;

public class OnlineInvoiceException extends Exception {

    public final String operation;
    public final String userDescription;
    public final String technicalMessage;

    public OnlineInvoiceException(String operation, String userDescription, String technicalMessage, Throwable cause) {
        super(operation+" failed", cause);
        this.operation = operation;
        this.userDescription = userDescription;
        this.technicalMessage = technicalMessage;
    }
    public OnlineInvoiceException(String operation, String userDescription, String technicalMessage) {
        super(operation+" failed");
        this.operation = operation;
        this.userDescription = userDescription;
        this.technicalMessage = technicalMessage;
    }
    /**
     * This form sets technicalMessage to null, so code that reads that field has to allow for
     * null.
     */
    public OnlineInvoiceException(String operation, String userDescription) {
        super(operation+" failed");
        this.operation = operation;
        this.userDescription = userDescription;
        this.technicalMessage = null;
    }
}
