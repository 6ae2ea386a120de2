/*
 * Callback that receives ServerChatEvent state transitions.
 */
package renlavik.remotecontrol.client.structure;

public interface ServerChatListener {

    void stateChange(ServerChatEvent serverChatEvent);
}
