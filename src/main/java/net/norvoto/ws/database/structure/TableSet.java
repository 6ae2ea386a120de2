package net.norvoto.ws.database.structure;

import java.util.ArrayList;

/**
 * Tables of a data structure in declaration order, which is also the order they are created in.
 */
public class TableSet extends ArrayList<Table> {
}
