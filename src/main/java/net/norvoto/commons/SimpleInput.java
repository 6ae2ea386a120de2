package net.norvoto.commons;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Big-endian primitive input for {@link SimpleExternalizable#readExternal(SimpleInput)}.
 */
public class SimpleInput extends DataInputStream {

    public SimpleInput(InputStream in) {
        super(in);
    }
}
