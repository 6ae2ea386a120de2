/*
 * A subtype of OnlineInvoiceException that adds no state or behaviour; each constructor hands its
 * arguments unchanged to the parent constructor with the same parameters, so message and fields
 * are built exactly as there.
 */
package net.norvoto.ws.nav.onlineinvoice.exception;

public class ClientErrorException extends OnlineInvoiceException {
    public ClientErrorException(String operation, String userDescription, String technicalMessage, Throwable cause) {
        super(operation, userDescription, technicalMessage, cause);
    }

    public ClientErrorException(String operation, String userDescription, String technicalMessage) {
        super(operation, userDescription, technicalMessage);
    }

    public ClientErrorException(String operation, String userDescription) {
        super(operation, userDescription);
    }
}
