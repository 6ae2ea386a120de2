/*
 * Message keywords used with the server, plus two marker bytes. The class holds constants only,
 * and its private constructor keeps it from being instantiated.
 */
package renlavik.remotecontrol.client.structure;

public class ServerProtocol {

    public static final byte SERVER = (byte) 0x2F; // -> /
    public static final byte CLIENT = (byte) 0x3A; // -> :

    /**
     * Keywords starting with '/' share their first character with SERVER, while the punching,
     * query and routing keywords start with '+' instead.
     */
    public static final String GREET = "/GREET";
    public static final String GREETED = "/GREETED";
    public static final String VERIFY = "/VERIFY";
    public static final String VERIFIED = "/VERIFIED";

    public static final String AUTHORIZE = "/AUTHORIZE";
    public static final String AUTHORIZED = "/AUTHORIZED";

    public static final String PUNCH = "+PUNCH";
    public static final String PUNCHED = "+PUNCHED";
    public static final String QUERY = "+QUERY";
    public static final String QUERIED = "+QUERIED";
    public static final String ROUTE = "+ROUTE";
    /**
     * Only these string values are exchanged, so any edit here must match the other side exactly,
     * character for character.
     */
    public static final String ROUTED = "+ROUTEED";
    public static final String UNROUTE = "+UNROUTE";
    public static final String UNROUTED = "+UNROUTEED";

    public static final String ERROR = "/ERROR";

    public static final String KEEP = "/KEEP";
    public static final String KEEPED = "/KEEPED";

    public static final String REDIRECT = "/REDIRECT";

    public static final String EXIT = "/EXIT";
    public static final String EXITED = "/EXITED";

    private ServerProtocol() {
        //DO nothing
    }
}
