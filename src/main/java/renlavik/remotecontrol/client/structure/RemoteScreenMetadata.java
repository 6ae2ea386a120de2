/*
 * Describes the remote side's screens: a cast state, the screen count and sizes, the active
 * screen, and a frame rectangle and final size. writeExternal emits these as one state byte
 * followed by ints, and readExternal rebuilds them in the same order. Equality and hashing cover
 * every field except the state.
 */
package renlavik.remotecontrol.client.structure;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.norvoto.commons.SimpleExternalizable;
import net.norvoto.commons.SimpleInput;
import net.norvoto.commons.SimpleOutput;

/**
 * Metadata of the remote screens.
 */
public class RemoteScreenMetadata implements SimpleExternalizable {
    private static final long serialVersionUID = 1L;

    /**
     * Number of screens that can be cast.
     */
    public int screenCount;

    /**
     * List of the remote screen sizes.
     */
    public List<Dimension> screenSizes;

    /**
     * Currently active screen on the remote computer.
     */
    public int activeScreen = -1;

    /**
     * Calculated screen placing rectangle in the window.
     * The window width and height is known from the final size.
     */
    public Rectangle frameRect;

    /**
     * The screen in the window cumulative size.
     */
    public Dimension finalSize;
    
    /**
     * Various states of the screen cast lifecycle.
     */
    public ScreencastState state;

    @Override
    public void writeExternal(SimpleOutput out) throws IOException {
        // state, screenSizes, frameRect and finalSize must all be set, and screenSizes must hold
        // exactly screenCount entries, because the reader uses the count to know how many size
        // pairs follow. With a count of 2 the output is one byte and then twelve ints.
        out.writeByte(state.id);
        out.writeInt(screenCount);
        for (Dimension screenSize : screenSizes) {
            out.writeInt(screenSize.width);
            out.writeInt(screenSize.height);
        }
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
        this.state = ScreencastState.forId(in.readByte());
        this.screenCount = in.readInt();
        // A negative count is rejected before any list is built; a count of zero yields an empty
        // list, and reading goes straight on to the active screen.
        if (this.screenCount < 0) {
            throw new IOException("Invalid screen count: " + this.screenCount);
        }
        this.screenSizes = new ArrayList<>();
        for (int i = 0; i < this.screenCount; ++i) {
            Dimension screenSize = new Dimension();
            screenSize.width = in.readInt();
            screenSize.height = in.readInt();

            this.screenSizes.add(screenSize);
        }
        this.activeScreen = in.readInt();
        // New Rectangle and Dimension objects replace any previous ones, just as each size in the
        // loop is a fresh Dimension.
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
        // Starts at 7 and folds in each field as 11 times the running value plus the field's hash,
        // so screenCount 1 gives 78 after the first step. The state takes no part in the hash.
        int hash = 7;
        hash = 11 * hash + this.screenCount;
        hash = 11 * hash + Objects.hashCode(this.screenSizes);
        hash = 11 * hash + this.activeScreen;
        hash = 11 * hash + Objects.hashCode(this.frameRect);
        hash = 11 * hash + Objects.hashCode(this.finalSize);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the count and active screen first, then the size lists element by element, then
        // the rectangle and final size; two instances that differ only in state are equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RemoteScreenMetadata other = (RemoteScreenMetadata) obj;
        if (this.screenCount != other.screenCount) {
            return false;
        }
        if (this.activeScreen != other.activeScreen) {
            return false;
        }
        if (!Objects.equals(this.screenSizes, other.screenSizes)) {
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
