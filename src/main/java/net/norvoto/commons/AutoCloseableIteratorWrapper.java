/*
 * Presents a single object or a sequence as an AutoCloseableIterator. When built from an Iterator
 * or a Collection, hasNext and next pass straight through to that iterator. When built from one
 * object, the iterator stays null and the object is yielded exactly once.
 */
package net.norvoto.commons;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *
 * Servisira generic Iterator<T> objekat /kolekcije u vezi sa zadatim tipom kao
 * AutoCloseable tip.
 *
 */
public class AutoCloseableIteratorWrapper<T> extends AutoCloseableIterator<T> {

    private final Iterator<T> iterator;

    /**
     * Holds the object still to be returned in single-object mode; it is cleared after the first
     * next, so hasNext then reports false.
     */
    private T object;

    public AutoCloseableIteratorWrapper(Iterator<T> iterator) {
        this.iterator = iterator;
        this.object = null;
        if (iterator == null) {
            throw new InvalidParameterException("Null iterator is not accepted.");
        }
    }
    /**
     * A null object here gives an empty iteration: hasNext is false and next throws at once.
     */
    public AutoCloseableIteratorWrapper(T object) {
        this.iterator = null;
        this.object = object;
    }

    public AutoCloseableIteratorWrapper(Collection<T> objects) {
        this.iterator = objects.iterator();
    }

    @Override
    public boolean hasNext() {
        if (this.iterator != null) {
            return this.iterator.hasNext();
        } else {
            return this.object != null;
        }
    }

    @Override
    public T next() {
        if (this.iterator != null) {
            return this.iterator.next();
        } else {
            if (this.object == null) {
                throw new NoSuchElementException();
            } else {
                // The finally clears the object after its value is returned, so a second call to
                // next throws NoSuchElementException.
                try {
                    return this.object;
                } finally {
                    this.object = null;
                }
            }
        }
    }
}
