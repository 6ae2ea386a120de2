package net.norvoto.commons.progress;

import java.io.IOException;

/**
 * A long operation that counts its position from 0 up to a maximum while process() runs, so that
 * another thread can follow it.
 */
public abstract class Progress {

    private volatile long maxPosition;
    private volatile long position;

    /**
     * Runs the operation.
     */
    public abstract void process() throws IOException;

    public long getMaxPosition() {
        return maxPosition;
    }

    public long getPosition() {
        return position;
    }

    protected void setMaxPosition(long maxPosition) {
        this.maxPosition = maxPosition;
    }

    protected void resetProgressPosition() {
        position = 0;
    }

    protected void increaseProgressPosition(long step) {
        position += step;
    }
}
