/*
 * Layers Derby users and privileges over the single-user Derby engine. New connections carry the
 * credentials held in authentication, one per thread through the pool, and each gets schema APP
 * set before use. Login proves the credentials with a trial connection, then closes the pooled
 * connections so every thread reconnects as the new user, loads the user record with its group
 * privileges and writes the user list file. User and privilege rows change through
 * updateWithRetry, whose false result the methods turn into DatabaseException code 0. Record locks
 * write the user id and the login session id into the locked row.
 */
package net.norvoto.ws.database;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.derby.drda.NetworkServerControl;

import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.client.ClientSettings;
import net.norvoto.ws.database.error.DatabaseException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.server.ServerSettings;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * Multi-user Derby engine. Every user is a Derby user (built-in authentication, stored as
 * database properties); the administrator is the database owner APP. The users and their
 * privileges are kept in the USER_DATA and USER_PRIVILEGES tables, which triggers use to fill
 * SYSTEM_CREATOR on every insert. In client mode the same database is reached through the
 * network server.
 */
public class DerbyMultiEngine extends DerbySimpleEngine implements DatabaseMultiEngineInterface {

    /**
     * Derby account of the administrator: the owner of the APP schema.
     */
    private static final String ROOT_ACCOUNT = "APP";

    /**
     * Registered privileges by name, filled from Privilege.PRIVILEGES in the constructor and by
     * addPrivilege; a later privilege with the same name replaces the earlier one.
     */
    private final Map<String, Privilege> privileges = new ConcurrentHashMap<>();
    /**
     * Closed on login, logoff and shutdown, so no thread keeps working on a connection opened with
     * earlier credentials.
     */
    private final ConnectionPool pool = new ConnectionPool();
    /** Credentials new connections are made with. */
    private User authentication;
    /** The logged in user, null before login. */
    private User user;
    /**
     * Set only through setSsl and read by connect only in client mode.
     */
    private boolean ssl = false;
    /** Id of the current login session; every login gets a new one. */
    private long loginSession = sessionId;
    /**
     * Added to sessionId so each login in this process gets its own session id: with sessionId
     * 1000 the first login gives 1001, the second 1002.
     */
    private int logins = 0;

    /**
     * Tables of the users, registered in every multi-user database.
     */
    public static class UserDataStructure extends AbstractDataStructure {

        @Override
        public void build() {
            // NAME is the login name loadUser searches by; ACCOUNT is compared with CURRENT_USER
            // by the creator triggers.
            addTable(new Table("USER_DATA", null, DatabaseBundle.getString("DB_USER_DATA"), false) {
                @Override
                public void initialize() {
                    addField(new Field("USER_DATA_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                    addField(new Field("NAME", "VARCHAR(128)", "NOT NULL"));
                    // Derby authorization id, what CURRENT_USER gives for the user.
                    addField(new Field("ACCOUNT", "VARCHAR(128)", "NOT NULL"));
                    addField(new Field("PUBLIC_NAME", "VARCHAR(128)"));
                    addField(new Field("USER_GROUP_ID", "INTEGER"));
                }
            });
            // One row per granted privilege name; setPrivilege deletes before it inserts, so
            // granting the same name twice through it leaves one row.
            addTable(new Table("USER_PRIVILEGES", null, DatabaseBundle.getString("DB_USER_PRIVILEGES"), false) {
                @Override
                public void initialize() {
                    addField(new Field("USER_PRIVILEGES_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                    addField(new Field("USER_DATA_ID", "INTEGER", "NOT NULL"));
                    addField(new Field("PRIVILEGE_NAME", "VARCHAR(64)", "NOT NULL"));
                }
            });
        }

        @Override
        public String getKey() {
            return "database.users";
        }

        @Override
        public BigDecimal getVersion() {
            return BigDecimal.ONE;
        }
    }

    public DerbyMultiEngine() {
        // Relative database names, as the clients address the server's database, are resolved
        // in the application directory.
        if (System.getProperty("derby.system.home") == null) {
            System.setProperty("derby.system.home", Info.getInstance().getPath());
        }
        // Registered structures appear in getDataStructures, which create and repair walk to add
        // the creator triggers.
        registerDataStructure(UserDataStructure.class);
        registerDataStructure(net.norvoto.ws.database.user.UserGroupDataStructure.class);
        // Done in the constructor so getPrivilege and getDefaultPrivileges know the built-in
        // privileges before any user is created.
        for (Privilege p : Privilege.PRIVILEGES) {
            addPrivilege(p);
        }
    }

    // ================================================== Connections

    private static String getAccount(User u) {
        // Both the ACCOUNT column and the Derby user name come from this value, so the triggers
        // can match CURRENT_USER against ACCOUNT.
        return u.isRoot() ? ROOT_ACCOUNT : u.getName();
    }

    /**
     * Derby user name: the account as a delimited identifier, so its case is kept.
     */
    private static String getDerbyUserName(User u) {
        // Example: account bob becomes "bob", which Derby keeps as lower-case bob instead of
        // upper-casing it to BOB; a quote inside is doubled, O"Neil becoming "O""Neil".
        return "\"" + getAccount(u).replace("\"", "\"\"") + "\"";
    }

    private static String getDerbyPassword(User u) {
        // Setting a Derby password and connecting both go through this method, so the stored and
        // the presented password are the same Base64 text of the password bytes; a null password
        // becomes the empty string.
        return u.getPassword() == null ? "" : Base64.getEncoder().encodeToString(u.getPassword());
    }

    /**
     * A null user sends no credentials at all.
     */
    private Connection connect(User u, String attributes) throws SQLException {
        Properties p = new Properties();
        if (u != null) {
            p.setProperty("user", getDerbyUserName(u));
            p.setProperty("password", getDerbyPassword(u));
        }
        if (getMode() == DatabaseMode.CLIENT_MODE) {
            // The timeout constant is treated as milliseconds and cut to whole seconds, e.g. 5000
            // gives "5"; any value under 1000 gives "0".
            p.setProperty("loginTimeout", String.valueOf(DatabaseConstants.CONNECTION_NORMAL_TIMEOUT / 1000));
            if (ssl) {
                // The SSL mode Derby's network server runs with (DerbyServer starts it with
                // Derby's own setting, derby.drda.sslMode, which is off unless set).
                p.setProperty("ssl", System.getProperty("derby.drda.sslMode", "off"));
            }
        }
        // attributes is appended to the database name, e.g. ";shutdown=true" from shutdown.
        return DriverManager.getConnection(getProtocol() + getName() + attributes, p);
    }

    @Override
    public Connection getConnection(User dbUser) throws Exception {
        // This connection does not go into the pool, so the caller owns it and must close it.
        Connection c = connect(dbUser, "");
        // Derby's default schema is the connecting user's name, so without this an unqualified
        // table name would be looked up in the user's own schema instead of APP.
        try (Statement s = c.createStatement()) {
            s.execute("SET SCHEMA APP");
        }
        return c;
    }

    /**
     * The connection of the current thread, opened with the credentials set up for the engine.
     */
    @Override
    public Connection getConnection() throws SQLException {
        Connection c = pool.get();
        // A pooled connection that has been closed is replaced by a new one for this thread.
        if (c == null || c.isClosed()) {
            c = connect(authentication, "");
            try (Statement s = c.createStatement()) {
                s.execute("SET SCHEMA APP");
            }
            // Stored under the current thread, replacing any closed connection it had.
            pool.put(c);
        }
        return c;
    }

    @Override
    public Connection getConnectionWithExtendedTimeout() throws SQLException {
        // Same pooled connection as getConnection; no longer timeout is applied here.
        return getConnection();
    }

    @Override
    public Connection getConnectionWithLongTimeout() throws SQLException {
        return getConnection();
    }

    /**
     * True when the engine answers, even if it refuses the credentials.
     */
    @Override
    public boolean hasConnection() {
        // Opens and closes a fresh connection on each call. A refusal of the credentials counts as
        // reachable, any other failure as not; DatabaseQueryExecutor relies on this, so a server
        // that answers but rejects the login never triggers the connection-lost dialog.
        try (Connection c = connect(authentication, "")) {
            return c != null;
        } catch (Exception e) {
            return DatabaseError.isAuthenticationError(e);
        }
    }

    /**
     * A database that refuses the credentials exists as well.
     */
    @Override
    public boolean exists() {
        try (Connection c = connect(authentication, "")) {
            return c != null;
        } catch (Exception e) {
            // Only a missing database gives false here; an authentication refusal, a database
            // booted by another program or a connection error all count as existing.
            if (DatabaseError.missingDatabaseError(e)) {
                return false;
            }
            return DatabaseError.isAuthenticationError(e) || DatabaseError.databaseAlreadyUsdedError(e) || DatabaseError.isConnectionError(e);
        }
    }

    @Override
    public void shutdown() throws DatabaseException {
        // Settings are stopped and the pooled connections closed before the shutdown connection is
        // made.
        settings().stop();
        pool.closeAllConnections();
        try {
            // Derby reports a successful shutdown with an SQLException; only state 08004, rejected
            // credentials, turns into DatabaseException code 6, any other exception is dropped.
            connect(authentication, ";shutdown=true").close();
        } catch (SQLException e) {
            // A successful shutdown is reported by an exception as well.
            if ("08004".equals(e.getSQLState())) {
                throw new DatabaseException(6, e);
            }
        }
    }

    @Override
    public DatabaseMode getMode() {
        return mode;
    }

    @Override
    public void setSsl(boolean enabled) {
        // Stays off unless the configuration enables SSL as well, whatever the caller asks.
        ssl = enabled && DatabaseConfiguration.isSslEnabled();
    }

    // ================================================== Creation, structure

    /**
     * Creates the database with the given administrator, switches on authentication and logs the
     * administrator in.
     *
     * @param root Administrator with its password.
     * @param inMemory Build the database in memory first.
     * @param installSampleStructure Install the structures the modules need.
     * @param installSampleData Install sample data.
     */
    @Override
    public void create(User root, boolean inMemory, boolean installSampleStructure, boolean installSampleData) throws Exception {
        // Set before the database is built, so the connection opened below uses the
        // administrator's account APP as Derby user and the tables land in schema APP.
        setupAuthentication(root);
        // The administrator is the session user while the structures and sample data go in.
        user = root;
        super.create(inMemory, installSampleStructure, installSampleData);
        // Triggers go in only after the parent create has built every table, since each trigger
        // names its table.
        Connection c = getConnection();
        try (Statement s = c.createStatement()) {
            for (AbstractDataStructure d : getDataStructures()) {
                for (Table t : d.getTables()) {
                    addTriggers(s, t);
                }
            }
        }
        // user is already root here, and the record must exist before the Derby password is stored
        // and authentication is required.
        storeUser(root);
        // The administrator's Derby password has to be set before authentication is switched on,
        // or the next boot would refuse every login.
        setDatabaseProperty(c, "derby.user." + getDerbyUserName(root), getDerbyPassword(root));
        setDatabaseProperty(c, "derby.authentication.provider", "BUILTIN");
        setDatabaseProperty(c, "derby.connection.requireAuthentication", "true");
        // Authentication is switched on by the next boot.
        shutdown();
        // Reconnects after the shutdown, which boots the database with authentication on and
        // checks the administrator's credentials.
        login(root);
    }

    private void setDatabaseProperty(Connection c, String key, String value) throws SQLException {
        try (CallableStatement cs = c.prepareCall("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)")) {
            cs.setString(1, key);
            cs.setString(2, value);
            cs.execute();
        }
    }

    /**
     * Repairs the structures and renews the triggers of every table.
     */
    @Override
    public void repair() throws DatabaseException {
        // The parent repair runs first so tables it adds exist before their triggers are created.
        super.repair();
        updateWithRetry("Renew triggers.", () -> {
            try (Statement s = getConnection().createStatement()) {
                for (AbstractDataStructure d : getDataStructures()) {
                    for (Table t : d.getTables()) {
                        // Dropped first because CREATE TRIGGER fails on an existing name;
                        // removeTriggers tolerates a missing trigger, so new tables pass too.
                        removeTriggers(s, t);
                        addTriggers(s, t);
                    }
                }
            }
            return true;
        });
    }

    /**
     * Rebuilds every table and its indexes in place (Derby table compression), so the users and
     * their passwords, which a copy into a new database would lose, stay.
     */
    @Override
    public boolean rebuild() throws DatabaseException {
        // A one-element array lets the lambda record failure; it stays true unless the task
        // catches an exception.
        boolean[] success = {true};
        new WorkingDialog(DatabaseBundle.getString("DB_REBUILD_DB") + "...", systemMode).showDialog(() -> {
            try {
                Connection c = getConnection();
                // The third argument 1 asks Derby to rebuild the indexes one after another; a
                // failure on one table stops the remaining ones.
                try (CallableStatement cs = c.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, 1)")) {
                    for (String table : DatabaseUtils.getTables(c)) {
                        cs.setString(1, "APP");
                        cs.setString(2, table);
                        cs.execute();
                    }
                }
            } catch (Exception e) {
                Log.error("Rebuild database.", e);
                success[0] = false;
            }
        });
        return success[0];
    }

    private static String getTriggerName(Table table) {
        // Example: table INVOICE gives INVOICE_CREATOR_TRIGGER; addTriggers and removeTriggers
        // must use the same name.
        return table.getName() + "_CREATOR_TRIGGER";
    }

    /**
     * Fills SYSTEM_CREATOR of every inserted row with the id of the inserting user. Tables
     * without a "<table>_ID" key get no trigger.
     */
    @Override
    public void addTriggers(Statement s, Table table) throws SQLException {
        String id = table.getName() + "_ID";
        if (!table.hasField(id)) {
            return;
        }
        // For table INVOICE this creates INVOICE_CREATOR_TRIGGER, which after each insert sets the
        // creator field of the row whose INVOICE_ID equals the new one. The subquery yields NULL
        // when no user record has the current Derby account, and MIN takes the lowest id when
        // several do.
        s.execute("CREATE TRIGGER " + getTriggerName(table) + " AFTER INSERT ON " + table.getName()
                + " REFERENCING NEW AS N FOR EACH ROW UPDATE " + table.getName() + " SET "
                + DatabaseSystemFields.SYSTEM_CREATOR + "=(SELECT MIN(USER_DATA_ID) FROM USER_DATA WHERE ACCOUNT=CAST(CURRENT_USER AS VARCHAR(128))) WHERE "
                + id + "=N." + id);
    }

    @Override
    public void removeTriggers(Statement s, Table table) throws SQLException {
        // Same check as in addTriggers, so a table that never got a trigger is not touched.
        if (!table.hasField(table.getName() + "_ID")) {
            return;
        }
        try {
            s.execute("DROP TRIGGER " + getTriggerName(table));
        } catch (SQLException e) {
            // 42X94: the trigger does not exist yet.
            if (!"42X94".equals(e.getSQLState())) {
                throw e;
            }
        }
    }

    /**
     * Clears the data; only the administrator may do it.
     */
    @Override
    public void clear(User user) throws Exception {
        // A missing user or one without the ROOT privilege gets code 6, the same code used for
        // rejected credentials; users for which isRoot is true pass without a query.
        if (user == null || !checkUserPrivilege(user, Privilege.ROOT)) {
            throw new DatabaseException(6);
        }
        clear();
    }

    // ================================================== Login

    @Override
    public void setupAuthentication(User user) {
        // Only new connections use these credentials; pooled ones keep the old ones until closed.
        authentication = user;
    }

    @Override
    public void login() throws Exception {
        // Logs in with the credentials already set, e.g. after setupAuthentication.
        login(authentication);
    }

    /**
     * Logs in with the credentials of the user.
     *
     * @throws DatabaseException Code 6 when the name or password is wrong.
     */
    @Override
    public void login(User dbUser) throws Exception {
        if (dbUser == null) {
            throw new DatabaseException(6);
        }
        try {
            // The trial connection checks the credentials before any state changes, so a failed
            // login leaves the previous session as it was.
            connect(dbUser, "").close();
        } catch (SQLException e) {
            // Rejected credentials become code 6; any other failure, such as an unreachable
            // server, is rethrown unchanged.
            if (DatabaseError.isAuthenticationError(e)) {
                throw new DatabaseException(6, e);
            }
            throw e;
        }
        // Closing the pool makes every thread reconnect with the new credentials on its next
        // getConnection.
        pool.closeAllConnections();
        setupAuthentication(dbUser);
        // Must come after setupAuthentication, since the lookup runs on a connection opened with
        // the new credentials.
        if (loadUser(dbUser.getName()) == null) {
            // A database whose administrator has no user record yet.
            storeUser(dbUser);
        }
        user = loadSessionUser(dbUser);
        // Each login gets a new session id, so locks taken in an earlier session of the same user
        // no longer count as this session's.
        loginSession = sessionId + ++logins;
        storeUsersFile();
        // Fired after user and session are set, so listeners already see the new login.
        actionListenerSet.fireActionPerformed(ACTION_LOGIN);
    }

    @Override
    public void logoff() throws Exception {
        // Pooled connections close even when no one is logged in; the logout action fires only
        // when a user was.
        pool.closeAllConnections();
        if (user != null) {
            user = null;
            actionListenerSet.fireActionPerformed(ACTION_LOGOUT);
        }
    }

    @Override
    public boolean isLoggedIn() {
        return user != null;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public User getRoot() {
        // A new object on each call, holding only the localized administrator name.
        return new User(DatabaseBundle.getString("DB_ADMIN_NAME"));
    }

    @Override
    public boolean checkUser(User dbUser) throws Exception {
        // Unlike login this changes nothing; only rejected credentials give false, other errors
        // propagate.
        try (Connection c = connect(dbUser, "")) {
            return c != null;
        } catch (SQLException e) {
            if (DatabaseError.isAuthenticationError(e)) {
                return false;
            }
            throw e;
        }
    }

    /**
     * Writes the user names (without passwords) for the login dialog.
     */
    private void storeUsersFile() {
        Properties properties = new Properties();
        for (User u : getUsers()) {
            // The copy's password is cleared, so the stored properties hold names and user data
            // without it.
            User copy = u.clone();
            copy.setPassword(null);
            User.storeUser(properties, copy);
        }
        // Properties.store with a Writer writes characters unescaped, and the UTF-8 writer keeps
        // non-Latin names intact; a failed write is only logged.
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(Database.getInstance().getUserHandler().getUsersFilePath()), StandardCharsets.UTF_8)) {
            properties.store(w, "Users");
        } catch (Exception e) {
            Log.error("Store users file.", e);
        }
    }

    /**
     * Reloads the logged in user, so privilege changes made by others apply.
     */
    @Override
    public void refreshStatus() {
        if (user != null) {
            // When the reload fails the current user is kept, so a failed query does not end the
            // session.
            User loaded = loadSessionUser(user);
            if (loaded != null) {
                user = loaded;
            }
        }
    }

    /**
     * The stored record of the user with its password and with the privileges of its group added
     * to its own, as the logged in user checks them.
     */
    private User loadSessionUser(User u) {
        User loaded = loadUser(u.getName());
        if (loaded != null) {
            // readUser sets no password, so the password of the passed user is copied onto the
            // loaded record.
            loaded.setPassword(u.getPassword());
            // Group privilege names are added to the user's own, so privilege checks see both.
            loaded.getPrivilegeNames().addAll(getGroupPrivilegeNames(loaded));
        }
        return loaded;
    }

    // ================================================== Users

    private static User readUser(ResultSet r) throws SQLException {
        User u = new User(r.getString("NAME"));
        u.setId(r.getInt("USER_DATA_ID"));
        u.setPublicName(r.getString("PUBLIC_NAME"));
        // getObject keeps a NULL group as null, where getInt would give 0.
        u.setGroupId((Integer) r.getObject("USER_GROUP_ID"));
        return u;
    }

    /**
     * Loads the users with the given condition (with "?" for the parameters), their privilege
     * names included.
     */
    private Set<User> loadUsers(String condition, Object... parameters) {
        // The first query picks the users; the second reads every privilege row and keeps the
        // names of the loaded users only. condition starts with a space, e.g. " WHERE NAME=?", or
        // is empty for all users.
        Set<User> users = queryWithRetry("Load users.", () -> {
            Map<Integer, User> loaded = new HashMap<>();
            try (PreparedStatement ps = getConnection().prepareStatement("SELECT * FROM USER_DATA" + condition)) {
                for (int i = 0; i < parameters.length; i++) {
                    // Parameters bind in order to the "?" marks, JDBC counting from 1.
                    ps.setObject(i + 1, parameters[i]);
                }
                try (ResultSet r = ps.executeQuery()) {
                    while (r.next()) {
                        User u = readUser(r);
                        loaded.put(u.getId(), u);
                    }
                }
            }
            try (Statement s = getConnection().createStatement();
                 ResultSet r = s.executeQuery("SELECT USER_DATA_ID, PRIVILEGE_NAME FROM USER_PRIVILEGES")) {
                while (r.next()) {
                    User u = loaded.get(r.getInt(1));
                    if (u != null) {
                        u.getPrivilegeNames().add(r.getString(2));
                    }
                }
            }
            return new TreeSet<>(loaded.values());
        });
        // A failed query gives an empty set, so callers see the same result as for no match.
        return users != null ? users : new TreeSet<>();
    }

    private User loadUser(String name) {
        Set<User> users = loadUsers(" WHERE NAME=?", name);
        // With several records of the same name, the first in the set's order is taken.
        return users.isEmpty() ? null : users.iterator().next();
    }

    /**
     * Inserts the user record with the privileges of the user object.
     */
    private void storeUser(User u) throws Exception {
        if (!updateWithRetry("Store user.", () -> {
            try (PreparedStatement ps = getConnection().prepareStatement(
                    "INSERT INTO USER_DATA (NAME, ACCOUNT, PUBLIC_NAME, USER_GROUP_ID) VALUES (?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, u.getName());
                ps.setString(2, getAccount(u));
                ps.setString(3, u.getPublicName());
                // Setting the SQL type lets a null group id be stored as NULL.
                ps.setObject(4, u.getGroupId(), java.sql.Types.INTEGER);
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next()) {
                        // The generated id is written back into the user object; the privilege
                        // rows below need it.
                        u.setId(keys.getInt(1));
                    }
                }
            }
            return true;
        })) {
            throw new DatabaseException(0, "Store user: " + u.getName());
        }
        for (String p : u.getPrivilegeNames()) {
            // Privileges go in one by one after the insert, because each row needs the new
            // USER_DATA_ID.
            setPrivilege(user, u, p, true);
        }
    }

    @Override
    public Set<User> getUsers() {
        return loadUsers("");
    }

    @Override
    public boolean hasUser(User dbUser) throws Exception {
        return loadUser(dbUser.getName()) != null;
    }

    /**
     * Creates the Derby user and its record with the default privileges.
     */
    @Override
    public void createUser(User user, User dbUser) throws Exception {
        // The Derby account is registered before the user record is written.
        setDatabaseProperty(getConnection(), "derby.user." + getDerbyUserName(dbUser), getDerbyPassword(dbUser));
        for (Privilege p : getDefaultPrivileges()) {
            // Default privileges are added to the passed object's own names, so storeUser inserts
            // them with the record.
            dbUser.getPrivilegeNames().add(p.getName());
        }
        storeUser(dbUser);
    }

    /**
     * Stores the group and the own privileges of the target user.
     */
    @Override
    public void setUserPrivileges(User user, User targetUser) throws Exception {
        if (!updateWithRetry("Set user privileges.", () -> {
            Connection c = getConnection();
            try (PreparedStatement group = c.prepareStatement("UPDATE USER_DATA SET USER_GROUP_ID=? WHERE USER_DATA_ID=?");
                 PreparedStatement delete = c.prepareStatement("DELETE FROM USER_PRIVILEGES WHERE USER_DATA_ID=?");
                 PreparedStatement insert = c.prepareStatement("INSERT INTO USER_PRIVILEGES (USER_DATA_ID, PRIVILEGE_NAME) VALUES (?,?)")) {
                // A null group id clears the group in the database.
                group.setObject(1, targetUser.getGroupId(), java.sql.Types.INTEGER);
                group.setInt(2, targetUser.getId());
                group.executeUpdate();
                delete.setInt(1, targetUser.getId());
                // All own privilege rows are deleted and the target's current names inserted, so
                // the stored set ends up equal to the object's.
                delete.executeUpdate();
                for (String p : targetUser.getPrivilegeNames()) {
                    insert.setInt(1, targetUser.getId());
                    insert.setString(2, p);
                    insert.executeUpdate();
                }
            }
            return true;
        })) {
            throw new DatabaseException(0, "Set privileges of user: " + targetUser.getName());
        }
    }

    @Override
    public void setPrivilege(User user, User targetUser, String privilege, boolean grant) throws Exception {
        if (!updateWithRetry("Set privilege.", () -> {
            Connection c = getConnection();
            try (PreparedStatement delete = c.prepareStatement("DELETE FROM USER_PRIVILEGES WHERE USER_DATA_ID=? AND PRIVILEGE_NAME=?");
                 PreparedStatement insert = c.prepareStatement("INSERT INTO USER_PRIVILEGES (USER_DATA_ID, PRIVILEGE_NAME) VALUES (?,?)")) {
                delete.setInt(1, targetUser.getId());
                delete.setString(2, privilege);
                // Deleting first means granting twice leaves one row, and revoking just deletes.
                delete.executeUpdate();
                if (grant) {
                    insert.setInt(1, targetUser.getId());
                    insert.setString(2, privilege);
                    insert.executeUpdate();
                }
            }
            return true;
        })) {
            throw new DatabaseException(0, "Set privilege " + privilege + " of user: " + targetUser.getName());
        }
    }

    @Override
    public void setPrivilegeForAll(Privilege privilege) throws Exception {
        setPrivilegeForAll(privilege.getName());
    }

    /**
     * Grants the privilege to every user that does not have it yet.
     */
    @Override
    public void setPrivilegeForAll(String privilegeName) throws Exception {
        if (!updateWithRetry("Set privilege for all.", () -> {
            // Adds a row for each user that lacks the privilege, so running it again adds nothing:
            // with users 1, 2 and 3 where 2 already has it, only 1 and 3 get rows.
            try (PreparedStatement ps = getConnection().prepareStatement(
                    "INSERT INTO USER_PRIVILEGES (USER_DATA_ID, PRIVILEGE_NAME) SELECT USER_DATA_ID, ? FROM USER_DATA "
                    + "WHERE USER_DATA_ID NOT IN (SELECT USER_DATA_ID FROM USER_PRIVILEGES WHERE PRIVILEGE_NAME=?)")) {
                ps.setString(1, privilegeName);
                ps.setString(2, privilegeName);
                ps.executeUpdate();
            }
            return true;
        })) {
            throw new DatabaseException(0, "Set privilege for all: " + privilegeName);
        }
    }

    /**
     * Sets the Derby password of the target user to its current password.
     */
    @Override
    public void setUserPassword(User user, User targetUser) throws Exception {
        setDatabaseProperty(getConnection(), "derby.user." + getDerbyUserName(targetUser), getDerbyPassword(targetUser));
        // When the target equals the session user, the new password also goes into authentication,
        // so later connections use it; open pooled connections stay as they are.
        if (targetUser.equals(this.user)) {
            this.user.setPassword(targetUser.getPassword());
            authentication = this.user;
        }
    }

    /**
     * Gives the target user the display name of dbUser; the login name stays.
     */
    @Override
    public void renameUser(User user, User targetUser, User dbUser) throws Exception {
        if (!updateWithRetry("Rename user.", () -> {
            // Only PUBLIC_NAME changes, found by login NAME; the Derby account stays.
            try (PreparedStatement ps = getConnection().prepareStatement("UPDATE USER_DATA SET PUBLIC_NAME=? WHERE NAME=?")) {
                ps.setString(1, dbUser.getPublicName());
                ps.setString(2, targetUser.getName());
                ps.executeUpdate();
            }
            return true;
        })) {
            throw new DatabaseException(0, "Rename user: " + targetUser.getName());
        }
    }

    /**
     * Removes the Derby user and its records. The administrator cannot be deleted.
     */
    @Override
    public void deleteUser(User user, User targetUser) throws Exception {
        if (targetUser.isRoot()) {
            throw new DatabaseException(0, "The administrator cannot be deleted.");
        }
        // Setting a Derby user property to null removes it, so the account can no longer log in.
        setDatabaseProperty(getConnection(), "derby.user." + getDerbyUserName(targetUser), null);
        if (!updateWithRetry("Delete user.", () -> {
            Connection c = getConnection();
            try (PreparedStatement privilege = c.prepareStatement("DELETE FROM USER_PRIVILEGES WHERE USER_DATA_ID IN (SELECT USER_DATA_ID FROM USER_DATA WHERE NAME=?)");
                 PreparedStatement data = c.prepareStatement("DELETE FROM USER_DATA WHERE NAME=?")) {
                privilege.setString(1, targetUser.getName());
                // Privilege rows are deleted first, since that delete finds their ids through
                // USER_DATA.
                privilege.executeUpdate();
                data.setString(1, targetUser.getName());
                data.executeUpdate();
            }
            return true;
        })) {
            throw new DatabaseException(0, "Delete user: " + targetUser.getName());
        }
    }

    // ================================================== Privileges

    @Override
    public void addPrivilege(Privilege privilege) {
        privileges.put(privilege.getName(), privilege);
    }

    /**
     * The registered privilege with the given name, or null.
     */
    @Override
    public Privilege getPrivilege(String name) {
        // ConcurrentHashMap.get rejects a null key, so a null name is answered here.
        return name == null ? null : privileges.get(name);
    }

    /**
     * Registered privileges granted to the user directly or through its group.
     */
    @Override
    public Set<Privilege> getUserPrivileges(User parentUser) throws Exception {
        Set<Privilege> result = new HashSet<>();
        User stored = loadSessionUser(parentUser);
        if (stored != null) {
            // Names not registered as privileges are dropped, and each call reads the database
            // afresh.
            for (String name : stored.getPrivilegeNames()) {
                Privilege p = getPrivilege(name);
                if (p != null) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    private Set<String> getGroupPrivilegeNames(User u) {
        // No group means no query and an empty set.
        if (u.getGroupId() == null) {
            return new HashSet<>();
        }
        Set<String> names = queryWithRetry("Load group privileges.", () -> {
            Set<String> result = new HashSet<>();
            try (PreparedStatement ps = getConnection().prepareStatement("SELECT PRIVILEGE_NAME FROM USER_GROUP_PRIVILEGE WHERE USER_GROUP_ID=?")) {
                ps.setInt(1, u.getGroupId());
                try (ResultSet r = ps.executeQuery()) {
                    while (r.next()) {
                        result.add(r.getString(1));
                    }
                }
            }
            return result;
        });
        // A failed group query leaves the user with only its own privileges.
        return names != null ? names : new HashSet<>();
    }

    @Override
    public boolean checkUserPrivilege(User dbUser, Privilege permission) throws Exception {
        return checkUserPrivilege(dbUser, permission.getName());
    }

    @Override
    public boolean checkUserPrivilege(User dbUser, String permission) throws Exception {
        if (dbUser.isRoot()) {
            return true;
        }
        Set<Privilege> granted = getUserPrivileges(dbUser);
        // ROOT grants everything; an unknown permission name gives null from getPrivilege, which
        // the set does not contain.
        return granted.contains(Privilege.ROOT) || granted.contains(getPrivilege(permission));
    }

    @Override
    public Set<Privilege> getPrivileges() {
        // A new set, so changes by the caller do not reach the registry.
        return new HashSet<>(privileges.values());
    }

    /**
     * Privileges whose name starts with the given key, e.g. "invoice".
     */
    @Override
    public Set<Privilege> getPrivileges(String databaseClass) {
        Set<Privilege> result = new HashSet<>();
        for (Privilege p : privileges.values()) {
            // The dot is appended, so "invoice" matches "invoice.edit" but not "invoices.edit".
            if (p.getName().startsWith(databaseClass + ".")) {
                result.add(p);
            }
        }
        return result;
    }

    @Override
    public Set<Privilege> getDefaultPrivileges() {
        Set<Privilege> result = new HashSet<>();
        for (Privilege p : privileges.values()) {
            if (p.isDefault()) {
                result.add(p);
            }
        }
        return result;
    }

    // ================================================== Record locks

    /**
     * Locks the record for the logged in user and this session.
     *
     * @return false when another user or session holds the lock.
     */
    @Override
    public boolean lockRecord(String table, Integer id) throws RecordNotFoundException, DatabaseException {
        // With locking off or no one logged in, success is reported without touching the database.
        if (!lockingEnabled || user == null) {
            return true;
        }
        Boolean locked = queryWithRetry("Lock record.", () -> {
            // The update matches only a free row or one held by this user in this session, so
            // relocking one's own record succeeds while another session of the same user is
            // refused.
            try (PreparedStatement ps = getConnection().prepareStatement("UPDATE " + table + " SET SYSTEM_LOCKER=?, SYSTEM_LOCK_SESSION_ID=? WHERE "
                    + table + "_ID=? AND (SYSTEM_LOCKER IS NULL OR (SYSTEM_LOCKER=? AND SYSTEM_LOCK_SESSION_ID=?))")) {
                ps.setInt(1, user.getId());
                ps.setLong(2, loginSession);
                ps.setInt(3, id);
                ps.setInt(4, user.getId());
                ps.setLong(5, loginSession);
                return ps.executeUpdate() > 0;
            }
        });
        // null means the query failed rather than the lock being refused.
        if (locked == null) {
            throw new DatabaseException(0, "Lock record " + table + ":" + id);
        }
        // Zero updated rows means either another holder or no record; the existence check tells
        // which, e.g. a deleted id gives RecordNotFoundException instead of false.
        if (!locked && !checkRecordExistance(table, id)) {
            throw new RecordNotFoundException(table + ":" + id);
        }
        return locked;
    }

    /**
     * Releases the lock held by this session.
     */
    @Override
    public boolean unlockRecord(String table, Integer id) throws DatabaseException {
        if (!lockingEnabled) {
            return true;
        }
        return updateWithRetry("Unlock record.", () -> {
            // Only locks of this session are cleared; the result is true even when no row matched,
            // leaving locks of others in place.
            try (PreparedStatement ps = getConnection().prepareStatement("UPDATE " + table + " SET SYSTEM_LOCKER=NULL, SYSTEM_LOCK_SESSION_ID=NULL WHERE "
                    + table + "_ID=? AND SYSTEM_LOCK_SESSION_ID=?")) {
                ps.setInt(1, id);
                ps.setLong(2, loginSession);
                ps.executeUpdate();
            }
            return true;
        });
    }

    /**
     * Releases the lock whoever holds it.
     */
    @Override
    public boolean unlockRecord(String tableName, Integer id, User dbUser) throws Exception {
        return updateWithRetry("Unlock record of others.", () -> {
            // Clears the lock whoever holds it; true only when the row exists.
            try (PreparedStatement ps = getConnection().prepareStatement("UPDATE " + tableName + " SET SYSTEM_LOCKER=NULL, SYSTEM_LOCK_SESSION_ID=NULL WHERE "
                    + tableName + "_ID=?")) {
                ps.setInt(1, id);
                return ps.executeUpdate() > 0;
            }
        });
    }

    @Override
    public User getRecordLocker(String tableName, Integer id) throws Exception {
        Integer locker = queryWithRetry("Get record locker.", () -> {
            try (PreparedStatement ps = getConnection().prepareStatement("SELECT SYSTEM_LOCKER FROM " + tableName + " WHERE " + tableName + "_ID=?")) {
                ps.setInt(1, id);
                try (ResultSet r = ps.executeQuery()) {
                    // No row or a free record both give null.
                    return r.next() ? (Integer) r.getObject(1) : null;
                }
            }
        });
        if (locker == null) {
            return null;
        }
        // A locker id whose user record is gone yields null.
        Set<User> users = loadUsers(" WHERE USER_DATA_ID=?", locker);
        return users.isEmpty() ? null : users.iterator().next();
    }

    @Override
    public long getSessionId() {
        return loginSession;
    }

    // ================================================== Network

    /**
     * Pings the Derby network server at the address.
     */
    @Override
    public boolean checkConnection(String address, int port) {
        try {
            // Only a running Derby network server answers the ping; an unknown host or no server
            // gives false.
            new NetworkServerControl(InetAddress.getByName(address), port).ping();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the database server port can be reached: the configured server in client mode,
     * this machine's server otherwise.
     */
    @Override
    public boolean checkTelnetConnection() {
        if (getMode() == DatabaseMode.CLIENT_MODE) {
            // Client settings are loaded afresh on each call, so changed settings apply at once.
            ClientSettings settings = new ClientSettings();
            settings.load();
            return checkTelnetConnection(settings.getName(), settings.getPort());
        }
        ServerSettings settings = new ServerSettings();
        settings.load();
        return checkTelnetConnection("localhost", settings.getPort());
    }

    @Override
    public boolean checkTelnetConnection(String address, int port) {
        try (Socket socket = new Socket()) {
            // A plain TCP connect with the short timeout in milliseconds; it shows something
            // listens on the port, not that it is Derby.
            socket.connect(new InetSocketAddress(address, port), (int) DatabaseConstants.CONNECTION_SHORT_TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
