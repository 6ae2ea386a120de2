package net.norvoto.ws.system;

/**
 * Application-wide switches, set once before the modules are built.
 */
public class WsConfig {

    /**
     * Simple mode hides the advanced parts of the module surfaces.
     */
    public static boolean simple = false;

    private WsConfig() {
    }
}
