package renlavik.remotecontrol.client.structure;

/**
 * A received message does not fit the chat protocol.
 */
public class ChatException extends Exception {

    public ChatException(String message) {
        super(message);
    }
}
