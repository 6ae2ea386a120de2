package net.norvoto.commons.functional;

/**
 * An operation on three arguments that returns nothing.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

    public void accept(A a, B b, C c);
}
