/*
 * Copies every table of a Derby database, opened with an administrator login, into a newly created
 * simple database. convertMultiToSimple keeps showing a login dialog and runs a ConverterTask in a
 * working dialog until the login is accepted or cancelled. The task connects to the source through
 * a jdbc:derby URL. It then puts the shared database manager into system mode with a forced name
 * of destPath, creates and starts the simple engine, and lists the tables through the manager's
 * engine. transportTables hands each table to transportTable, which aligns the target columns,
 * clears the target table and copies the rows while keeping identity values in step with the
 * source. Afterwards the manager's mode and name are restored and it is stopped.
 */
package net.norvoto.ws.database.save;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import net.norvoto.commons.code.Base64Coder;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseEngineInterface;
import net.norvoto.ws.database.DatabaseManagerInterface;
import net.norvoto.ws.database.authentication.LoginDialog;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

public class DatabaseTransporter {

    public DatabaseTransporter() {
    }

    /**
     * Returns false when the login dialog is cancelled or the task stores an exception other than
     * SQLNonTransientConnectionException. Otherwise it returns the task's own result. The loop
     * repeats only after a SQLNonTransientConnectionException; every other outcome leaves through
     * a break.
     */
    public boolean convertMultiToSimple(String sourcePath, String destPath) {
        boolean result = true;
        boolean ok = false;

        // ADMIN
        LoginDialog loginDialog = new LoginDialog();
        // Presets the administrator name, so the dialog asks that account for its password.
        loginDialog.setUser(new User(DatabaseBundle.getString("DB_ADMIN_NAME")));

        while (!ok) {
            SuperDialog superDialog = new SuperDialog(loginDialog);
            if (!superDialog.showDialog()) {
                result = false;
                break;
            }

            WorkingDialog workingDialog = new WorkingDialog(DatabaseBundle.getString("CONVERTING_DATABASE") + "...", true);
            ConverterTask converterTask = new ConverterTask(sourcePath, destPath, loginDialog.getUser(), workingDialog);
            workingDialog.showDialog(converterTask);
            
            result = converterTask.result;
            // A SQLNonTransientConnectionException from the source connection is treated as a
            // wrong name or password: the dialog is shown again with that message.
            if (converterTask.exception instanceof SQLNonTransientConnectionException) {
                loginDialog.setMessage(DatabaseBundle.getString("INVALID_USER_NAME_OR_PW"));
                continue;
            } else if (converterTask.exception instanceof  Exception) {
                result = false;
                Log.error("Rebuild database.", converterTask.exception);
                Io.showErrorMessage(DatabaseBundle.getString("IMPORT_DATABASE"),
                        DatabaseBundle.getString("IMPORT_DATABASE_ERROR"));
            }
            break;
        }

        return result;
    }

    /**
     * Runs one conversion. exception and result are its outputs, read by convertMultiToSimple
     * after showDialog returns.
     */
    private class ConverterTask implements Runnable {
        private final String sourcePath;
        private final String destPath;
        private final User user;
        private final ProgressInterface progress;
        private Exception exception;
        private boolean result;

        public ConverterTask(String sourcePath, String destPath, User user, ProgressInterface progress) {
            this.sourcePath = sourcePath;
            this.destPath = destPath;
            this.user = user;
            this.progress = progress;
        }

        @Override
        public void run() {
            result = false;
            DatabaseManagerInterface dbm = Database.getInstance();
            // Saved so the outer finally can restore the manager's previous mode.
            boolean systemMode = Database.getInstance().isSystemMode();
            // Builds a Derby embedded URL with user and password attributes. The user name is
            // quoted, and the password is the Base64 text of the password bytes.
            String url = "jdbc:derby:" + sourcePath + ";user=\"" + translateName(user.getName()) +
                    "\";password=" + convertToString(user.getPassword());

            try {
                try (Connection connection = DriverManager.getConnection(url)) {
                    try {
                    //  SYSTEM MODE ON
                    dbm.setSystemMode(true);
                    dbm.setForcedName(destPath);

                    // SIMPLE DATABASE CREATE
                    dbm.getSimpleEngine().create(false, false, false);
                    dbm.start();

                    // GET TABLES
                    List<TableRecord> tables = getTables(dbm.getEngine());

                    // SET PROGRESS
                    if (progress != null) {
                        progress.setMinimum(0);
                        progress.setMaximum(tables.size());
                        progress.setIndeterminate(false);
                    }

                    try (Connection targetConnection = dbm.getConnection()) {
                        // TRANSPORT
                        result = transportTables(progress, tables, connection, targetConnection);
                    }
                    } finally {
                        // SHUTDOWN MULTI MODE ENGINE
                        try {
                            // Sits in a finally block, so the source database is shut down even
                            // when creating or transporting fails. Derby reports a completed
                            // database shutdown by throwing SQLNonTransientConnectionException, so
                            // that exception is ignored.
                            DriverManager.getConnection(url + ";shutdown=true");
                        } catch (SQLNonTransientConnectionException sqle) {
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is kept for the caller, and result stays false.
                exception = e;
            } finally {
                // Errors while restoring are swallowed, so they never replace the task's stored
                // exception.
                try {
                    // SYSTEM MODE OFF
                    dbm.setSystemMode(systemMode);
                    dbm.setForcedName(null);
                    dbm.stop();
                } catch (Exception e) {
                }
            }
        }
    }

    private String convertToString(byte[] b) {
        return new String(Base64Coder.encode(b));
    }

    /**
     * Compares case-insensitively and ignores surrounding whitespace. A match with the bundle's
     * administrator name becomes Derby's default user APP; any other name passes through
     * unchanged.
     */
    private String translateName(String u) {
        if (u.trim().equalsIgnoreCase(ResourceBundle.getBundle("net/jhead/ws2/Bundle").getString("DB_ADMIN_NAME"))) {
            return "APP";
        }

        return u;
    }

    /**
     * Returns false if any record failed to copy. SQLExceptions from reading metadata, altering,
     * deleting or preparing statements propagate to transportTables.
     */
    protected boolean transportTable(TableRecord table, Connection sourceConnection, Connection targetConnection,
                                     int tableIndex, ProgressInterface progress) throws SQLException {
        if (Info.getInstance().isDebug()) {
            System.out.println("Transport table: " + table);
        }

        // GET TARGET TABLE COLUMNS
        List existingColumns = new ArrayList();
        // Reads the target's current column names, so source columns missing there can be added
        // before copying.
        try (ResultSet rs = targetConnection.getMetaData().getColumns(null, table.schema, table.name, null)) {
            while (rs.next()) {
                existingColumns.add(rs.getString("COLUMN_NAME"));
            }
        }

        List<String> columns = new ArrayList<>();
        List<String> idColumns = new ArrayList<>();
        boolean result = true;

        // TRANSPORT TABLE DATA
        try (Statement sourceStatement = sourceConnection.createStatement();
             Statement targetStatement = targetConnection.createStatement()) {

            // GET SOURCE TABLE COLUMNS
            try (ResultSet sourceColumns = sourceStatement.executeQuery("SELECT " +
                    "COLUMNNAME,COLUMNDATATYPE,AUTOINCREMENTINC FROM SYS.SYSSCHEMAS S, SYS.SYSTABLES T, SYS.SYSCOLUMNS C\n" +
                    " WHERE S.SCHEMAID = T.SCHEMAID\n" +
                    " AND T.TABLEID = C.REFERENCEID\n" +
                    " AND CAST(S.SCHEMANAME AS VARCHAR(128)) = '" + table.schema + "'\n" +
                    " AND CAST(T.TABLENAME AS VARCHAR(128)) = '" + table.name + "' ")) {
                while (sourceColumns.next()) {
                    String columnName = sourceColumns.getString("COLUMNNAME");
                    if (sourceColumns.getObject("AUTOINCREMENTINC") == null) {
                        columns.add(columnName);
                    } else {
                        idColumns.add(columnName);
                    }
                    if (!existingColumns.contains(columnName)) {
                        // ADD MISSING COLUMN, NOT NULL SMALLINT GETS DEFAULT 0
                        String type = sourceColumns.getString("COLUMNDATATYPE");
                        // The new column takes the source COLUMNDATATYPE text verbatim. A NOT NULL
                        // column added without a default leaves no value for rows already present;
                        // here only the SMALLINT case gets one.
                        targetStatement.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + type
                                + (type.endsWith("SMALLINT NOT NULL") ? " DEFAULT 0" : ""));
                    }
                }
            }

            // Identity columns come first, so source column i+1+idColumns.size() maps to
            // columns[i]. Example: ID identity, A and B plain gives SELECT ID,A,B FROM S.T ORDER
            // BY ID, and A is column 2.
            StringBuilder select = new StringBuilder();
            select.append("SELECT ");
            for (int i = 0; i < idColumns.size(); i++) {
                if (i > 0) {
                    select.append(",");
                }
                select.append(idColumns.get(i));
            }
            for (int i = 0; i < columns.size(); i++) {
                if ((i > 0) || (!idColumns.isEmpty())) {
                    select.append(",");
                }
                select.append(columns.get(i));
            }
            select.append(" FROM ").append(table);
            if (!idColumns.isEmpty()) {
                select.append(" ORDER BY ").append(idColumns.get(0));
            }

            // AUTOGENERATED KEYS
            int[] ids = new int[idColumns.size()];

            // ONLY THE FIRST FAULTY RECORD IS LOGGED
            boolean problemInRecord = false;

            // Tables with no plain columns are skipped entirely: they are neither cleared nor
            // copied.
            if (columns.size() > 0) {
                // DELETE ALL
                try (Statement deleteStatement = targetConnection.createStatement()) {
                    // Clears the target and restarts each identity at 1, so generated ids begin at
                    // the same point as the source.
                    deleteStatement.executeUpdate("DELETE FROM " + table);
                    for (int i = 0; i < idColumns.size(); i++) {
                        targetStatement.executeUpdate("ALTER TABLE " + table + " ALTER " + idColumns.get(i) + " RESTART WITH 1");
                    }
                }

                // RECORDS
                String recordString = DatabaseBundle.getString("DB_RECORD");
                String tableString  = DatabaseBundle.getString("DB_TABLE");
                try (PreparedStatement insertStatement = targetConnection.prepareStatement(createInsertStatement(table.toString(), columns));
                     ResultSet records = sourceStatement.executeQuery(select.toString())) {
                    int index = 0;
                    while (records.next()) {
                        try {
                            index++;

                            // PROGRESS
                            if ((progress != null) && ((index % 20) == 0)) {
                                progress.setMessage(tableString + ": " + tableIndex + " / " + recordString + ": " + index);
                            }

                            // IDENTITY KEY
                            if (!idColumns.isEmpty()) {
                                for (int i = 0; i < idColumns.size(); i++) {
                                    String idName = idColumns.get(i);
                                    // The cast expects the identity value to come back as an
                                    // Integer.
                                    int id = (int) records.getObject(idName);
                                    try {
                                        // Example: the previous id was 3 and the source row has 7,
                                        // so the identity restarts at 7 before the insert and the
                                        // new row gets 7. A source id of 4 needs no restart.
                                        if (id != (ids[i] + 1)) {
                                            // GAP IN IDENTITY VALUES: CONTINUE FROM THE SOURCE ID
                                            targetStatement.executeUpdate("ALTER TABLE " + table + " ALTER "
                                                    + idName + " RESTART WITH " + id);
                                        }
                                    } finally {
                                        // Updated in a finally block, so the next comparison uses
                                        // the source id even if the ALTER failed.
                                        ids[i] = id;
                                    }
                                }
                            }

                            // COLUMNS
                            for (int i = 0; i < columns.size(); i++) {
                                Object value = records.getObject(i + 1 + idColumns.size());
                                insertStatement.setObject(i + 1, value);
                            }
                            insertStatement.executeUpdate();
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                            if (!problemInRecord) {
                                problemInRecord = true;
                                Log.error("Rebuild database - write record: " + table.toString() + "(" + index + ")", e);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Example: table S.T with columns [A,B] gives INSERT INTO S.T (A,B) VALUES (?,?). Identity
     * columns are never passed in.
     */
    protected String createInsertStatement(String table, List columns) {
        StringBuilder insert = new StringBuilder();
        insert.append("INSERT INTO ").append(table).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                insert.append(",");
            }
            insert.append(columns.get(i));
        }
        insert.append(") VALUES ");
        insert.append("(");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                insert.append(",");
            }
            insert.append("?");
        }
        insert.append(")");
        return insert.toString();
    }

    /**
     * A failing table is logged and the loop goes on. The result is true only if every table
     * succeeded.
     */
    protected boolean transportTables(ProgressInterface progress, List<TableRecord> tables, Connection sourceConnection,
                                      Connection targetConnection) {
        boolean result = true;
        int tableIndex = 0;
        for (TableRecord table : tables) {
            try {
                // transportTable is called before && result, so a previous failure does not
                // short-circuit later tables.
                result = transportTable(table, sourceConnection, targetConnection, tableIndex, progress) && result;
                // The index advances only when progress is set; without it, every table receives
                // 0.
                if (progress != null) {
                    tableIndex++;
                    progress.setValue(tableIndex);
                }
            } catch (Exception e) {
                result = false;
                Log.error("Rebuild database - table: " + table + ".", e);
            }
        }
        return result;
    }

    /**
     * Lists rows of type TABLE from all schemas. The engine connection is closed once the list is
     * built.
     */
    protected List<TableRecord> getTables(DatabaseEngineInterface engine) throws SQLException, Exception {
        // GET TABLES
        List<TableRecord> tables = new ArrayList<>();
        try (Connection connection = engine.getConnection();
             ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                tables.add(new TableRecord(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")));
            }
        }
        return tables;
    }

    /**
     * toString yields schema.name, which is used directly as the table name in the generated SQL.
     */
    protected class TableRecord {

        public String schema;
        public String name;

        public TableRecord(String schema, String name) {
            this.schema = schema;
            this.name = name;
        }

        @Override
        public String toString() {
            return schema + "." + name;
        }
    }
}
