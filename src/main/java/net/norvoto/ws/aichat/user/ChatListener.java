package net.norvoto.ws.aichat.user;

/**
 * Told when the chat panel starts and ends a request to the chat service.
 */
public interface ChatListener {

    void startRequest();

    void endRequest();
}
