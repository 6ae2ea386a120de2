package net.norvoto.ws.datatable;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The database tables that share one set of data columns. The key is stored in
 * DATA_COLUMN.TABLE_NAME; for a single table it is the table name itself. Sets spanning several
 * tables (or keyed other than their table) are remembered by key, so forKey gives them back.
 */
public class DataTableSet {

    private static final Map<String, DataTableSet> SETS = new ConcurrentHashMap<>();

    public final String key;
    public final String[] tables;

    public DataTableSet(String table) {
        this(table, table);
    }

    public DataTableSet(String key, String... tables) {
        this.key = key;
        this.tables = tables;
        if (key != null && (tables.length != 1 || !key.equals(tables[0]))) {
            SETS.put(key, this);
        }
    }

    /**
     * Returns the remembered set for the key, or a single-table set named by it.
     */
    public static DataTableSet forKey(String key) {
        DataTableSet set = key == null ? null : SETS.get(key);
        return set != null ? set : new DataTableSet(key);
    }

    public int size() {
        return tables.length;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DataTableSet && Objects.equals(key, ((DataTableSet) obj).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    /**
     * The key, which callers use as table name and as the prefix of the id column.
     */
    @Override
    public String toString() {
        return key;
    }
}
