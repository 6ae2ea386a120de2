package net.norvoto.ws.item.structure;

/**
 * State of an item's movement. The ordinal is stored in the STATE column.
 */
public enum ItemState {
    /** Entered but not yet carried out. */
    PENDING,
    COMPLETED,
    CANCELLED
}
