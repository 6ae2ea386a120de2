/*
 * Privileges are value objects identified by their name: equals and hashCode use only the name, so
 * two instances with the same name are interchangeable in sets and maps, while group, description,
 * icon and the default flag only describe it. The database layer's own rights are static constants
 * sharing one localized group and are collected in an unmodifiable set. The two static helpers
 * pass privileges to the multi-user engine, which grants each one to all users. toString gives the
 * description, so lists and trees show the localized text rather than the name.
 */
package net.norvoto.ws.database.authorization;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;

/**
 * A right a user can be granted, identified by its name (e.g. "database.editData"). The modules
 * register their own privileges in the multi-user engine.
 */
public class Privilege {

    /**
     * Read from the bundle once, when the class loads; every constant below uses it, so they all
     * fall under one group node in the privilege tree.
     */
    public static final String GROUP = DatabaseBundle.getString("DB_PRIVILEGE_GROUP");

    /** Every right, including user management. Not granted by default. */
    public static final Privilege ROOT = new Privilege(GROUP, "database.root", DatabaseBundle.getString("DB_PRIVILEGE_ROOT"), OnebitIcon.get("onebit_18", 32), false);
    /**
     * Built with the four-argument constructor, so unlike ROOT this and every constant below it
     * count as default privileges.
     */
    public static final Privilege MANAGE_USERS = new Privilege(GROUP, "database.manageUsers", DatabaseBundle.getString("DB_PRIVILEGE_MANAGE_USERS"), OnebitIcon.get("onebit_17", 32));
    public static final Privilege UNLOCK_RECORDS = new Privilege(GROUP, "database.unlockRecords", DatabaseBundle.getString("DB_PRIVILEGE_UNLOCK_RECORDS"), TangoIcon.get("status/dialog-password", 32));
    public static final Privilege INSERT_DATA = new Privilege(GROUP, "database.insertData", DatabaseBundle.getString("DB_PRIVILEGE_INSERT_DATA"), TangoIcon.get("actions/document-new", 32));
    public static final Privilege EDIT_DATA = new Privilege(GROUP, "database.editData", DatabaseBundle.getString("DB_PRIVILEGE_EDIT_DATA"), TangoIcon.get("apps/accessories-text-editor", 32));
    public static final Privilege DELETE_DATA = new Privilege(GROUP, "database.deleteData", DatabaseBundle.getString("DB_PRIVILEGE_DELETE_DATA"), TangoIcon.get("places/user-trash", 32));
    public static final Privilege VIEW_OTHERS_RECORDS = new Privilege(GROUP, "database.viewOthersRecords", DatabaseBundle.getString("DB_PRIVILEGE_VIEW_OTHERS_RECORDS"), TangoIcon.get("apps/system-users", 32));
    public static final Privilege MASS_OPERATION = new Privilege(GROUP, "database.massOperation", DatabaseBundle.getString("DB_PRIVILEGE_MASS_OPERATION"), TangoIcon.get("actions/edit-select-all", 32));
    public static final Privilege MASS_EXPORT = new Privilege(GROUP, "database.massExport", DatabaseBundle.getString("DB_PRIVILEGE_MASS_EXPORT"), TangoIcon.get("actions/document-save-as", 32));
    public static final Privilege IMPORT_DATA = new Privilege(GROUP, "database.importData", DatabaseBundle.getString("DB_PRIVILEGE_IMPORT_DATA"), TangoIcon.get("actions/database-import", 32));
    public static final Privilege ARCHIVE = new Privilege(GROUP, "database.archive", DatabaseBundle.getString("DB_PRIVILEGE_ARCHIVE"), TangoIcon.get("apps/system-file-manager", 32));
    public static final Privilege CHANGE_SETTINGS = new Privilege(GROUP, "database.changeSettings", DatabaseBundle.getString("DB_PRIVILEGE_CHANGE_SETTINGS"), TangoIcon.get("emblems/emblem-system", 32));

    /**
     * The privileges of the database layer, registered by the multi-user engine.
     */
    public static final Set<Privilege> PRIVILEGES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            ROOT, MANAGE_USERS, UNLOCK_RECORDS, INSERT_DATA, EDIT_DATA, DELETE_DATA, VIEW_OTHERS_RECORDS,
            MASS_OPERATION, MASS_EXPORT, IMPORT_DATA, ARCHIVE, CHANGE_SETTINGS)));

    /**
     * Set only by the constructors; name must not be null, because equals and hashCode call
     * methods on it.
     */
    private final String group;
    private final String name;
    private final String description;
    private final Icon icon;
    private final boolean defaultPrivilege;

    /**
     * A privilege granted to new users by default.
     */
    public Privilege(String group, String name, String description, Icon icon) {
        // Delegates with defaultPrivilege set to true.
        this(group, name, description, icon, true);
    }

    /**
     * @param defaultPrivilege Whether new users get it by default.
     */
    public Privilege(String group, String name, String description, Icon icon, boolean defaultPrivilege) {
        this.group = group;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.defaultPrivilege = defaultPrivilege;
    }

    /**
     * Grants the given privileges to every user.
     */
    public static void addDefaultPrivileges(Privilege[] privileges) throws Exception {
        // Each element is granted whatever its isDefault flag says; an empty array does nothing,
        // and an exception from the engine stops the loop with the earlier privileges already
        // granted.
        for (Privilege p : privileges) {
            Database.getInstance().getMultiEngine().setPrivilegeForAll(p);
        }
    }

    /**
     * Grants every default privilege whose name starts with the given prefix (e.g. "aichat") to
     * every user.
     */
    public static void addDefaultPrivileges(String prefix) throws Exception {
        // Only privileges the engine returns from getDefaultPrivileges are candidates; non-default
        // ones are never granted here.
        for (Privilege p : Database.getInstance().getMultiEngine().getDefaultPrivileges()) {
            // A dot is appended to the prefix, so "aichat" matches "aichat.send" but neither
            // "aichatx.send" nor a privilege named just "aichat".
            if (p.getName().startsWith(prefix + ".")) {
                Database.getInstance().getMultiEngine().setPrivilegeForAll(p);
            }
        }
    }

    /**
     * Localized name of the group (module) the privilege belongs to.
     */
    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isDefault() {
        return defaultPrivilege;
    }

    @Override
    public boolean equals(Object o) {
        // Two privileges named "database.editData" are equal even with different descriptions or
        // icons, so a HashSet keeps whichever was added first.
        return o instanceof Privilege && name.equals(((Privilege) o).name);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, as hash-based sets need.
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Default Swing renderers call toString, so they show the localized description and not
        // the technical name.
        return description;
    }
}
