/*
 * Shows the user groups in a list beside a checkable privilege tree, with buttons to create,
 * rename and delete groups. Selecting a group first writes the privilege changes of the group
 * shown before. It then loads the new group's privilege names into a snapshot and into the tree,
 * and later changes are measured against that snapshot. Added names go through
 * UserGroup.addPrivilege; removed names are deleted from USER_GROUP_PRIVILEGE directly. initialize
 * must run before the dialog is used, since it prepares the tree and fills the list.
 */
package net.norvoto.ws.database.user;

import icon.onebit.OnebitIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.sql.PreparedStatement;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.authorization.PrivilegeViewerTree;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Edits the user groups and the privileges of each group. The privileges of the selected group
 * are written when another group is selected and when the dialog closes.
 */
public class UserGroupPrivilegeEditorDialog extends DialogPanel implements Initializer {

    private final DefaultListModel<UserGroup> groupModel = new DefaultListModel<>();
    private final JList<UserGroup> groups = new JList<>(groupModel);
    private final PrivilegeViewerTree privileges = new PrivilegeViewerTree();
    /**
     * Group whose privileges the tree shows; null when none is selected or while a group is being
     * deleted.
     */
    private UserGroup edited;
    /**
     * Privilege names of edited as last loaded or written; storeEdited compares the tree against
     * this snapshot.
     */
    private Set<String> editedPrivileges = new HashSet<>();

    public UserGroupPrivilegeEditorDialog() {
        setLayout(new BorderLayout(10, 10));
        groups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groups.addListSelectionListener(e -> {
            // Intermediate events while the selection is moving are ignored, so select runs once
            // per change.
            if (!e.getValueIsAdjusting()) {
                select(groups.getSelectedValue());
            }
        });
        privileges.setCheckable(true);

        JButton create = new JButton(DatabaseBundle.getString("DB_NEW_GROUP"));
        create.addActionListener(e -> createGroup());
        JButton rename = new JButton(DatabaseBundle.getString("DB_RENAME_GROUP"));
        rename.addActionListener(e -> renameGroup());
        JButton delete = new JButton(DatabaseBundle.getString("DB_DELETE_GROUP"));
        delete.addActionListener(e -> deleteGroup());
        JPanel buttons = new JPanel(new GridLayout(1, 3, 5, 5));
        buttons.add(create);
        buttons.add(rename);
        buttons.add(delete);

        JScrollPane groupScroll = new JScrollPane(groups);
        groupScroll.setPreferredSize(new Dimension(200, 350));
        JScrollPane privilegeScroll = new JScrollPane(privileges);
        privilegeScroll.setPreferredSize(new Dimension(350, 350));
        add(groupScroll, BorderLayout.WEST);
        add(privilegeScroll, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public String getTitle() {
        return DatabaseBundle.getString("DB_CHANGE_GROUPS");
    }

    @Override
    public Icon getLogo() {
        return OnebitIcon.get("onebit_17", 48);
    }

    @Override
    public void initialize() {
        privileges.initialize();
        reload();
    }

    @Override
    public void deinitialize() {
        privileges.deinitialize();
    }

    /**
     * Selects the group in the list.
     */
    public void setUserGroup(UserGroup group) {
        groups.setSelectedValue(group, true);
    }

    @Override
    public boolean action(boolean okPressed) {
        // Runs on OK and cancel alike, so changes to the shown group are always written, and the
        // dialog never refuses to close.
        storeEdited();
        return true;
    }

    private void reload() {
        groupModel.clear();
        for (UserGroup g : UserGroup.loadList(null)) {
            groupModel.addElement(g);
        }
    }

    private void select(UserGroup group) {
        // Must run before edited is replaced, or the pending changes would be measured against the
        // new group.
        storeEdited();
        edited = group;
        editedPrivileges = new HashSet<>();
        if (group != null) {
            for (Privilege p : group.getPrivileges()) {
                editedPrivileges.add(p.getName());
            }
        }
        privileges.setSelectedPrivileges(editedPrivileges);
    }

    /**
     * Writes the differences between the shown and the stored privileges of the edited group.
     */
    private void storeEdited() {
        // A group without id is not stored yet, so there is nothing to update.
        if (edited == null || edited.getId() == null) {
            return;
        }
        Set<String> shown = privileges.getSelectedPrivileges();
        for (String p : shown) {
            if (!editedPrivileges.contains(p)) {
                edited.addPrivilege(p);
            }
        }
        // Removed names are the snapshot minus the ticked ones. Example: stored {A, B} and ticked
        // {B, C}; C was added above and A is deleted here.
        Set<String> removed = new HashSet<>(editedPrivileges);
        removed.removeAll(shown);
        final Integer id = edited.getId();
        boolean done = Database.getInstance().updateWithRetry("Remove group privileges.", () -> {
            try (PreparedStatement ps = Database.getInstance().prepareStatement("DELETE FROM USER_GROUP_PRIVILEGE WHERE USER_GROUP_ID=? AND PRIVILEGE_NAME=?")) {
                for (String p : removed) {
                    ps.setInt(1, id);
                    ps.setString(2, p);
                    ps.executeUpdate();
                }
            }
            return true;
        });
        // If the delete failed, the removed names go back into the snapshot, so the next call
        // still sees them as removed and retries. In the example the snapshot becomes {B, C}, or
        // {A, B, C} after a failure.
        editedPrivileges = new HashSet<>(shown);
        if (!done) {
            editedPrivileges.addAll(removed);
            Log.error("Remove group privileges: " + edited.getName());
        }
    }

    private String askName(String value) {
        Object name = JOptionPane.showInputDialog(this, DatabaseBundle.getString("DB_GROUP_NAME") + ":",
                getTitle(), JOptionPane.PLAIN_MESSAGE, null, null, value);
        // Null for cancel or blank input, otherwise the trimmed name.
        return name == null || name.toString().trim().isEmpty() ? null : name.toString().trim();
    }

    private void createGroup() {
        String name = askName("");
        if (name != null) {
            UserGroup g = new UserGroup();
            g.setName(name);
            Database.getInstance().getEntityHandler().store(g);
            // The list is rebuilt so the new group appears, and then it is selected.
            reload();
            setUserGroup(g);
        }
    }

    private void renameGroup() {
        UserGroup g = groups.getSelectedValue();
        String name = g == null ? null : askName(g.getName());
        if (name != null) {
            g.setName(name);
            Database.getInstance().getEntityHandler().store(g);
            // The renamed object is the one in the list model, so a repaint is enough to show the
            // new name.
            groups.repaint();
        }
    }

    /**
     * Deletes the group with its privileges; its members are left without group.
     */
    private void deleteGroup() {
        UserGroup g = groups.getSelectedValue();
        if (g == null || !Io.showQuestionDialog(getTitle(), DatabaseBundle.getString("DB_DELETE_GROUP_QUESTION") + " " + g.getName())) {
            return;
        }
        // Cleared first, so the selection change caused by reload below reaches storeEdited with
        // no group, and nothing is written for the deleted group.
        edited = null;
        final Integer id = g.getId();
        // Members are detached and the group's privileges deleted before the group row itself is
        // deleted.
        boolean done = Database.getInstance().updateWithRetry("Delete user group.", () -> {
            try (PreparedStatement ps = Database.getInstance().prepareStatement("UPDATE USER_DATA SET USER_GROUP_ID=NULL WHERE USER_GROUP_ID=?");
                 PreparedStatement ps2 = Database.getInstance().prepareStatement("DELETE FROM USER_GROUP_PRIVILEGE WHERE USER_GROUP_ID=?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
                ps2.setInt(1, id);
                ps2.executeUpdate();
            }
            return true;
        });
        // When the updates fail, the short-circuit skips g.delete() and the group stays.
        if (!done || !g.delete()) {
            Log.error("Delete user group: " + g.getName());
        }
        reload();
    }
}
