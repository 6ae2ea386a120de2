/*
 * Input event kinds, each tied to the one-byte code that RobotEvent writes first in its binary
 * form.
 */
package renlavik.remotecontrol.client.structure;

public enum RobotEventType {

    KEY_PRESS((byte) 0x00),
    KEY_RELEASE((byte) 0x01),
    MOUSE_MOVE((byte) 0x02),
    MOUSE_PRESS((byte) 0x03),
    MOUSE_RELEASE((byte) 0x04),
    MOUSE_WHEEL((byte) 0x05);

    public final byte code;

    RobotEventType(byte code) {
        this.code = code;
    }


    /**
     * Linear scan over values(); returns null when no constant has the given code.
     */
    public static RobotEventType valueOf(byte code) {
        for (RobotEventType type : RobotEventType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
