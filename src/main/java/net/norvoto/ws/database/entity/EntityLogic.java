package net.norvoto.ws.database.entity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.commons.structure.ModifiableObject;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.structure.RecordConnection;

/**
 * This class handles all CRDU functions for the provided class.
 *
 * @param <T> Type of the data object.
 */
public class EntityLogic<T extends DatabaseObjectInterface> {

    public <V extends DatabaseObjectInterface> Boolean hasRecordWithId(Class<V> c, Integer id) {

        if (id == null) {
            return false;
        }

        String tableName;

        Entity entity = c.getAnnotation(Entity.class);
        tableName = entity.tableName();

        // Load the record from the table
        Boolean result = Database.getInstance().queryWithRetry("Has record in table '" + tableName + "' with id: " + id, () -> {
            // Create the query string 
            StringBuilder query = new StringBuilder();
            query.append("SELECT COUNT(*) FROM ");
            query.append(tableName).append(" WHERE ");
            query.append(tableName).append("_ID=").append(id);

            // Execute the query
            try (Statement s = Database.getInstance().createStatement();
                    ResultSet r = s.executeQuery(query.toString())) {
                if (r.next()) {
                    return 0 < r.getInt(1);
                }
            }
            return false;
        });

        return result;
    }

        public <V extends DatabaseObjectInterface> Integer getRecordCount(Class<V> c) {
        return getRecordCount(c, (String)null);
        }

        public <V extends DatabaseObjectInterface> Integer getRecordCount(String tableName) {
        return getRecordCount(tableName, (String)null);
        }

        public <V extends DatabaseObjectInterface> Integer getRecordCount(Class<V> c, RecordConnection connection) {
        return getRecordCount(c, connection.getCondition());
    }

    public <V extends DatabaseObjectInterface> Integer getRecordCount(String tableName, RecordConnection connection) {
        return getRecordCount(tableName, connection.getCondition());
    }

        public <V extends DatabaseObjectInterface> Integer getRecordCount(Class<V> c, String condition) {

        String tableName;

        Entity entity = c.getAnnotation(Entity.class);
        tableName = entity.tableName();

        return getRecordCount(tableName, condition);
    }

    public <V extends AbstractDatabaseObject> Integer getRecordCount(String tableName, String condition) {

        // Load the record from the table
        return Database.getInstance().queryWithRetry("Get record count of table " + tableName + " with codition: " + condition, () -> {
            // Create the query string 
            StringBuilder query = new StringBuilder();
            query.append("SELECT COUNT(*) FROM ");
            query.append(tableName);

            boolean hasCondition = condition != null && !condition.trim().isEmpty();
            if (hasCondition) {

                query.append(" WHERE ");

                query.append("(").append(condition).append(")");

            }

            // Execute the query
            try (Statement s = Database.getInstance().createStatement();
                    ResultSet r = s.executeQuery(query.toString())) {
                if (r.next()) {
                    return r.getInt(1);
                }
            }
            return null;
        });
    }

    public <V extends DatabaseObjectInterface> List<V> loadList(Class<V> c) {
        return loadList(c, (String) null);
    }

    public <V extends DatabaseObjectInterface> List<V> loadList(Class<V> c, RecordConnection connection) {
        return loadList(c, connection.getCondition());
    }

    public <V extends DatabaseObjectInterface> List<V> loadList(Class<V> c, String condition) {

        String tableName;

        Entity entity = c.getAnnotation(Entity.class);
        tableName = entity.tableName();

        List<V> result = Database.getInstance().queryWithRetry("Load record list from table " + tableName, () -> {
            List<V> list = new ArrayList();
            StringBuilder query = new StringBuilder();

            query.append("SELECT * FROM ");
            query.append(tableName);

            boolean hasCondition = condition != null && !condition.trim().isEmpty();
            if (hasCondition) {

                if (condition != null && !condition.startsWith("ORDER BY")) {
                    query.append(" WHERE ");
                } else {
                    query.append(" ");
                }

                boolean order = condition.contains("ORDER");
                if (!order) {
                    query.append("(");
                }

                query.append(condition);

                if (!order) {
                    query.append(")");
                }

            }

            // DEBUG: If the table name is null print the query
            if (tableName == null || tableName.isEmpty()) {
                System.out.println(query);
            }

            try (Statement s = Database.getInstance().createStatement();
                    ResultSet r = s.executeQuery(query.toString())) {
                while (r.next()) {
                    T x = (T) c.newInstance();
                    load(r, x);
                    list.add((V) x);
                }
            }

            return list;
        });

        return result != null ? result : new ArrayList();
    }

    /**
     * Loads the provided object from the database using the provided result set.
     * @param r
     * @param x
     * @throws java.lang.Exception
     */
    public void load(ResultSet r, T x) throws Exception {
        loadSystemData(r, x);

        // If the object has a modification flag reset it
        if (x instanceof ModifiableObject) {
            ((ModifiableObject) x).setModified(false);
        }
    }

    /**
     * Tries to load the data object from the database.
     * @param x
     * @return true if the object could be loaded
     */
    public boolean load(T x) {
        if (x.getId() == null) {
            x.clear();
            return false;
        }

        final String tableName = getTableName(x);

        // Load the record from the table
        Boolean result = Database.getInstance().queryWithRetry("Load record from table.", () -> {
            // Create the query string 
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM ");
            query.append(tableName);
            query.append(" WHERE ");
            query.append(tableName).append("_ID = ").append(x.getId());

            // Execute the query
            try (Statement s = Database.getInstance().createStatement();
                    ResultSet r = s.executeQuery(query.toString())) {
                if (r.next()) {
                    load(r, x);
                    return true;
                }
                x.clear();
            }
            return false;
        });

        return result != null ? result : false;
    }

    /**
     * Tries to load a object from the database using the provided condition.
     * @param condition condition used for the query. If the condition ist empty
     * all records will be loaded and the first records will be used like load(T x).
     * @param x Object to store the record data in.
     * @return true if a record was loaded.
     */
    public boolean load(String condition, T x) {
        final String tableName = getTableName(x);

        // Load the record from the table
        Boolean result = Database.getInstance().queryWithRetry("Load record with condition from table " + tableName, () -> {
            // Create the query string 
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM ");
            query.append(tableName);
            query.append((condition != null && !condition.trim().isEmpty() ? " WHERE " + condition : ""));

            // Execute the query
            try (Statement s = Database.getInstance().createStatement();
                    ResultSet r = s.executeQuery(query.toString())) {
                if (r.next()) {
                    load(r, x);
                    return true;
                }
                x.clear();

            }
            return false;
        });

        return result != null ? result : false;
    }

    /**
     * Loads the system columns for the provided data object. Only the following records
     * creator, locker, lock session id and creation time will be set.
     * @param x
     * @throws java.lang.Exception
     */
    public void loadSystemData(T x) throws Exception {
        if (x.getId() == null) {
            x.clear();
            return;
        }

        final String tableName = getTableName(x);

        // Create the query string 
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        if (DatabaseConfiguration.isAuthenticationEnabled()) {
            query.append("SYSTEM_CREATOR,");
            query.append("SYSTEM_LOCKER,");
            query.append("SYSTEM_LOCK_SESSION_ID,");
        }
        query.append("SYSTEM_CREATION_TIME");
        query.append(" FROM ")
                .append(tableName);
        query.append(" WHERE ")
                .append(tableName).append("_ID = ").append(x.getId());

        // Execute the query
        try (Statement st = Database.getInstance().createStatement();
                ResultSet r = st.executeQuery(query.toString())) {
            if (r.next()) {
                loadSystemData(r, x);
            }
        }
    }

    protected String getTableName(T x) {
        // Load the class from the object
        Class<? extends DatabaseObjectInterface> c = x.getClass();
        // Get the entity annotation
        return c.getAnnotation(Entity.class).tableName();
    }

    protected void loadSystemData(ResultSet r, T x) throws SQLException {
        if (DatabaseConfiguration.isAuthenticationEnabled()) {
            x.setCreator(Database.getInstance().getUserHandler().getUser((Integer)r.getObject("SYSTEM_CREATOR")));
            x.setLocker(Database.getInstance().getUserHandler().getUser((Integer)r.getObject("SYSTEM_LOCKER")));
            x.setLockSessionId((Long)r.getObject("SYSTEM_LOCK_SESSION_ID"));
        }
        x.setCreationTime(r.getTimestamp("SYSTEM_CREATION_TIME"));
    }

    public boolean store(T x) {
        return false;
    }

    /**
     * Removes the provided data object from the databse.
     * @param x
     */
    public boolean delete(T x) {
                if (x.getId() == null) {
                    return false;
                }

        String tableName = getTableName(x);

                return Database.getInstance().getQueryExecutor().executeUpdate((
                        "DELETE FROM " + tableName + " WHERE " + tableName + "_ID="
                                + x.getId()));
        }
    
}
