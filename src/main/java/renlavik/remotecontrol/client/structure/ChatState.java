package renlavik.remotecontrol.client.structure;

/**
 * Communication states between the local and the remote node.
 */
public enum ChatState {
    /**
     * Waiting for the connecting messages.
     */
    QUERYING,

    /**
     * Make empty packets to safely punch the firewall.
     */
    PUNCHING,

    /**
     * Say hello to the remote node.
     */
    GREETING,

    /**
     * Routes direct or local connection. Redirect to server.
     */
    ROUTING,

    /**
     * Connect to the remote node.
     */
    CONNECTING,

    /**
     * Hold the connection
     */
    HOLDING,

    /**
     * Exit the connection.
     */
    EXITING,

    /**
     * Unroutes direct or local connection. Redirect to no server.
     */
    UNROUTING,

    /**
     * Stop all communication actions. This is stopped state.
     */
    STOPPED,

    /**
     * This value is set after the listeners received a broken service.
     */
    BROKEN,
}
