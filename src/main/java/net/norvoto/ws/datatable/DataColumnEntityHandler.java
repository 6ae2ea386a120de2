/*
 * Maps DataColumn definitions to and from the DATA_COLUMN table and keeps the matching physical
 * columns and cell values in the data tables. store inserts or updates a definition row. On insert
 * it takes the generated id and calls createColumn to add DATA_<id> columns to every table in the
 * column's table set, and if that fails the new row is deleted and an exception is thrown.
 * storeValue writes one record's cell and, for list columns, records each distinct value in
 * DATA_ELEMENT. Boolean flags are stored as integers where 1 means true.
 */
package net.norvoto.ws.datatable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Objects;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.TimeUnits;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.AuthorizationHandler;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.format.GpsCoordinates;
import net.norvoto.ws.system.Log;

public class DataColumnEntityHandler extends EntityLogic<DataColumn> {

    /**
     * Its sixteen placeholders follow the same order in which store sets its parameters, so the
     * column list and the setter calls must change together.
     */
    private static String INSERTION_STATEMENT = "INSERT INTO DATA_COLUMN ("
        + "TABLE_NAME,NAME,TYPE,AUTO_LIST,COLUMN_ORDER,ACTIVE,EDITABLE,REQUIRED,SUM_ENABLED,"
        + "DEFAULT_VALUE,DEFAULT_WORKDAYS,MINIMUM,MAXIMUM,UNIT,FORMAT,REMINDER"
        + " ) VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? )";

    /**
     * The same sixteen values as the insert, with the id as the seventeenth parameter; store only
     * sets it when the id is non-null.
     */
    private static final String UPDATE_STATEMENT = "UPDATE DATA_COLUMN SET "
        + "TABLE_NAME=?,NAME=?,TYPE=?,AUTO_LIST=?,COLUMN_ORDER=?,ACTIVE=?,EDITABLE=?,REQUIRED=?,SUM_ENABLED=?,"
        + "DEFAULT_VALUE=?,DEFAULT_WORKDAYS=?,MINIMUM=?,MAXIMUM=?,UNIT=?,FORMAT=?,REMINDER=?"
        + " WHERE DATA_COLUMN_ID=?";

    public static final String SELECTION_STATEMENT
            = "SELECT * FROM DATA_COLUMN";

    @SuppressWarnings({"empty-statement", "BoxingBoxedValue", "unboxing.of.nullable"})
    @Override
    public void load(ResultSet resultSet, DataColumn x) throws Exception {
        x.id = (Integer) resultSet.getObject("DATA_COLUMN_ID");
        x.table = DataTableSet.forKey((String) resultSet.getObject("TABLE_NAME"));
        x.columnName = (String) resultSet.getObject("NAME");
        int typeId = (Integer) resultSet.getObject("TYPE");
        // A type id outside the checked range leaves type null.
        if (typeId>=0 && typeId<=DataColumnType.TYPES.size()) {
            x.type = DataColumnType.TYPES.get(typeId);
        } else {
          x.type = null;
        }
        // Only a stored value of exactly 1 gives true; any other integer gives false.
        x.list = ((Integer) resultSet.getObject("AUTO_LIST")) == 1;
        x.order = resultSet.getInt("COLUMN_ORDER");
        x.active = ((Integer) resultSet.getObject("ACTIVE")) == 1;
        x.fieldEditable = ((Integer) resultSet.getObject("EDITABLE")) == 1;
        x.required = ((Integer) resultSet.getObject("REQUIRED")) == 1;
        x.sumEnabled = ((Integer) resultSet.getObject("SUM_ENABLED")) == 1;
        // Default, minimum and maximum are stored as text and parsed by the column's type.
        x.defaultValue = x.type.valueOf((String) resultSet.getObject("DEFAULT_VALUE"));
        x.defaultWorkdays = resultSet.getBoolean("DEFAULT_WORKDAYS");
        // A date default is treated as an offset from load time, not as a fixed date. For example,
        // a default whose getTime() is 86,400,000 gives a value 24 hours after the moment of
        // loading. storeValue writes list dates back as this same kind of offset.
        if (DataColumnType.DATE_TYPE.equals(x.type) && x.defaultValue instanceof Date) {
            if (x.defaultWorkdays) {
              x.value= TimeUnits.addWeekendDays(new Date(System.currentTimeMillis()), (Date) x.defaultValue);
            }else {
              x.value= new Timestamp(((Date) x.defaultValue).getTime()+System.currentTimeMillis());
            }
        } else {
          x.value = x.defaultValue;
        }
        x.minimum = x.type.valueOf((String) resultSet.getObject("MINIMUM"));
        x.maximum = x.type.valueOf((String) resultSet.getObject("MAXIMUM"));
        x.unit = (String) resultSet.getObject("UNIT");
        x.format = resultSet.getString("FORMAT");
        // Both the current and the default deadline flags start from the REMINDER column.
        x.deadline = x.defaultDeadline = resultSet.getBoolean("REMINDER");
        // Runs after every field is filled, since it depends on the id, table and type set above.
        x.updateTableColumnNames();
        super.load(resultSet, x);

    }

    @Override
    public boolean store(DataColumn x) {
        return Database.getInstance().updateWithRetry("Insert / Update data column.", () -> {
            // A null id selects the insert and asks for generated keys; otherwise the row is
            // updated in place.
            PreparedStatement statement = Database.getInstance().prepareStatement(x.id==null ? INSERTION_STATEMENT:UPDATE_STATEMENT, x.id==null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
            try (statement) {
                PreparedStatementExtension pse = new PreparedStatementExtension(statement);
                pse.setString(x.table.key,false);
                pse.setString(x.columnName,false);
                pse.setInt(x.type==null ? null : x.type.getId());
                // A null or false flag is written as 0.
                pse.setInt(x.list==Boolean.TRUE ? 1 : 0);
                pse.setInt(x.order);
                pse.setInt(x.active==Boolean.TRUE ? 1 : 0);
                pse.setInt(x.fieldEditable==Boolean.TRUE ? 1 : 0);
                pse.setInt(x.required==Boolean.TRUE ? 1 : 0);
                pse.setInt(x.sumEnabled==Boolean.TRUE ? 1 : 0);
                pse.setString(x.type.stringValue(x.defaultValue),false);
                pse.setBoolean(x.defaultWorkdays);
                pse.setString(x.type.stringValue(x.minimum),false);
                pse.setString(x.type.stringValue(x.maximum),false);
                pse.setString(x.unit,false);
                pse.setString(x.format,false);
                // The reminder column takes defaultDeadline, not the current deadline flag.
                pse.setShort((short)(x.defaultDeadline==true ? 1:0));
                // Only the update statement has the seventeenth, WHERE placeholder.
                if (x.id!=null) {
                    pse.setInt(x.id);
                }
                statement.executeUpdate();
                if (x.id==null) {
                    // The generated key is assigned before createColumn, because the physical
                    // column names are built from the id.
                    try (ResultSet keys=statement.getGeneratedKeys()) { if (keys!=null && keys.next()) {
                        int id=keys.getInt(1);
                        keys.close();
                        x.id=id;
                        if (createColumn(x)) {
                            x.updateTableColumnNames();
                        } else {
                            statement.close();
                            // Removes the just-inserted definition, so a failed column creation
                            // leaves no DATA_COLUMN row behind. The exception that follows ends
                            // the operation inside updateWithRetry.
                            Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM DATA_COLUMN WHERE DATA_COLUMN_ID = "+id);
                            throw new RuntimeException("Create column failed.");
                        }
                    }}
                }
                statement.close();
                if (x.id != null) {
                    loadSystemData(x);
                }
            }
            return true;
        });
    }

    /**
     * Works only after root authorization succeeds; otherwise it returns false without touching
     * the database. For a definition with id 42, a date type adds DATA_42 plus DATA_42_REMINDER
     * (SMALLINT, default 0) to each table, while GPS adds DATA_42_LATITUDE and DATA_42_LONGITUDE
     * as DECIMAL(12,6). Any other type adds only DATA_42 with the type's SQL field type.
     */
    public boolean createColumn(DataColumn x) {
        if (x.table==null) {
            Log.error("Table is null.");
            return false;
        } else {
            AuthorizationHandler authorization=Database.getInstance().getAuthorizationHandler().authorizeRoot();
            return authorization.isAuthorized() && Database.getInstance().updateWithRetry("Create table column.", () -> {
                Connection connection;
                // With authentication on, the columns are altered through a connection for the
                // authorized root user rather than the simple engine.
                if (DatabaseConfiguration.isAuthenticationEnabled()) {
                    connection=Database.getInstance().getMultiEngine().getConnection(authorization.getAuthorizedUser());
                } else {
                    connection=Database.getInstance().getSimpleEngine().getConnection();
                }
                try {
                    try (Statement statement=connection.createStatement()) {
                        for (String table:x.table.tables) {
                            if (x.type==DataColumnType.GPS_TYPE) {
                                statement.executeUpdate("ALTER TABLE "+table+" ADD COLUMN DATA_"+x.id+"_LATITUDE DECIMAL(12,6)");
                                statement.executeUpdate("ALTER TABLE "+table+" ADD COLUMN DATA_"+x.id+"_LONGITUDE DECIMAL(12,6)");
                            } else {
                                statement.executeUpdate("ALTER TABLE "+table+" ADD COLUMN DATA_"+x.id+" "+x.type.getSqlFieldType());
                                if (x.type==DataColumnType.DATE_TYPE) {
                                  statement.executeUpdate("ALTER TABLE "+table+" ADD COLUMN DATA_"+x.id+"_REMINDER SMALLINT NOT NULL DEFAULT 0");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failing ALTER stops the loop, is logged, and makes the whole call
                        // return false.
                        Log.error("Create column.", e);
                        return false;
                    }
                } finally {
                    // The connection is closed only when authentication is on and the authorized
                    // user differs from the current user; otherwise it is left open.
                    try {if (DatabaseConfiguration.isAuthenticationEnabled() && !Objects.equals(authorization.getAuthorizedUser(),Database.getInstance().getUserHandler().getUser())) {
                        connection.close();
                    }} catch (Exception ex) {
                        Log.error("Close special connection.",ex);
                    }
                }
                return true;
            });
        }
    }
    
    /**
     * Returns false without touching the database unless the column, its record id, its table and
     * its base column name are all set. For a GPS column on table T with base DATA_7, the SQL
     * becomes UPDATE T SET DATA_7_LATITUDE=?,DATA_7_LONGITUDE=? WHERE T_ID=?.
     */
    public static boolean storeValue(DataColumn col) {

        if (col != null && col.recordId != null && col.table != null && col.getBaseColumnName() != null) {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append(col.table).append(" SET ");
            if (col.getType()==DataColumnType.GPS_TYPE) {
                sql.append(col.getBaseColumnName()).append("_LATITUDE").append("=?");
                sql.append(",").append(col.getBaseColumnName()).append("_LONGITUDE").append("=?");
            } else {
                sql.append(col.getBaseColumnName()).append("=?");
                if (col.getType()==DataColumnType.DATE_TYPE) {
                    sql.append(",").append(col.getBaseColumnName()).append("_REMINDER").append("=?");
                }
            }
            sql.append(" WHERE ").append(col.table).append("_ID").append("=?");

            return Database.getInstance().updateWithRetry("Store data column value.", () -> {
                PreparedStatement statement = Database.getInstance().prepareStatement(sql.toString());
                try (statement) {
                    // The parameter order here must mirror the SET clause built above, with the
                    // record id always last.
                    int index = 1;
                    if (col.getType()==DataColumnType.GPS_TYPE) {
                        // A null GPS value clears both coordinate columns.
                        if (col.getValue()==null) {
                            statement.setBigDecimal(index++, null);
                            statement.setBigDecimal(index++, null);
                        } else {
                            statement.setBigDecimal(index++, ((GpsCoordinates)col.getValue()).latitude);
                            statement.setBigDecimal(index++, ((GpsCoordinates)col.getValue()).longitude);
                        }
                    } else {
                        statement.setObject(index++, col.getValue());
                        if (col.getType()==DataColumnType.DATE_TYPE) {
                            statement.setBoolean(index++, col.isDeadline());
                        }
                    }
                    statement.setInt(index++, col.recordId);
                    statement.executeUpdate();
                    statement.close();

                    // Failures while keeping the DATA_ELEMENT list are logged and swallowed, so
                    // the call still returns true once the record update has succeeded.
                    try (PreparedStatement selectStatement = Database.getInstance().prepareStatement("SELECT COUNT(*) FROM DATA_ELEMENT WHERE DATA_COLUMN_ID=? AND VALUE=?")) {
                        try (PreparedStatement insertStatement = Database.getInstance().prepareStatement("INSERT INTO DATA_ELEMENT (DATA_COLUMN_ID, VALUE) VALUES (?,?)")) {
                            if (col.isList()) {
                                String s;
                                if (col.getType().equals(DataColumnType.DATE_TYPE)) {
                                  // A date is saved as its distance from now in milliseconds, the
                                  // same offset form that load reads back as a default. For
                                  // example, a date one day ahead is saved as roughly "86400000".
                                  s= col.getValue()==null ? (String) null : String.valueOf(((Date) col.getValue()).getTime() - System.currentTimeMillis());
                                } else {
                                  s=col.getStringValue();
                                }
                                // Null or empty values are never added to the list.
                                if (s != null && !s.isEmpty()) {
                                    selectStatement.setInt(1, col.getId());
                                    selectStatement.setString(2, s);
                                    try (ResultSet resultSet = selectStatement.executeQuery()) {
                                        // The insert runs only when the count is zero, so each
                                        // value is stored at most once per column.
                                        if (resultSet.next() && resultSet.getInt(1)==0) {
                                            resultSet.close();
                                            insertStatement.setInt(1, col.getId());
                                            insertStatement.setString(2, s);
                                            insertStatement.executeUpdate();
                                        }
                                    }
                                }
                            }
                            // Marks the value as saved for every column type, but only when the
                            // list step did not throw before reaching this line.
                            col.setOriginalValue(col.getValue());
                        }
                    } catch (Exception e) {
                        Log.error("Store data column value.", e);
                    }
                }
                return true;
            });

        }
        return false;
    }
}
