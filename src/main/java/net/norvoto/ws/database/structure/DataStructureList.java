package net.norvoto.ws.database.structure;

import java.util.ArrayList;

/**
 * The built data structures registered in the database engine.
 */
public class DataStructureList extends ArrayList<AbstractDataStructure> {

    /**
     * First table with exactly this name in any structure, or null.
     */
    public Table findTableForName(String tableName) {
        for (AbstractDataStructure s : this) {
            Table t = s.findTableForName(tableName);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
