package net.norvoto.ws.database.save;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.database.DatabaseEngineInterface;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.system.Log;

/**
 * Copies every table of an engine's database into a new database with the same structure, e.g.
 * to rebuild it.
 */
public class DatabaseSimpleTransporter extends DatabaseTransporter {

    private final DatabaseEngineInterface engine;

    public DatabaseSimpleTransporter(DatabaseEngineInterface engine) {
        this.engine = engine;
    }

    /**
     * Creates the database at the path and copies the data into it.
     *
     * @return True if every record was copied.
     */
    public boolean transport(ProgressInterface progress, String path) {
        String url = engine.getProtocol() + path;
        File dir = new File(path);
        // Derby creates the database directory itself and refuses an existing one.
        if (dir.isDirectory() && dir.list().length == 0) {
            dir.delete();
        }
        try {
            // getTables closes the engine's connection, so the source connection is taken after it.
            List<TableRecord> tables = getTables(engine);
            Connection source = engine.getConnection();
            try (Connection target = DriverManager.getConnection(url + ";create=true;collation=TERRITORY_BASED:TERTIARY")) {
                copyStructure(source, target, tables);
                if (progress != null) {
                    progress.setMinimum(0);
                    progress.setMaximum(tables.size());
                    progress.setIndeterminate(false);
                }
                return transportTables(progress, tables, source, target);
            } finally {
                try {
                    DriverManager.getConnection(url + ";shutdown=true");
                } catch (SQLException e) {
                    // A successful shutdown is reported by an exception.
                }
            }
        } catch (Exception e) {
            Log.error("Transport database to: " + path, e);
            return false;
        }
    }

    /**
     * Creates the tables of the source in the target with their columns (types, defaults,
     * identities) and primary keys as Derby describes them.
     */
    private void copyStructure(Connection source, Connection target, List<TableRecord> tables) throws SQLException {
        try (Statement s = target.createStatement()) {
            for (TableRecord t : tables) {
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(t).append(" (");
                try (PreparedStatement ps = source.prepareStatement("SELECT C.COLUMNNAME, C.COLUMNDATATYPE, C.COLUMNDEFAULT, C.AUTOINCREMENTINC "
                        + "FROM SYS.SYSSCHEMAS S, SYS.SYSTABLES T, SYS.SYSCOLUMNS C WHERE S.SCHEMAID=T.SCHEMAID AND T.TABLEID=C.REFERENCEID "
                        + "AND S.SCHEMANAME=? AND T.TABLENAME=? ORDER BY C.COLUMNNUMBER")) {
                    ps.setString(1, t.schema);
                    ps.setString(2, t.name);
                    try (ResultSet r = ps.executeQuery()) {
                        boolean first = true;
                        while (r.next()) {
                            sql.append(first ? "" : ", ").append('"').append(r.getString(1)).append("\" ").append(r.getString(2));
                            if (r.getObject(4) != null) {
                                sql.append(" GENERATED ALWAYS AS IDENTITY");
                            } else if (r.getString(3) != null) {
                                sql.append(" DEFAULT ").append(r.getString(3));
                            }
                            first = false;
                        }
                    }
                }
                List<String> keys = new ArrayList<>();
                try (ResultSet r = source.getMetaData().getPrimaryKeys(null, t.schema, t.name)) {
                    while (r.next()) {
                        keys.add('"' + r.getString("COLUMN_NAME") + '"');
                    }
                }
                if (!keys.isEmpty()) {
                    sql.append(", PRIMARY KEY (").append(String.join(",", keys)).append(")");
                }
                s.execute(sql.append(")").toString());
            }
        }
    }
}
