/*
 * Online invoice error for failures on the service's side. The form without a cause is for errors
 * that have no underlying Throwable to carry.
 */
package net.norvoto.ws.nav.onlineinvoice.exception;

/**
 * The service is down, in maintenance or failed internally.
 */
public class ServerErrorException extends OnlineInvoiceException {
    public ServerErrorException(String operation, String userDescription, String technicalMessage, Throwable cause) {
        super(operation, userDescription, technicalMessage, cause);
    }

    public ServerErrorException(String operation, String userDescription, String technicalMessage) {
        super(operation, userDescription, technicalMessage);
    }
}
