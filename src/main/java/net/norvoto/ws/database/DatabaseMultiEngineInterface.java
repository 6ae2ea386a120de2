package net.norvoto.ws.database;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.database.user.User;

/**
 * Multiuser database engine interface.
 */
public interface DatabaseMultiEngineInterface extends DatabaseEngineInterface
{
    /* Login and logoff actions. */
    String ACTION_LOGIN = "login";
    /**
     * Interface fields are implicitly public static final. These string constants are therefore
     * inlined into the classes that use them, and changing a value requires recompiling those
     * classes.
     */
    String ACTION_LOGOUT = "logout";

    /**
     * Initialize access.
     *
     * @param root Root user instance.
     * @param login Needs log in flag.
     * @param createTables Create tables flag.
     * @param createUsers Create users flag.
     */
    void create(User root, boolean login, boolean createTables,
            boolean createUsers) throws Exception;

    /**
     * Set up authentication for connecting to database.
     *
     * @param user User
     */
    void setupAuthentication(User user);

    /**
     * Get user instance.
     *
     * @return User instance.
     */
    User getUser() throws Exception;

    /* Login and logoff. */
    void login() throws Exception;
    /**
     * login() takes no argument. This overload logs in as the given user instead.
     */
    void login(User dbUser) throws Exception;
    /**
     * Ends the session started by login.
     */
    void logoff() throws Exception;

    /**
     * Check if user is logged in.
     *
     * @return True if logged in.
     */
    boolean isLoggedIn();

    /**
     * Get connection using provided credentials.
     *
     * @param dbUser Credentials.
     * @return Connection.
     */
    Connection getConnection(User dbUser) throws Exception;

    /**
     * Check if user is valid.
     * 
     * @param dbUser User to check.
     * @return True if valid.
     */
    boolean checkUser(User dbUser) throws Exception;

    /**
     * Clear database users.
     *
     * @param user User performing clear.
     */
    void clear(User user) throws Exception;

    /**
     * Get users set.
     *
     * @return Users set.
     */
    Set<User> getUsers();

    /**
     * Has user.
     *
     * @param dbUser User.
     * @return True if has user.
     */
    boolean hasUser(User dbUser) throws Exception;

    /**
     * Add user.
     * 
     * @param user User performing user creation.
     * @param dbUser User to add.
     */
    void createUser(User user, User dbUser) throws Exception;

    /**
     * Set user privileges.
     *
     * @param user User performing granting.
     * @param targetUser User.
     */
    void setUserPrivileges(User user, User targetUser) throws Exception;

    /**
     * Grant privilege to user.
     *
     * @param user User performing granting.
     * @param targetUser Target user to grant privilege to.
     * @param privilege Privilege to grant.
     * @param grant Grant privilege or deny.
     */
    void setPrivilege(User user, User targetUser, String privilege, boolean grant) throws Exception,
            SQLException, UnsupportedEncodingException;

    /**
     * Set user privileges for all users.
     *
     * @param privilege Privilege.
     */
    void setPrivilegeForAll(Privilege privilege) throws Exception;

    /**
     * Set user privileges for all users.
     *
     * @param privilegeName Privilege name.
     */
    void setPrivilegeForAll(String privilegeName) throws Exception;

    /**
     * Set user password.
     *
     * @param user User performing password change.
     * @param targetUser Target user to change password for.
     */
    void setUserPassword(User user, User targetUser) throws Exception;

    /**
     * Rename user.
     *
     * @param user User performing rename.
     * @param targetUser User to rename.
     * @param dbUser User.
     */
    void renameUser(User user, User targetUser, User dbUser) throws Exception;

    /**
     * Delete user.
     *
     * @param user User performing user delete.
     * @param targetUser User to delete.
     */
    void deleteUser(User user, User targetUser) throws Exception;

    /**
     * Get root.
     *
     * @return Root user.
     */
    User getRoot();

    /**
     * Registers a privilege. getPrivilege looks one up by its description string.
     */
    void addPrivilege(Privilege privilege);
    Privilege getPrivilege(String description);

    /**
     * Get privileges for user.
     *
     * @param parentUser User to get privilege for.
     * @return Privileges.
     */
    Set<Privilege> getUserPrivileges(User parentUser) throws Exception;

    /**
     * Check if user has permission.
     *
     * @param dbUser User.
     * @param permission Permission.
     * @return true if granted.
     */
    boolean checkUserPrivilege(User dbUser, Privilege permission) throws Exception;

    /**
     * Check if user has permission.
     *
     * @param dbUser User.
     * @param permission Permission.
     * @return true if granted.
     */
    boolean checkUserPrivilege(User dbUser, String permission) throws Exception;

    /**
     * Returns all privileges, the privileges for one database class, or the default privileges.
     * Results are sets, so each privilege appears at most once.
     */
    Set<Privilege> getPrivileges();
    Set<Privilege> getPrivileges(String databaseClass);
    Set<Privilege> getDefaultPrivileges();

    /**
     * Unlock record.
     * 
     * @param tableName Table name.
     * @param id Record id.
     * @param dbUser User.
     * @return True if unlocked successfully.
     */
    boolean unlockRecord(String tableName, Integer id, User dbUser) throws Exception;

    /**
     * Get user who locked the record.
     * 
     * @param tableName Table name.
     * @param id Record id.
     * @return User who locked the record.
     */
    User getRecordLocker(String tableName, Integer id) throws Exception;

    /**
     * Get session id.
     *
     * @return Session id.
     */
    long getSessionId();

    /**
     * Refresh status of the server-based database engine.
     */
    void refreshStatus();

    /**
     * Reachability check against an explicit address and port.
     */
    boolean checkConnection(String address, int port);

    /**
     * The no-argument overload chooses its own target. The second overload takes an explicit
     * address and port.
     */
    boolean checkTelnetConnection();
    boolean checkTelnetConnection(String address, int port);

    /**
     * Add triggers to the database table.
     * 
     * @param s Statement.
     * @param table Table.
     */
    void addTriggers(Statement s, Table table) throws SQLException;

    /**
     * Remove triggers from the database table.
     * 
     * @param s Statement.
     * @param table Table.
     */
    void removeTriggers(Statement s, Table table) throws SQLException;

    /**
     * Set SSL.
     * 
     * @param enabled Enabled.
     */
    void setSsl(boolean enabled);
}
