package renlavik.remotecontrol.client.structure;

import java.io.IOException;

import net.norvoto.commons.SimpleExternalizable;
import net.norvoto.commons.SimpleInput;
import net.norvoto.commons.SimpleOutput;

/**
 * The password typed at the viewer, sent to the shared desktop.
 */
public class PasswordMetadata implements SimpleExternalizable {

    /**
     * Hash of the password characters; the password itself never leaves the viewer.
     */
    public int password;

    @Override
    public void writeExternal(SimpleOutput out) throws IOException {
        out.writeInt(password);
    }

    @Override
    public void readExternal(SimpleInput in) throws IOException, ClassNotFoundException {
        this.password = in.readInt();
    }
}
