/*
 * Models one database user and drives the dialogs that manage users. Users come either from a
 * properties file of login names and Base64 passwords (loadAll and storeUser) or from the database
 * engine. Each management method first checks the user-management right, then asks for input and
 * passes the logged-in user and this user to the multi-engine. When the engine throws, it logs the
 * error and shows a message. Privilege checks combine the administrator name, the root privilege
 * name and the directly granted names. Sorting follows the display name, while equality and
 * hashing follow only the login name.
 */
package net.norvoto.ws.database.user;

import icon.onebit.OnebitIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.authorization.PrivilegeViewerTree;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * A database user: login name, password, display name, group and the names of the privileges
 * granted to the user directly. Users are equal when their login names are.
 */
public class User implements Comparable<User>, Cloneable {

    /**
     * Keys in the properties file are this prefix followed by the login name, e.g. "user.clerk";
     * loadAll ignores keys without it.
     */
    private static final String PROPERTY_PREFIX = "user.";

    /**
     * Database id; null for a user that is not stored, in which case grantPrivilege changes only
     * the in-memory set.
     */
    private Integer id;
    private String name;
    private String publicName;
    /**
     * Raw password bytes; null means no password and is written as an empty property value.
     */
    private byte[] password;
    private Integer groupId;
    /**
     * Only the directly granted privilege names; group privileges are not held here.
     */
    private Set<String> privileges = new HashSet<>();

    public User() {
    }

    public User(String name) {
        this.name = name;
    }

    public User(String name, byte[] password) {
        this.name = name;
        this.password = password;
    }

    // ================================================== Properties files

    /**
     * Reads the users stored with {@link #storeUser(Properties, User)} in a properties file. A
     * missing or unreadable file gives an empty set.
     */
    public static Set<User> loadAll(String path) {
        // A TreeSet orders by compareTo, so the result is sorted by display name, which for these
        // users falls back to the login name because none is set.
        Set<User> users = new TreeSet<>();
        File file = new File(path);
        // A missing file is not an error and gives an empty set without logging.
        if (!file.exists()) {
            return users;
        }
        // Read as UTF-8 through a Reader; Properties.load with a plain InputStream would assume
        // ISO-8859-1.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            for (String key : properties.stringPropertyNames()) {
                if (key.startsWith(PROPERTY_PREFIX)) {
                    String value = properties.getProperty(key);
                    // An empty value becomes a null password, mirroring storeUser. Text that is
                    // not Base64 throws into the catch below, so the users read before it are
                    // still returned.
                    users.add(new User(key.substring(PROPERTY_PREFIX.length()), value.isEmpty() ? null : Base64.getDecoder().decode(value)));
                }
            }
        } catch (Exception e) {
            Log.error("Load users from: " + path, e);
        }
        return users;
    }

    /**
     * Puts the name and (Base64 encoded) password of the user into the properties.
     */
    public static void storeUser(Properties properties, User user) {
        // Example: password bytes 1, 2, 3 are stored as "AQID", and a null password as an empty
        // string that loadAll turns back into null; display name, group and privileges are not
        // written.
        properties.setProperty(PROPERTY_PREFIX + user.getName(), user.password == null ? "" : Base64.getEncoder().encodeToString(user.password));
    }

    // ================================================== User management

    /**
     * Asks for the name and password of a new user and creates it.
     *
     * @return The new user, or null if nothing was created.
     */
    public static User create() {
        // Without the user-management right nothing is shown and null is returned.
        if (!Database.getInstance().getAuthorizationHandler().authorizeManageUsers().isAuthorized()) {
            return null;
        }
        ChangeUserPasswordDialog d = new ChangeUserPasswordDialog();
        d.setTitle(DatabaseBundle.getString("DB_CREATE_USER"));
        d.setUserList(new ArrayList<>());
        if (!new SuperDialog(d).showDialog()) {
            return null;
        }
        User u = d.getUser();
        try {
            // Checked before creating, so an existing login name gives a warning instead of an
            // engine error.
            if (Database.getInstance().getMultiEngine().hasUser(u)) {
                Io.showWarningMessage(DatabaseBundle.getString("DB_CREATE_USER"), DatabaseBundle.getString("DB_USER_EXISTS"));
                return null;
            }
            // The logged-in user is passed as the acting user, the new user second.
            Database.getInstance().getMultiEngine().createUser(Database.getInstance().getUserHandler().getUser(), u);
            return u;
        } catch (Exception e) {
            Log.error("Create user.", e);
            Io.showErrorMessage(DatabaseBundle.getString("DB_CREATE_USER"), DatabaseBundle.getString("DB_USER_OPERATION_ERROR"));
            return null;
        }
    }

    /**
     * Deletes the user after a question. The administrator and the logged in user cannot be
     * deleted.
     */
    public void deleteUser() {
        if (!Database.getInstance().getAuthorizationHandler().authorizeManageUsers().isAuthorized()) {
            return;
        }
        // Refused before the question is asked; the comparison with the logged-in user uses
        // equals, i.e. the login name.
        if (isRoot() || equals(Database.getInstance().getUserHandler().getUser())) {
            Io.showWarningMessage(DatabaseBundle.getString("DB_DELETE_USER"), DatabaseBundle.getString("DB_USER_CANNOT_BE_DELETED"));
            return;
        }
        if (!Io.showQuestionDialog(DatabaseBundle.getString("DB_DELETE_USER"), DatabaseBundle.getString("DB_DELETE_USER_QUESTION") + " " + getPublicName())) {
            return;
        }
        try {
            Database.getInstance().getMultiEngine().deleteUser(Database.getInstance().getUserHandler().getUser(), this);
        } catch (Exception e) {
            Log.error("Delete user.", e);
            Io.showErrorMessage(DatabaseBundle.getString("DB_DELETE_USER"), DatabaseBundle.getString("DB_USER_OPERATION_ERROR"));
        }
    }

    /**
     * Asks for a new password. Users may change their own password; the passwords of others need
     * the user management right.
     */
    public void changePassword() {
        // The right is checked only when this is not the logged-in user, so changing one's own
        // password needs no right.
        if (!equals(Database.getInstance().getUserHandler().getUser())
                && !Database.getInstance().getAuthorizationHandler().authorizeManageUsers().isAuthorized()) {
            return;
        }
        ChangeUserPasswordDialog d = new ChangeUserPasswordDialog();
        d.setTitle(DatabaseBundle.getString("DB_CHANGE_PASSWORD"));
        Collection<User> list = new ArrayList<>();
        list.add(this);
        d.setUserList(list);
        d.setUser(this);
        if (!new SuperDialog(d).showDialog()) {
            return;
        }
        d.getUser();
        try {
            Database.getInstance().getMultiEngine().setUserPassword(Database.getInstance().getUserHandler().getUser(), this);
        } catch (Exception e) {
            Log.error("Change password.", e);
            Io.showErrorMessage(DatabaseBundle.getString("DB_CHANGE_PASSWORD"), DatabaseBundle.getString("DB_USER_OPERATION_ERROR"));
        }
    }

    /**
     * Asks for a new display name.
     */
    public void changeName() {
        if (!Database.getInstance().getAuthorizationHandler().authorizeManageUsers().isAuthorized()) {
            return;
        }
        Object value = JOptionPane.showInputDialog(null, DatabaseBundle.getString("DB_USER_PUBLIC_NAME") + ":",
                DatabaseBundle.getString("DB_CHANGE_NAME"), JOptionPane.PLAIN_MESSAGE, null, null, getPublicName());
        // Cancel gives null and blank input is ignored, so the display name is never set to empty
        // here.
        if (value == null || value.toString().trim().isEmpty()) {
            return;
        }
        // The engine gets the current and the renamed copy; this object's display name changes
        // only once the engine call returns without an exception.
        User renamed = clone();
        renamed.publicName = value.toString().trim();
        try {
            Database.getInstance().getMultiEngine().renameUser(Database.getInstance().getUserHandler().getUser(), this, renamed);
            publicName = renamed.publicName;
        } catch (Exception e) {
            Log.error("Rename user.", e);
            Io.showErrorMessage(DatabaseBundle.getString("DB_CHANGE_NAME"), DatabaseBundle.getString("DB_USER_OPERATION_ERROR"));
        }
    }

    /**
     * Edits the group and the own privileges of the user.
     */
    public void changePrivileges() {
        if (isRoot() || !Database.getInstance().getAuthorizationHandler().authorizeManageUsers().isAuthorized()) {
            return;
        }
        // Item 0 is the "no group" label; when it stays selected, groupId becomes null below.
        JComboBox<Object> group = new JComboBox<>();
        group.addItem(DatabaseBundle.getString("DB_NO_GROUP"));
        for (UserGroup g : UserGroup.loadList(null)) {
            group.addItem(g);
            // Preselects the current group by id; with groupId null no group matches and the label
            // stays selected.
            if (g.getId().equals(groupId)) {
                group.setSelectedItem(g);
            }
        }
        PrivilegeViewerTree tree = new PrivilegeViewerTree();
        tree.setCheckable(true);
        tree.initialize();
        // The tree shows and edits the direct privileges only.
        tree.setSelectedPrivileges(privileges);
        DialogPanel panel = new DialogPanel();
        panel.setTitle(DatabaseBundle.getString("DB_CHANGE_PRIVILEGES") + ": " + getPublicName());
        panel.setLogo(OnebitIcon.get("onebit_17", 48));
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(group, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(400, 400));
        panel.add(scroll, BorderLayout.CENTER);
        boolean ok = new SuperDialog(panel).showDialog();
        // Runs after OK and cancel alike, before the result is checked.
        tree.deinitialize();
        if (!ok) {
            return;
        }
        // Any selected item that is not a UserGroup, i.e. the label, clears the group.
        groupId = group.getSelectedItem() instanceof UserGroup ? ((UserGroup) group.getSelectedItem()).getId() : null;
        privileges = tree.getSelectedPrivileges();
        try {
            Database.getInstance().getMultiEngine().setUserPrivileges(Database.getInstance().getUserHandler().getUser(), this);
        } catch (Exception e) {
            Log.error("Set user privileges.", e);
            Io.showErrorMessage(DatabaseBundle.getString("DB_CHANGE_PRIVILEGES"), DatabaseBundle.getString("DB_USER_OPERATION_ERROR"));
        }
    }

    // ================================================== Privileges

    /**
     * The administrator is the user named as in DB_ADMIN_NAME, whatever the case.
     */
    public boolean isRoot() {
        // Surrounding spaces and letter case in the login name do not matter; a null name is never
        // the administrator.
        return name != null && name.trim().equalsIgnoreCase(DatabaseBundle.getString("DB_ADMIN_NAME"));
    }

    public boolean hasPrivilege(Privilege privilege) {
        return hasPrivilege(privilege.getName());
    }

    /**
     * True for the administrator, for users with the root privilege and for granted names.
     */
    public boolean hasPrivilege(String privilegeName) {
        // Holding the root privilege name grants every privilege name, just as being the
        // administrator does.
        return isRoot() || privileges.contains(Privilege.ROOT.getName()) || privileges.contains(privilegeName);
    }

    /**
     * Grants a privilege; a user already stored in the database gets it stored too.
     */
    public void grantPrivilege(Privilege privilege) {
        // added is false when the name was already granted, so a failed store below removes the
        // name only if this call put it there.
        boolean added = privileges.add(privilege.getName());
        // A user without id exists only in memory and gets the privilege only there.
        if (id != null) {
            try {
                Database.getInstance().getMultiEngine().setPrivilege(Database.getInstance().getUserHandler().getUser(), this, privilege.getName(), true);
            } catch (Exception e) {
                Log.error("Grant privilege " + privilege.getName() + " to " + name + ".", e);
                if (added) {
                    privileges.remove(privilege.getName());
                }
            }
        }
    }

    /**
     * Names of the privileges granted to the user directly (group privileges not included).
     */
    public Set<String> getPrivilegeNames() {
        // Returns the field itself, so changes made by a caller change this user.
        return privileges;
    }

    // ================================================== Getters, setters

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Display name; the login name when none is set.
     */
    public String getPublicName() {
        // A null or empty display name falls back to the login name, which may itself be null.
        return publicName == null || publicName.isEmpty() ? name : publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    /**
     * Replaces the password with random bytes, e.g. before storing the user without its password.
     */
    public void randomizePassword() {
        password = new byte[16];
        new SecureRandom().nextBytes(password);
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * The administrator gets its own icon; other users get one icon when in a group and another
     * without.
     */
    public Icon getIcon(int size) {
        if (isRoot()) {
            return OnebitIcon.get("onebit_18", size);
        }
        return OnebitIcon.get(groupId != null ? "onebit_54" : "onebit_53", size);
    }

    /**
     * Copies every value of the other user.
     */
    public void set(User u) {
        id = u.id;
        name = u.name;
        publicName = u.publicName;
        // The password array and the privilege set are copied, so this user and the source never
        // share them.
        password = u.password == null ? null : u.password.clone();
        groupId = u.groupId;
        privileges = new HashSet<>(u.privileges);
    }

    @Override
    public User clone() {
        // Built through set rather than Object.clone, so the clone gets its own array and set.
        User u = new User();
        u.set(this);
        return u;
    }

    @Override
    public int compareTo(User o) {
        // Orders by display name ignoring case, then by login name with case; String.valueOf turns
        // null into "null". Example: display names "Bo" and "bo" tie, so the login names decide.
        int c = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(getPublicName()), String.valueOf(o.getPublicName()));
        return c != 0 ? c : String.valueOf(name).compareTo(String.valueOf(o.name));
    }

    @Override
    public boolean equals(Object obj) {
        // Only the login name counts: users with different ids, display names or passwords are
        // equal when their login names match, and two null names are equal.
        return obj instanceof User && Objects.equals(name, ((User) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return getPublicName();
    }
}
