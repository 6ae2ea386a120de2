package net.norvoto.commons;

import java.util.Iterator;

/**
 * An iterator for try-with-resources. Subclasses that hold resources release them in close();
 * by default there is nothing to release.
 */
public abstract class AutoCloseableIterator<T> implements Iterator<T>, AutoCloseable {

    @Override
    public void close() {
    }
}
