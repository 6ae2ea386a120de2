package renlavik.remotecontrol.client.structure;

import java.io.IOException;

import net.norvoto.commons.SimpleExternalizable;
import net.norvoto.commons.SimpleInput;
import net.norvoto.commons.SimpleOutput;

/**
 * One part of a clipboard content that is split into multiple parts.
 */
public class ClipboardPart implements SimpleExternalizable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Identifier of the content the part belongs to.
     */
    public byte contentId;
    
    /**
     * Parts count in the message the part belongs to.
     */
    public byte partCount;
    
    /**
     * Part identifier in a sequence.
     */
    public byte partId;

    /**
     * Part data length.
     */
    public short contentLength;
    
    /**
     * Parts content.
     */
    public byte[] content;

    @Override
    public void writeExternal(SimpleOutput out) throws IOException {
        out.writeByte(contentId);
        out.writeByte(partCount);
        out.writeByte(partId);
        out.writeShort(contentLength);
        out.write(content);
    }

    @Override
    public void readExternal(SimpleInput in) throws IOException, ClassNotFoundException {
        this.contentId = in.readByte();
        this.partCount = in.readByte();
        this.partId = in.readByte();
        this.contentLength = in.readShort();
        if (this.contentLength < 0) {
            throw new IOException("Invalid clipboard part length: " + this.contentLength);
        }
        this.content = new byte[contentLength];
        in.read(this.content);
    }
}
