/*
 * One input event (key, mouse move, button or wheel) with a cursor shape, encoded to and from a
 * compact binary form. Every record begins with the type code byte and the cursor id byte. Only
 * the fields that the type uses follow, and readExternal must read them in the same order that
 * writeExternal writes them.
 */
package renlavik.remotecontrol.client.structure;

import java.io.IOException;

import net.norvoto.commons.SimpleExternalizable;
import net.norvoto.commons.SimpleInput;
import net.norvoto.commons.SimpleOutput;

import renlavik.remotecontrol.client.user.cursors.WinCursor;

public class RobotEvent implements SimpleExternalizable {

    private static final long serialVersionUID = 1L;

    public RobotEventType type;

    public int keycode;
    public int unicode;
    public int modifiers;

    public int x;
    public int y;

    public int buttons;

    public int wheelAmt;
    public WinCursor.Cursor cursor = WinCursor.Cursor.NORMAL;

    @Override
    public void writeExternal(SimpleOutput out) throws IOException {
        // type must be non-null here, or reading type.code throws NullPointerException.
        out.writeByte(type.code);
        out.writeByte((byte) cursor.getId());
        switch (type) {
            case KEY_PRESS:
            case KEY_RELEASE:
                out.writeInt(keycode);
                out.writeInt(unicode);
                out.writeInt(modifiers);
                break;
            case MOUSE_MOVE:
                // Coordinates go out as 16-bit shorts, so values outside -32768..32767 wrap; for
                // example, x = 40000 is read back as -25536.
                out.writeShort((short) x);
                out.writeShort((short) y);
                break;
            case MOUSE_PRESS:
            case MOUSE_RELEASE:
                out.writeInt(buttons);
                break;
            case MOUSE_WHEEL:
                out.writeShort((short) wheelAmt);
                break;
            default:
                break;
        }
    }


    @Override
    public void readExternal(SimpleInput in) throws IOException, ClassNotFoundException {
        // valueOf returns null for an unknown code, and the switch on a null type then throws
        // NullPointerException.
        type = RobotEventType.valueOf(in.readByte());
        cursor = WinCursor.Cursor.forId(in.readByte());
        switch (type) {
            case KEY_PRESS:
            case KEY_RELEASE:
                keycode = in.readInt();
                unicode = in.readInt();
                modifiers = in.readInt();
                break;
            case MOUSE_MOVE:
                x = in.readShort();
                y = in.readShort();
                break;
            case MOUSE_PRESS:
            case MOUSE_RELEASE:
                buttons = in.readInt();
                break;
            case MOUSE_WHEEL:
                wheelAmt = in.readShort();
                break;
            default:
                break;
        }
    }
}
