/*
 * Checks the authenticated database that TestProgram starts. The first test checks that every
 * table of every data structure exists, that root is logged in, that a wrong password is refused,
 * and that the database stops and starts again. The second test creates a user through the
 * password dialog, changes its password, then moves it into the partner group with no privileges
 * of its own and logs in as it. It logs the administrator in again in finally, so later tests run
 * as before. answerPassword puts the same text into every password field, so a confirmation field
 * matches.
 */
package net.norvoto.ws.database;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.error.DatabaseException;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.database.user.ChangeUserPasswordDialog;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.database.user.UserGroup;

/**
 * A new database with authentication: its tables, logging in and out, users, groups and
 * privileges.
 */
class DatabaseStartTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /**
     * The password is passed as its UTF-8 bytes.
     */
    private static User user(String name, String password) {
        return new User(name, password.getBytes(StandardCharsets.UTF_8));
    }

    /** Fills the user dialog with the name and password and presses OK. */
    private static Thread answerPassword(String name, String password) {
        return TestProgram.answerDialog(d -> {
            ChangeUserPasswordDialog p = TestProgram.find(d, ChangeUserPasswordDialog.class);
            // With a null name the dialog keeps the user it was opened for, as when a password is
            // changed.
            if (name != null) {
                p.setUser(new User(name));
            }
            for (JPasswordField f : TestProgram.findAll(p, JPasswordField.class)) {
                f.setText(password);
            }
            d.getRootPane().getDefaultButton().doClick();
        });
    }

    @Test
    void newDatabaseHasTablesAndAuthentication() throws Exception {
        DatabaseManagerInterface db = Database.getInstance();
        for (AbstractDataStructure s : db.getEngine().getDataStructures()) {
            for (Table t : s.getTables()) {
                assertTrue(db.tableExists(t.getName()), t.getName());
            }
        }
        assertTrue(db.getUserHandler().getUser().isRoot());
        // A newly stored group records the logged-in user as its creator.
        assertEquals(db.getUserHandler().getUser().getId(), creatorOfNewGroup("creator check"));
        assertFalse(db.getMultiEngine().checkUser(user(TestProgram.ADMIN, "wrong")));
        // Login with a wrong password throws a DatabaseException with code 6.
        assertEquals(6, assertThrows(DatabaseException.class, () -> db.getMultiEngine().login(user(TestProgram.ADMIN, "wrong"))).getCode());
        // After the stop, the database starts again as the administrator, so the remaining checks
        // run logged in.
        db.stop();
        assertFalse(db.isRunning());
        assertFalse(db.getMultiEngine().isLoggedIn());
        db.startWithAuthentication(user(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD));
        assertTrue(db.isRunning());
    }

    private static Integer creatorOfNewGroup(String name) {
        UserGroup g = new UserGroup();
        g.setName(name);
        assertTrue(Database.getInstance().getEntityHandler().store(g));
        return g.getCreator().getId();
    }

    @Test
    void usersPasswordsGroupsAndPrivileges() throws Exception {
        DatabaseManagerInterface db = Database.getInstance();
        Thread answer = answerPassword("clerk", "pw1");
        // User.create opens the user dialog and returns the new user.
        User clerk = User.create();
        answer.join();
        assertNotNull(clerk);
        assertTrue(db.getMultiEngine().checkUser(user("clerk", "pw1")));
        // The administrator changes the password of the clerk.
        clerk = db.getMultiEngine().getUsers().stream().filter(u -> u.getName().equals("clerk")).findFirst().get();
        answer = answerPassword(null, "pw2");
        clerk.changePassword();
        answer.join();
        assertFalse(db.getMultiEngine().checkUser(user("clerk", "pw1")));
        assertTrue(db.getMultiEngine().checkUser(user("clerk", "pw2")));
        // Without own privileges, in the partner group: data entry, but no user management.
        clerk.getPrivilegeNames().clear();
        clerk.setGroupId(UserGroup.loadList(null).stream().filter(g -> g.getName().equals(DatabaseBundle.getString("DB_USER_GROUP_PARTNER"))).findFirst().get().getId());
        db.getMultiEngine().setUserPrivileges(db.getUserHandler().getUser(), clerk);
        TestProgram.login("clerk", "pw2");
        try {
            assertFalse(db.getUserHandler().getUser().hasPrivilege(Privilege.MANAGE_USERS));
            assertTrue(db.getUserHandler().getUser().hasPrivilege(Privilege.INSERT_DATA));
            // Without MANAGE_USERS, a dialog still opens. Once it is closed, create returns null.
            answer = TestProgram.answerDialog(JDialog::dispose);
            assertNull(User.create());
            answer.join();
            // The creator follows the current login, here the clerk.
            assertEquals(db.getUserHandler().getUser().getId(), creatorOfNewGroup("by clerk"));
        } finally {
            TestProgram.login(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD);
        }
    }
}
