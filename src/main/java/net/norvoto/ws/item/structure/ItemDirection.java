package net.norvoto.ws.item.structure;

/**
 * Way of an item's movement: into the stock (purchase) or out of it (sale). The ordinal is stored
 * in the DIRECTION column.
 */
public enum ItemDirection {
    INWARD,
    OUTWARD
}
