package renlavik.remotecontrol.client.structure;

/**
 * Communication protocol between the client modules.
 */
public class ClientProtocol {

    /**
     * This character is placed in the first section of the datagram packet.
     * Append short codes to this char to cut the rest from text.
     */
    public static final String COMMAND = ":";
    public static final String CHAT = "C";
    public static final String MOUSE = "M";
    public static final String KEYBOARD = "K";
    public static final String DISPLAY = "D";
    public static final String FILE = "F";

    /**
     * Chat commands.
     */
    public static final String GREET = "GREET";
    public static final String GREETED = "GREETED";
    public static final String CONNECT = "CONNECT";
    public static final String CONNECTED = "CONNECTED";
    public static final String HOLD = "HOLD";
    public static final String HOLDED = "HOLDED";
    public static final String EXIT = "EXIT";
    public static final String EXITED = "EXITED";

    /**
     * No instances.
     */
    private ClientProtocol() {
    }
}
