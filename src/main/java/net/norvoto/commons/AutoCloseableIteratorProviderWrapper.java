package net.norvoto.commons;

import java.util.Collection;

/**
 *
 * Jednostavna implementacija AutoCloseableIteratorProvider interfejsa
 *
 */
public class AutoCloseableIteratorProviderWrapper<T> implements AutoCloseableIteratorProvider<T> {

    /**
     * Held as Object and cast back to T in iterator(); each constructor sets only one of the two
     * fields.
     */
    private Object object;
    private Collection<T> objects;
    
    public AutoCloseableIteratorProviderWrapper(T object) {
        this.object = object;
    }

    public AutoCloseableIteratorProviderWrapper(Collection<T> objects) {
        this.objects = objects;
    }

    @Override
    public AutoCloseableIterator<T> iterator(boolean unselected) {
        // A single object takes precedence; with neither field set, null is returned.
        if (this.object != null) {
            return new AutoCloseableIteratorWrapper<>((T) this.object);
        } else if (this.objects != null) {
            return new AutoCloseableIteratorWrapper<>(this.objects);
        } else {
            return null;
        }
    }

    /**
     * Vraca prvi (ili jedini) element providera.
     */
    @Override
    public T getSelectedObject() {
        // Builds a fresh iterator on each call, so it returns the first element each time; an
        // empty collection throws NoSuchElementException.
        return this.iterator(false).next();
    }

    @Override
    public boolean hasSelection() {
        // True when there is a single object or a non-empty collection.
        return this.object != null || (this.objects != null && !this.objects.isEmpty());
    }

    /**
     * Vraca klasu elemenata providera. U slucaju pojedinacnog objekta, 
     * vraca klasu tog objekta.<p>
     * 
     * Na providerima zasnovanim na kolekciji vraca zajednicku 
     * klasu objekata u kolekciji ili null ukoliko su klase
     * razlicite.
     */
    @Override
    public Class getObjectClass() {
        
        if (this.object != null) {
            return this.object.getClass();
        } else if (this.objects != null && !this.objects.isEmpty()) {
            
            Class objectClass = this.objects.iterator().next().getClass();
            
            // Ako su sve klase u kolekciji iste, odredjena je
            for (Object element : this.objects) {
                // Exact class match: Integer and Long elements give null, and a subclass counts as
                // different from its parent.
                if (!element.getClass().equals(objectClass)) {
                    return null;
                }
            }
            return objectClass;
            
        } else {
            return null;
        }
    }
}
