package net.norvoto.ws.configuration;

/**
 * An activation key that cannot be used; the message tells the user why.
 */
public class ActivationException extends Exception {

    public ActivationException(String message) {
        super(message);
    }

    public ActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
