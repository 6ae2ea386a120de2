package net.norvoto.commons;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Binds the parameters of a prepared statement in call order, starting at 1, and writes SQL NULL
 * for null values.
 */
public class PreparedStatementExtension {

    private final PreparedStatement statement;
    private int index = 1;

    public PreparedStatementExtension(PreparedStatement statement) {
        this.statement = statement;
    }

    public PreparedStatement getPreparedStatement() {
        return statement;
    }

    /**
     * Sets the index of the next parameter, e.g. 1 to bind a reused statement again.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Binds the next value to the first parameter again.
     */
    public void reset() {
        index = 1;
    }

    /**
     * Null is bound as NULL; an empty text too, unless emptyAllowed keeps it as "".
     */
    public void setString(String value, boolean emptyAllowed) throws SQLException {
        if (value == null || (value.isEmpty() && !emptyAllowed)) {
            statement.setNull(index++, Types.VARCHAR);
        } else {
            statement.setString(index++, value);
        }
    }

    public void setInt(Integer value) throws SQLException {
        setValue(value, Types.INTEGER);
    }

    public void setShort(Short value) throws SQLException {
        setValue(value, Types.SMALLINT);
    }

    public void setLong(Long value) throws SQLException {
        setValue(value, Types.BIGINT);
    }

    public void setBoolean(Boolean value) throws SQLException {
        setValue(value, Types.BOOLEAN);
    }

    public void setBigDecimal(BigDecimal value) throws SQLException {
        setValue(value, Types.DECIMAL);
    }

    /**
     * The date is bound as a timestamp with its full time of day.
     */
    public void setDate(Date value) throws SQLException {
        setValue(value == null ? null : new Timestamp(value.getTime()), Types.TIMESTAMP);
    }

    /**
     * The stream is read when the statement runs, so it must stay open until then.
     */
    public void setBlob(InputStream value) throws SQLException {
        if (value == null) {
            statement.setNull(index++, Types.BLOB);
        } else {
            statement.setBlob(index++, value);
        }
    }

    /**
     * Binds the value with the SQL type of its Java type, or NULL of the given type.
     */
    private void setValue(Object value, int nullType) throws SQLException {
        if (value == null) {
            statement.setNull(index++, nullType);
        } else {
            statement.setObject(index++, value);
        }
    }

    /**
     * Runs the insert (null id) or update statement of a record; after an insert the generated
     * id is read.
     *
     * @return the id of the record, null when an insert gave none
     */
    public Integer executeStore(Integer id) throws SQLException {
        statement.executeUpdate();
        if (id == null) {
            try (ResultSet r = statement.getGeneratedKeys()) {
                if (r != null && r.next()) {
                    return r.getInt(1);
                }
            }
        }
        return id;
    }
}
