package net.norvoto.ws.database.structure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.database.object.DatabaseObjectInterface;

/**
 * Link from a record to another record of any table, stored in the CONNECTION_KEY (table name) and
 * CONNECTION_ID (record id) columns.
 */
public class RecordConnection {

    public static final String KEY_COLUMN = "CONNECTION_KEY";
    public static final String ID_COLUMN = "CONNECTION_ID";
    /**
     * The condition of getCondition with the key and id as parameters, set by bind.
     */
    public static final String PARAMETER_CONDITION = KEY_COLUMN + "=? AND " + ID_COLUMN + "=?";

    private final String key;
    private final Integer id;

    public RecordConnection(String key, Integer id) {
        this.key = key;
        this.id = id;
    }

    public RecordConnection(DatabaseObjectInterface object) {
        this(object.getTableName(), object.getId());
    }

    /**
     * Reads the connection columns of the current row; null when the row has none.
     */
    public static RecordConnection load(ResultSet r) throws SQLException {
        String key = r.getString(KEY_COLUMN);
        Integer id = (Integer) r.getObject(ID_COLUMN);
        return key == null || id == null ? null : new RecordConnection(key, id);
    }

    public String getKey() {
        return key;
    }

    public Integer getId() {
        return id;
    }

    public boolean isValid() {
        return key != null && !key.isEmpty() && id != null;
    }

    /**
     * SQL condition matching the rows connected to this record.
     */
    public String getCondition() {
        return KEY_COLUMN + "='" + (key == null ? "" : key.replace("'", "''")) + "' AND " + ID_COLUMN + "=" + id;
    }

    public void bind(PreparedStatementExtension pse) throws SQLException {
        pse.setString(key == null ? "" : key, true);
        pse.setInt(id);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RecordConnection)) {
            return false;
        }
        RecordConnection c = (RecordConnection) o;
        return Objects.equals(key, c.key) && Objects.equals(id, c.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, id);
    }

    @Override
    public String toString() {
        return key + ":" + id;
    }
}
