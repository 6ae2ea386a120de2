/*
 * Phases of a screencast session from setup through casting to stop, each carrying a one-byte id;
 * forId maps an id back to its constant and returns null when none matches.
 */
package renlavik.remotecontrol.client.structure;

public enum ScreencastState {

    INITIALIZE((byte) 0x0000),
    WAITING_FOR_ACCEPT((byte) 0x0001),
    WAITING_FOR_PASSWORD((byte) 0x0002),
    CASTING((byte) 0x0003),
    STOPPED((byte) 0x0004);

    public final byte id;

    ScreencastState(byte id) {
        this.id = id;
    }

    public static ScreencastState forId(byte id) {
        for(ScreencastState state : ScreencastState.values()) {
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }
}
