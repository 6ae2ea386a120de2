/*
 * Phases of the server chat session, from INITIALIZATION through KEEPING to STOPPED and HALT.
 */
package renlavik.remotecontrol.client.structure;

public enum ServerChatState {

    INITIALIZATION,
    AUTHORIZATION,
    IDENTIFICATION,
    KEEPING,
    STOPPED,
    HALT;
}
