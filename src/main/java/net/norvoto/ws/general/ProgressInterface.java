package net.norvoto.ws.general;

/**
 * Progress display of a long operation.
 */
public interface ProgressInterface {

    void setMessage(String message);

    void setIndeterminate(boolean indeterminate);

    void setMinimum(int minimum);

    void setMaximum(int maximum);

    void setValue(int value);

    /**
     * Removes the message and the progress.
     */
    void clear();

    /**
     * Ends the use of the progress; it shows nothing afterwards.
     */
    void close();
}
