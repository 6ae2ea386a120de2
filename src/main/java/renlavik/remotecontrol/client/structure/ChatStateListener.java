package renlavik.remotecontrol.client.structure;

/**
 * Chat state change listener.
 */
public interface ChatStateListener {
    
    /**
     * Called when the chat state changes.
     * @param event 
     */
    public void stateChange(ChatStateEvent event);
    
}
