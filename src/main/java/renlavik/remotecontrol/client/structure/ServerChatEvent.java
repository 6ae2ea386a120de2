/*
 * Carries a server chat state transition together with a code and an address.
 */
package renlavik.remotecontrol.client.structure;

public class ServerChatEvent {

    public ServerChatState oldState;
    public ServerChatState newState;
    public String code;
    public String address;
}
