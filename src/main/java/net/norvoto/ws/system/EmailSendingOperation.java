package net.norvoto.ws.system;

/**
 * Sends a text written by the user, for example a message or a problem report to the developer.
 */
public interface EmailSendingOperation {

    void send(String text);
}
