/*
 * Holds the local session number, active screen index, frame rectangle and final size, and writes
 * them as one byte followed by seven ints through SimpleOutput, reading them back through
 * SimpleInput in the same order. Two instances are equal only when all four fields match.
 */
package renlavik.remotecontrol.client.structure;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Objects;

import net.norvoto.commons.SimpleExternalizable;
import net.norvoto.commons.SimpleInput;
import net.norvoto.commons.SimpleOutput;

/**
 * This contains all of the metadata of the local screen.
 * This data is calculated from the remote values.
 */
public class LocalScreenMetadata implements SimpleExternalizable {
    private static final long serialVersionUID = 1L;

    /**
     * Actual session number.
     */
    public byte session = 0;
    
    /**
     * Active screen index.
     */
    public int activeScreen = 0;
    
    /**
     * Calculated screen placing rectangle in the window.
     * The window width and height is known from the final size.
     */
    public Rectangle frameRect = new Rectangle(0, 0, 0, 0);
    
    /**
     * The screen in the window cumulative size.
     */
    public Dimension finalSize = new Dimension(0, 0);

    @Override
    public void writeExternal(SimpleOutput out) throws IOException {
        // The field order here is the wire layout, and readExternal must read the same fields in
        // the same order, so a new field has to go at the same position in both methods.
        out.writeByte(session);
        out.writeInt(activeScreen);
        out.writeInt(frameRect.x);
        out.writeInt(frameRect.y);
        out.writeInt(frameRect.width);
        out.writeInt(frameRect.height);
        out.writeInt(finalSize.width);
        out.writeInt(finalSize.height);
    }

    @Override
    public void readExternal(SimpleInput in) throws IOException, ClassNotFoundException {
        this.session = in.readByte();
        this.activeScreen = in.readInt();
        // Fresh Rectangle and Dimension objects replace the old references instead of being filled
        // in place, so a caller still holding the previous objects sees them unchanged.
        this.frameRect = new Rectangle();
        this.frameRect.x = in.readInt();
        this.frameRect.y = in.readInt();
        this.frameRect.width = in.readInt();
        this.frameRect.height = in.readInt();
        this.finalSize = new Dimension();
        this.finalSize.width = in.readInt();
        this.finalSize.height = in.readInt();
    }

    @Override
    public int hashCode() {
        // Starts from 7 and folds in each field as 37 times the running value plus that field's
        // hash; with session 0 and activeScreen 0 the first two steps give 259 and then 9583.
        int hash = 7;
        hash = 37 * hash + this.session;
        hash = 37 * hash + this.activeScreen;
        hash = 37 * hash + Objects.hashCode(this.frameRect);
        hash = 37 * hash + Objects.hashCode(this.finalSize);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Only an object of exactly this class can match; the primitives are compared directly and
        // the rectangle and size through their own equals.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LocalScreenMetadata other = (LocalScreenMetadata) obj;
        if (this.session != other.session) {
            return false;
        }
        if (this.activeScreen != other.activeScreen) {
            return false;
        }
        if (!Objects.equals(this.frameRect, other.frameRect)) {
            return false;
        }
        if (!Objects.equals(this.finalSize, other.finalSize)) {
            return false;
        }
        return true;
    }
    
}
