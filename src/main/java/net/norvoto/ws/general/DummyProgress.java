package net.norvoto.ws.general;

/**
 * A progress that shows nothing, for operations run without a display.
 */
public class DummyProgress implements ProgressInterface {

    @Override
    public void setMessage(String message) {
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
    }

    @Override
    public void setMinimum(int minimum) {
    }

    @Override
    public void setMaximum(int maximum) {
    }

    @Override
    public void setValue(int value) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void close() {
    }
}
