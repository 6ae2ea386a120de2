package net.norvoto.commons;

/**
 *
 * Provider-i automatski closable iteratora u vezi sa zadatim tipom objekta.
 *
 */
public interface AutoCloseableIteratorProvider<T> {

    /**
     * The wrapper implementation below ignores the unselected flag.
     */
    public AutoCloseableIterator<T> iterator(boolean unselected);
    
    public T getSelectedObject();
    
    public boolean hasSelection();
    
    public Class getObjectClass();
    
}
