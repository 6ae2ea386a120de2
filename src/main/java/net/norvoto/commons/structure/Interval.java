package net.norvoto.commons.structure;

/**
 * A range between a start and an end value.
 */
public class Interval<T> {

    private final T start;
    private final T end;

    public Interval(T start, T end) {
        this.start = start;
        this.end = end;
    }

    public T getStart() {
        return start;
    }

    public T getEnd() {
        return end;
    }
}
