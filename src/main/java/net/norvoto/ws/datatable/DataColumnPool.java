package net.norvoto.ws.datatable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;

/**
 * Caches the column definitions of each table set. Every caller gets its own copies, so values set
 * on them stay private. Anything that changes DATA_COLUMN must call clear.
 */
public class DataColumnPool {

    private static final Map<DataTableSet, List<DataColumn>> POOL = new ConcurrentHashMap<>();

    private DataColumnPool() {
    }

    /**
     * With privilege handling and authentication on, only the columns the current user may see
     * are returned, with the user's edit and mandatory rights applied.
     */
    public static List<DataColumn> getColumns(DataTableSet tables, boolean privilegeHandling) {
        List<DataColumn> source = privilegeHandling && DatabaseConfiguration.isAuthenticationEnabled()
                ? DataPrivilegePool.getColumns(tables)
                : POOL.computeIfAbsent(tables, DataColumnPool::load);
        List<DataColumn> columns = new ArrayList<>(source.size());
        for (DataColumn c : source) {
            DataColumn copy = new DataColumn(c);
            // The copy constructor leaves out the rights the privileges set.
            copy.setEditable(c.isEditable());
            copy.setEmail(c.isEmail());
            columns.add(copy);
        }
        return columns;
    }

    public static void clear() {
        POOL.clear();
    }

    private static List<DataColumn> load(DataTableSet tables) {
        List<DataColumn> list = new ArrayList<>();
        Database.getInstance().updateWithRetry("Load data columns of table set.", () -> {
            list.clear();
            try (PreparedStatement ps = Database.getInstance().prepareStatement("SELECT * FROM DATA_COLUMN WHERE TABLE_NAME=? ORDER BY COLUMN_ORDER")) {
                new PreparedStatementExtension(ps).setString(tables.key, false);
                try (ResultSet r = ps.executeQuery()) {
                    while (r.next()) {
                        DataColumn c = new DataColumn();
                        Database.getInstance().getEntityHandler().load(r, c);
                        list.add(c);
                    }
                }
            }
            return true;
        });
        return list;
    }
}
