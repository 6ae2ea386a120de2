/*
 * Header for a screen frame: session number, key-frame and zipped flags, image format, data length
 * and the rectangle the frame covers. writeExternal packs these through BitSetHandler into two
 * blocks. readExternal reads back exactly 5 bytes and then 8 bytes, so both sides must keep the
 * same field order and block sizes.
 */
package renlavik.remotecontrol.client.structure;

import java.awt.Rectangle;
import java.io.IOException;

import net.norvoto.commons.SimpleExternalizable;
import net.norvoto.commons.SimpleInput;
import net.norvoto.commons.SimpleOutput;
import net.norvoto.commons.numbers.BitSetHandler;

public class ScreenShotMetadata implements SimpleExternalizable {

    private static final long serialVersionUID = 1L;

    public static final byte IMAGE_FORMAT_JPG = 0;
    public static final byte IMAGE_FORMAT_INT_RGB = 1;
    public boolean keyFrame;
    public boolean zipped;
    public byte format;
    public byte session;
    public int dataLength;
    public Rectangle frameRect;

    @Override
    public void writeExternal(SimpleOutput out) throws IOException {
        BitSetHandler bitSet = new BitSetHandler();
        bitSet.appendByte(session);
        bitSet.appendBoolean(keyFrame);
        bitSet.appendBoolean(zipped);
        bitSet.appendByte(format);
        // The length is shifted down by Short.MAX_VALUE to fit a signed short and shifted back on
        // read, so lengths -1 to 65534 round-trip; for example, 50000 is sent as 17233.
        bitSet.appendShort((short) (dataLength - Short.MAX_VALUE));
        out.write(bitSet.getByteArray());

        bitSet = new BitSetHandler();
        // Rectangle values are cast to shorts, so coordinates or sizes above 32767 do not come
        // back unchanged.
        bitSet.appendShort((short) frameRect.x);
        bitSet.appendShort((short) frameRect.y);
        bitSet.appendShort((short) frameRect.width);
        bitSet.appendShort((short) frameRect.height);
        out.write(bitSet.getByteArray());
    }

    @Override
    public void readExternal(SimpleInput in) throws IOException, ClassNotFoundException {
        BitSetHandler bitSet = new BitSetHandler();
        for(int i = 0; i < 5; i++) {
            bitSet.appendByte(in.readByte());
        }
        bitSet.resetCursor();
        session = bitSet.readByte();
        keyFrame = bitSet.readBoolean();
        zipped= bitSet.readBoolean();
        format = bitSet.readByte();
        dataLength = bitSet.readShort() + Short.MAX_VALUE;
        bitSet.resetCursor();
        for(int i = 0; i < 8; i++) {
            bitSet.appendByte(in.readByte());
        }
        bitSet.resetCursor();
        Rectangle r = new Rectangle();
        r.x = bitSet.readShort();
        r.y = bitSet.readShort();
        r.width = bitSet.readShort();
        r.height = bitSet.readShort();
        frameRect = r;
    }
}
