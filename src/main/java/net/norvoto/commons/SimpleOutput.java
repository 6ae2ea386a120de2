package net.norvoto.commons;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Big-endian primitive output for {@link SimpleExternalizable#writeExternal(SimpleOutput)}.
 */
public class SimpleOutput extends DataOutputStream {

    public SimpleOutput(OutputStream out) {
        super(out);
    }
}
