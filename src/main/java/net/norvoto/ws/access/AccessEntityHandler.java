/*
 * Reads and writes ACCESS rows, keyed in practice by INSTANCE_ID. store first updates the row of
 * the instance and inserts only when no row matched, both inside a retried transaction, with the
 * database's CURRENT TIMESTAMP as the time. The static helpers prune rows whose time falls outside
 * the AccessTime window, count the rows of other instances, and empty the table.
 */
package net.norvoto.ws.access;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.Transaction;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.system.Info;

public class AccessEntityHandler extends EntityLogic<Access> {
    
    private static final String INSERT_STATEMENT = "INSERT INTO " + Access.TABLE_NAME
            + " (INSTANCE_ID,COMPUTER,IP_ADDRESS,USER_NAME,TIME) VALUES (?,?,?,?,CURRENT TIMESTAMP)";
    private static final String UPDATE_STATEMENT = "UPDATE " + Access.TABLE_NAME + " SET COMPUTER=?,IP_ADDRESS=?,USER_NAME=?,TIME=CURRENT TIMESTAMP"
            + " WHERE INSTANCE_ID=?";

    /**
     * Columns are read with getObject and cast, so a NULL column stays null; the casts rely on
     * INTEGER arriving as Integer and BIGINT as Long.
     */
    @Override
    public void load(ResultSet r, Access x) throws Exception {
        x.id = (Integer) r.getObject("ACCESS_ID");
        x.instanceId = (Long) r.getObject("INSTANCE_ID");
        x.computer = (String) r.getObject("COMPUTER");
        x.ip = (String) r.getObject("IP_ADDRESS");
        x.user = (String) r.getObject("USER_NAME");
        x.time = (Timestamp) r.getObject("TIME");
        super.load(r, x);
    }

    @Override
    public boolean store(Access x) {
        return Database.getInstance().updateWithRetry("Insert / Update access.", () -> {
            try (Transaction transaction = Database.getInstance().createTransaction()) {

                try (PreparedStatement statement = Database.getInstance().prepareStatement(UPDATE_STATEMENT)) {
                    transaction.addLockForUpdate(Access.TABLE_NAME);
                    PreparedStatementExtension ex = new PreparedStatementExtension(statement);
                    // Parameters follow the placeholder order: COMPUTER, IP_ADDRESS, USER_NAME,
                    // then INSTANCE_ID for the WHERE clause, with each string limited through
                    // maximizeString to its column width.
                    ex.setString(StringUtils.maximizeString(x.computer, Access.COMPUTER_LENGTH, false), true);
                    ex.setString(StringUtils.maximizeString(x.ip, Access.IP_ADDRESS_LENGTH, false), true);
                    ex.setString(StringUtils.maximizeString(x.user, Access.USER_LENGTH, false), false);
                    ex.setLong(x.instanceId);
                    // executeUpdate returns the count of updated rows; zero means this instance
                    // has no row yet, so the insert branch creates one. In that branch the commit
                    // happens only after a generated key is read.
                    if (statement.executeUpdate() <= 0) {
                        try (PreparedStatement statement2
                                = Database.getInstance().prepareStatement(INSERT_STATEMENT, Statement.RETURN_GENERATED_KEYS)) {
                            ex = new PreparedStatementExtension(statement2);
                            ex.setLong(x.instanceId);
                            ex.setString(StringUtils.maximizeString(x.computer, Access.COMPUTER_LENGTH, false), true);
                            ex.setString(StringUtils.maximizeString(x.ip, Access.IP_ADDRESS_LENGTH, false), true);
                            ex.setString(StringUtils.maximizeString(x.user, Access.USER_LENGTH, false), true);
                            statement2.executeUpdate();

                            try (ResultSet keys = statement2.getGeneratedKeys()) {
                                if (keys != null && keys.next()) {
                                    x.id = keys.getInt(1);
                                    transaction.commit();
                                }
                            }
                        }
                    } else {
                        transaction.commit();
                    }
                }
            }
            return true;
        });
    }

    @Override
    public boolean delete(Access x) {
        // Removes every row with the object's instanceId rather than the single row with x.id; the
        // value is written into the SQL text.
        return Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + Access.TABLE_NAME
                + " WHERE " + "INSTANCE_ID=" + x.instanceId);
    }

    /**
     * Reads the current time from the database rather than this machine, so the window matches the
     * TIME values written with CURRENT TIMESTAMP. With ACCESS_PERIOD at 30 seconds and a current
     * time of 12:00:00, rows from 11:59:29 to 12:00:31 stay and all others are deleted.
     */
    public static boolean clearAccessList() {
        return Database.getInstance().updateWithRetry("Clear access log.", () -> {
            try (Statement statement = Database.getInstance().createStatement()) {
                try (ResultSet r = statement.executeQuery("VALUES CURRENT TIMESTAMP")) {
                    if (r.next()) {
                        Timestamp current = r.getTimestamp(1);
                        // The result set is closed before the same statement runs the delete.
                        r.close();
                        Timestamp minimum = new Timestamp(AccessTime.getLowerBound(current.getTime()));
                        Timestamp maximum = new Timestamp(AccessTime.getUpperBound(current.getTime()));
                        statement.executeUpdate("DELETE FROM " + Access.TABLE_NAME
                                + " WHERE TIME<TIMESTAMP('" + minimum + "') OR TIME>TIMESTAMP('" + maximum + "')");
                    }
                }
            }
            return true;
        });
    }

    /**
     * Counts rows of every instance except this one, whose id comes from Info. When the query
     * lambda returns null, the method returns Integer.MAX_VALUE, so an unknown count comes back as
     * the largest int rather than zero.
     */
    public static int getAccessCount() {
        Integer result = Database.getInstance().queryWithRetry("Get access count.", () -> {
            try (Statement statement = Database.getInstance().createStatement()) {
                try (ResultSet r = statement.executeQuery("SELECT COUNT(*) FROM " + Access.TABLE_NAME
                        + " WHERE INSTANCE_ID<>" + Info.getInstance().getInstanceId())) {
                    if (r.next()) {
                        return r.getInt(1);
                    }
                }
            }
            return null;
        });
        
        return (result != null) ? result : Integer.MAX_VALUE;
    }

    /**
     * Deletes all rows of all instances, unlike delete, which removes the rows of one instance.
     */
    public static boolean emptyAccessList() {
        return Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + Access.TABLE_NAME);
    }
}
