package renlavik.remotecontrol.client.structure;

/**
 * Chat state change event.
 */
public class ChatStateEvent {
    /**
     * Old chat state value.
     */
    public ChatState oldState;
    
    /**
     * New chat state value.
     */
    public ChatState newState;
}
