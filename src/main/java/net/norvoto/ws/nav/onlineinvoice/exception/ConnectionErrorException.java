package net.norvoto.ws.nav.onlineinvoice.exception;

/**
 * The service could not be reached or the connection broke.
 */
public class ConnectionErrorException extends OnlineInvoiceException {
    public ConnectionErrorException(String operation, String userDescription, String technicalMessage, Throwable cause) {
        super(operation, userDescription, technicalMessage, cause);
    }
}
