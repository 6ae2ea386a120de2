package net.norvoto.ws.database.save;

/**
 * When the automatic security save runs.
 */
public enum AutoSaveTime {

    AT_STARTUP(0),
    AT_SHUTDOWN(1),
    AT_TIME(2);

    /**
     * Code stored in the settings.
     */
    public final int code;

    AutoSaveTime(int code) {
        this.code = code;
    }

    /**
     * The time with the code; an unknown code gives AT_SHUTDOWN.
     */
    public static AutoSaveTime forCode(int code) {
        for (AutoSaveTime t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return AT_SHUTDOWN;
    }
}
