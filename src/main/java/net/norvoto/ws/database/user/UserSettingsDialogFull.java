/*
 * Swing panel that lists database users in a two-column table (user, group) and shows the selected
 * user's privileges in a tree below it. Each button reads the selection through getSelectedUser
 * and passes the User to its edit method. Most of them then reload every user through setUsers and
 * reselect the user by equality, because the table model is rebuilt from scratch. Selection
 * changes flow through valueChanged into updateUserPrivileges, which fills or clears the tree. The
 * panel is used between initialize and deinitialize, which set up and release the tree.
 */
package net.norvoto.ws.database.user;

import icon.onebit.OnebitIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.authorization.PrivilegeViewerTree;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

public class UserSettingsDialogFull extends DialogPanel implements KeyListener, Initializer, ListSelectionListener {

    /**
     * Localized strings for the title, column headers, button texts and messages all come from
     * this single bundle.
     */
    private static final ResourceBundle bundle = DatabaseBundle.getResource();
    /**
     * Built in the constructor around this panel and exposed through getActionListnerSet; nothing
     * else in this class reads it.
     */
    private final ActionListenerSet actionListnerSet;
    private JButton changeGroups;
    private JButton changeName;
    private JButton changePassword;
    private JButton createUser;
    private JButton deleteUser;
    private JLabel permissionsLabel;
    private JScrollPane privilegeScrollPane;
    /**
     * Tree below the table that shows the selected user's privileges, or is cleared when nothing
     * is selected.
     */
    private PrivilegeViewerTree privileges;
    private JScrollPane scrollPane;
    private JButton setPrivileges;
    /**
     * Legend labels under the tree, each pairing a user icon with its meaning; user3 sits highest
     * (row 9), then user2, then user1 (row 11).
     */
    private JLabel user1;
    private JLabel user2;
    private JLabel user3;
    /**
     * Single-selection table whose column 0 holds User objects and column 1 the loaded UserGroup
     * or null.
     */
    private JTable users;
    private JLabel usersLabel;

    public UserSettingsDialogFull() {
        initComponents();
        // Both columns are read-only, so the table only selects users and all editing goes through
        // the buttons. Column 0 is typed Object so the User instances stored there reach the
        // custom renderer unchanged.
        users.setModel(new DefaultTableModel(new Object[][]{}, new String[]{bundle.getString("DB_NAME_NAME"), bundle.getString("DB_GROUP_GROUP")}) {

            Class[] types = new Class[]{Object.class, String.class};
            boolean[] canEdit = new boolean[]{
                false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Column 0 shows the user's 16-pixel icon next to its toString text.
        users.getColumnModel().getColumn(0).setCellRenderer(new UserTableCellRenderer(16));
        // Escape handling in keyReleased only works while focus is on one of these components;
        // changeGroups is not registered.
        users.addKeyListener(this);
        changePassword.addKeyListener(this);
        changeName.addKeyListener(this);
        setPrivileges.addKeyListener(this);
        createUser.addKeyListener(this);
        deleteUser.addKeyListener(this);
        // Fires valueChanged, which keeps the privilege tree in step with the selection.
        users.getSelectionModel().addListSelectionListener(this);
        actionListnerSet = new ActionListenerSet(this);
    }

    /**
     * A null user clears the tree, so it never keeps showing a user who is no longer selected.
     */
    private void updateUserPrivileges(User user) {
        if (user != null) {
            privileges.setUser(user);
        } else {
            privileges.clear();
        }
    }

    /**
     * Public refresh that reloads the tree for the current selection; unlike the private overload,
     * it leaves the tree untouched when no row is selected.
     */
    public void updateUserPrivileges() {
        User u = getSelectedUser();
        if (u != null) {
            updateUserPrivileges(u);
        }
    }

    public String getTitle() {
        return bundle.getString("DB_USER_SETTINGS");
    }

    public Icon getLogo() {
        return OnebitIcon.get("onebit_17", 48);
    }
    
    /**
     * Shows an info message and returns false when no row is selected; every selection-based
     * action except changeGroups checks this first.
     */
    private boolean checkUserSelection() {
        if (users.getSelectionModel().isSelectionEmpty()) {
            Io.showInfoMessage(bundle.getString("DB_EDIT_USER"), bundle.getString("DB_USER_NOT_SELECTED"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the table from scratch: it sorts the users, removes every existing row, and adds
     * one row per user with that user's group loaded from the database.
     */
    public void setUsers(Collection<User> list) {
        try {
            // TreeSet orders by User's natural ordering, so User must be Comparable; users that
            // compare as equal collapse into one row.
            Set<User> sorted = new TreeSet<User>();
            sorted.addAll(list);
            // The table is hidden during the rebuild, and the finally block shows it again even if
            // sorting or a group load throws.
            users.setVisible(false);
            DefaultTableModel model = (DefaultTableModel) users.getModel();
            // Removes index 0 until the model is empty; the remaining rows shift up after each
            // removal, so index 0 stays valid.
            while (model.getRowCount() > 0) {
                model.removeRow(0);
            }
            for (User u : sorted) {
                UserGroup g;
                // A user with no group id gets a null group cell rather than an empty UserGroup.
                if (u.getGroupId() == null) {
                    g = null;
                } else {
                    g = new UserGroup();
                    g.setId(u.getGroupId());
                    Database.getInstance().getEntityHandler().load(g);
                }
                model.addRow(new Object[]{u, g});
            }
        } catch (Exception e) {
            Log.error("Set users.", e);
        } finally {
            users.setVisible(true);
        }
    }

    /**
     * No row sorter is installed, so the view row index is used directly as the model row.
     */
    public User getSelectedUser() {
        int selected = users.getSelectedRow();
        if (selected != -1) {
            return (User) users.getModel().getValueAt(selected, 0);
        } else {
            return null;
        }
    }

    /**
     * Matching uses User.equals, because after setUsers the rows may hold different instances than
     * u; a null or unmatched user leaves the selection unchanged.
     */
    public void setSelectedUser(User u) {
        if (u != null) {
        TableModel m = users.getModel();
            for (int i = 0; i < m.getRowCount(); i++) {
                if (Objects.equals(u, (m.getValueAt(i, 0)))) {
                    // Selecting fires valueChanged, which refreshes the privilege tree; the loop
                    // stops at the first match.
                    users.getSelectionModel().setSelectionInterval(i, i);
                    showCell(i);
                    break;
                }
            }
        }
    }

    /**
     * Scrolls the table's viewport so the given row is visible, and does nothing when the table is
     * not inside a viewport.
     */
    public void showCell(int rowIndex) {
        if (!(users.getParent() instanceof JViewport)) {
            return;
        }
        JViewport viewport = (JViewport) users.getParent();
        Rectangle rect = users.getCellRect(rowIndex, 0, true);
        Point pt = viewport.getViewPosition();
        // getCellRect returns table coordinates, while the viewport scrolls in its own
        // coordinates, so the view position is subtracted. Example: row 10 at y=220 with the view
        // at y=100 becomes y=120.
        rect.setLocation(rect.x - pt.x, rect.y - pt.y);
        viewport.scrollRectToVisible(rect);
    }

    /**
     * Builds the layout: the users header at row 0, the table in column 0 spanning rows 1–6 beside
     * the six buttons in column 1, the privileges header at row 7, the tree at row 8 and the
     * legend at rows 9–11.
     */
    private void initComponents() {

        changeGroups = new JButton();
        scrollPane = new JScrollPane();
        users = new JTable();
        user1 = new JLabel();
        user2 = new JLabel();
        user3 = new JLabel();
        permissionsLabel = new JLabel();
        setPrivileges = new JButton();
        deleteUser = new JButton();
        createUser = new JButton();
        changeName = new JButton();
        changePassword = new JButton();
        usersLabel = new JLabel();
        privilegeScrollPane = new JScrollPane();
        privileges = new PrivilegeViewerTree();

        setMinimumSize(new Dimension(650, 550));
        setName(""); 
        setPreferredSize(new Dimension(650, 550));
        // Focus that arrives at the panel is passed on to the table, so arrow keys and Escape work
        // at once.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new GridBagLayout());

        changeGroups.setText(bundle.getString("DB_CHANGE_GROUPS"));
        changeGroups.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                changeGroupsActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(changeGroups, gridBagConstraints);

        // A zero preferred size stops the number of rows from driving the layout; the table's
        // height comes from the six button rows it spans, and its width from weightx.
        scrollPane.setMinimumSize(new Dimension(0, 0));
        scrollPane.setPreferredSize(new Dimension(0, 0));

        users.setRowHeight(22);
        // Single selection matches getSelectedUser and setSelectedUser, which only deal with one
        // row.
        users.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane.setViewportView(users);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 11, 10);
        add(scrollPane, gridBagConstraints);

        user1.setFont(new Font("DejaVu Sans", Font.BOLD, 13)); 
        user1.setForeground(Color.gray);
        user1.setIcon(OnebitIcon.get("onebit_18", 16));
        user1.setText(bundle.getString("DB_USER_WITH_NO_USER_MANAGER_PRIVILEGE"));
        user1.setVerticalAlignment(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(user1, gridBagConstraints);

        user2.setFont(new Font("DejaVu Sans", Font.BOLD, 13)); 
        user2.setForeground(Color.gray);
        user2.setIcon(OnebitIcon.get("onebit_54", 16));
        user2.setText(bundle.getString("DB_USER_WITH_USER_MANAGER_PRIVILEGE"));
        user2.setVerticalAlignment(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(user2, gridBagConstraints);

        user3.setFont(new Font("DejaVu Sans", Font.BOLD, 13)); 
        user3.setForeground(Color.gray);
        user3.setIcon(OnebitIcon.get("onebit_53", 16));
        user3.setText(bundle.getString("DB_ADMIN"));
        user3.setVerticalAlignment(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(user3, gridBagConstraints);

        permissionsLabel.setFont(new Font("DejaVu Sans", Font.PLAIN, 16)); 
        permissionsLabel.setText(bundle.getString("DB_PRIVILEGES_OF_USER"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(permissionsLabel, gridBagConstraints);

        setPrivileges.setText(bundle.getString("DB_CHANGE_PRIVILEGES"));
        setPrivileges.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setPrivilegesActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(setPrivileges, gridBagConstraints);

        deleteUser.setText(bundle.getString("DB_DELETE_USER"));
        deleteUser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteUserActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(deleteUser, gridBagConstraints);

        createUser.setText(bundle.getString("DB_CREATE_USER"));
        createUser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                createUserActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(createUser, gridBagConstraints);

        changeName.setText(bundle.getString("DB_CHANGE_NAME"));
        changeName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                changeNameActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(changeName, gridBagConstraints);

        changePassword.setText(bundle.getString("DB_CHANGE_PASSWORD"));
        changePassword.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                changePasswordActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(changePassword, gridBagConstraints);

        usersLabel.setFont(new Font("DejaVu Sans", Font.PLAIN, 16)); 
        usersLabel.setText(bundle.getString("DB_USERS"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(usersLabel, gridBagConstraints);

        privilegeScrollPane.setViewportView(privileges);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        // Only this cell has weighty, so all extra vertical space goes to the privilege tree.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(privilegeScrollPane, gridBagConstraints);
    }

    /**
     * Unlike the other edits, this one does not reload the table afterwards.
     */
    private void changePasswordActionPerformed(ActionEvent evt) {
        if (checkUserSelection()) {
        User u = getSelectedUser();
            if (u != null) {
                u.changePassword();
            }
        }
    }

    /**
     * After a rename the list is reloaded, because the rendered name and sort position may change,
     * and then the same user is reselected.
     */
    private void changeNameActionPerformed(ActionEvent evt) {
        if (checkUserSelection()) {
            User u = getSelectedUser();
            u.changeName();
            setUsers(Database.getInstance().getUserHandler().getUsers());
            setSelectedUser(u);
        }
    }

    /**
     * No selection check is needed here; the new user is selected after the reload, and
     * setSelectedUser ignores null.
     */
    private void createUserActionPerformed(ActionEvent evt) {
        User u = User.create();
        setUsers(Database.getInstance().getUserHandler().getUsers());
        setSelectedUser(u);
    }

    /**
     * The deleted user is not reselected; the reload drops the selection together with the old
     * rows.
     */
    private void deleteUserActionPerformed(ActionEvent evt) {
        if (checkUserSelection()) {
            User u = getSelectedUser();
            if (u != null) {
                u.deleteUser();
                setUsers(Database.getInstance().getUserHandler().getUsers());
            }
        }
    }

    /**
     * After privileges change, the table is reloaded and reselected, and the tree is refreshed
     * explicitly so it shows the new privileges.
     */
    private void setPrivilegesActionPerformed(ActionEvent evt) {
        if (checkUserSelection()) {
            User u = getSelectedUser();
            if (u != null) {
                u.changePrivileges();
            }
            setUsers(Database.getInstance().getUserHandler().getUsers());
            setSelectedUser(u);
            updateUserPrivileges(u);
        }
    }

    private void formFocusGained(FocusEvent evt) {
        users.requestFocusInWindow();
    }

    /**
     * Returns without showing anything unless the manage-users change-settings authorization
     * passes. The editor opens on the selected user's group when there is one, otherwise with no
     * group set.
     */
    private void changeGroupsActionPerformed(ActionEvent evt) {
        if (!Database.getInstance().getAuthorizationHandler().authorizeManageUsers().authorizeChangeSettings().isAuthorized()) {
            return;
        }
        User selectedUser = getSelectedUser();
        UserGroupPrivilegeEditorDialog d = new UserGroupPrivilegeEditorDialog();
        // The editor is initialized before setUserGroup and deinitialized once showDialog returns.
        d.initialize();
        if (selectedUser != null && selectedUser.getGroupId() != null) {
            UserGroup g = new UserGroup();
            g.setId(selectedUser.getGroupId());
            Database.getInstance().getEntityHandler().load(g);
            d.setUserGroup(g);
        }
        SuperDialog sd = new SuperDialog(d);
        // Only the confirm button is offered, and the dialog's result is not read.
        sd.setCancelButtonVisible(false);
        sd.showDialog();
        d.deinitialize();
        // Group edits can change column 1 and the user's privileges, so both the table and the
        // tree are refreshed.
        setUsers(Database.getInstance().getUserHandler().getUsers());
        setSelectedUser(selectedUser);
        updateUserPrivileges(selectedUser);
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Escape marks the hosting dialog, inherited from DialogPanel, as not confirmed and hides it.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dialog.setOkPressed(false);
            dialog.setVisible(false);
        }
    }

    /**
     * The tree is set up before the table is filled, so any selection event raised while filling
     * reaches an initialized tree.
     */
    public void initialize() {
        privileges.initialize();
        setUsers(Database.getInstance().getUserHandler().getUsers());
    }

    public void deinitialize() {
        privileges.deinitialize();
    }

    /**
     * Events fired while a selection is still adjusting are skipped, so only the final selection
     * updates the tree.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            updateUserPrivileges(getSelectedUser());
        }
    }
    
    public ActionListenerSet getActionListnerSet() {
        return actionListnerSet;
    }
}
