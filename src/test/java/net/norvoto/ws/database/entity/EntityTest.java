/*
 * Exercises the record layer through the shared Database singleton on City records: the city
 * helper stores a record, and load reads it back by id into a fresh object before each update,
 * delete, lock or mass delete is checked. All tests share one program started by TestProgram.start
 * and its logged-in user. A test that logs in as a restricted user logs back in as the
 * administrator in a finally block, so later tests keep full rights. Dialogs an operation raises
 * are answered on a helper thread that is started before the blocking call and joined after it.
 */
package net.norvoto.ws.database.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.commons.AutoCloseableIteratorProviderWrapper;
import net.norvoto.ws.customer.city.City;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.authorization.RecordLock;
import net.norvoto.ws.database.error.LockException;
import net.norvoto.ws.database.user.User;

/**
 * The record framework on cities: store, load, update, delete, record locks and mass delete.
 */
public class EntityTest {

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /** A city stored through the entity handler. */
    public static City city(String name) {
        // The postcode is derived from the name length: "Mass A" has 6 characters and gives "96".
        // The assertion fails the calling test at once if the insert is refused, and callers then
        // rely on store having filled c.id.
        City c = new City();
        c.cityName = name;
        c.postcode = "9" + name.length();
        assertTrue(Database.getInstance().getEntityHandler().store(c));
        return c;
    }

    /** The stored city, or null if there is none. */
    public static City load(Integer id) {
        // Only the id is set, and load fills the other fields. A false result, as after a delete,
        // becomes null so tests can use assertNull.
        City c = new City();
        c.id = id;
        return Database.getInstance().getEntityHandler().load(c) ? c : null;
    }

    /** Presses the option pane button with the text of the UI key. */
    private static Thread press(String key) {
        // The button text is matched against the look-and-feel's localized label for the key, so
        // the test does not depend on the locale. get() throws if no button carries that text. The
        // caller must join the returned thread after the call that shows the dialog.
        return TestProgram.answerDialog(d -> TestProgram.findAll(d, AbstractButton.class).stream().filter(b -> UIManager.getString(key).equals(b.getText())).findFirst().get().doClick());
    }

    @Test
    void storeLoadUpdateDelete() {
        City c = city("Ostrava Test");
        City loaded = load(c.id);
        assertEquals("Ostrava Test", loaded.cityName);
        // The creator recorded on insert is the user logged in at that moment.
        assertEquals(Database.getInstance().getUserHandler().getUser().getId(), loaded.getCreator().getId());
        assertNotNull(loaded.getCreationTime());
        loaded.cityName = "Brno Test";
        assertTrue(Database.getInstance().getEntityHandler().store(loaded));
        assertEquals("Brno Test", load(c.id).cityName);
        // The user-level handler reports through performed whether the delete actually ran.
        assertTrue(Database.getInstance().getUserEntityHandler().delete(false, loaded).performed);
        assertNull(load(c.id));
    }

    @Test
    void lockOfAnotherSessionIsRefusedOrTakenOver() throws Exception {
        City c = city("Locked Test");
        // The lock is taken in the current session and shows up as the locker of the loaded
        // record.
        Database.getInstance().getLockHandler().createLock(c);
        assertEquals(Database.getInstance().getUserHandler().getUser().getId(), load(c.id).getLocker().getId());
        // A new login is a new session: the lock of the old one holds.
        TestProgram.login(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD);
        // At engine level the record cannot be locked again while the old session holds it.
        assertFalse(Database.getInstance().getEngine().lockRecord(City.TABLE_NAME, c.id));
        // Answering No to the take-over question makes createLock throw. The thread is started
        // first because createLock blocks on that question.
        Thread answer = press("OptionPane.noButtonText");
        assertThrows(LockException.class, () -> Database.getInstance().getLockHandler().createLock(c));
        answer.join();
        // Taken over by a user with the right to unlock records.
        answer = press("OptionPane.yesButtonText");
        // With Yes the lock is taken over. Inside the block the engine can lock the record for
        // this session.
        try (RecordLock taken = Database.getInstance().getLockHandler().createLock(c)) {
            answer.join();
            assertTrue(Database.getInstance().getEngine().lockRecord(City.TABLE_NAME, c.id));
        }
        // Closing the RecordLock at the end of the try clears the locker column.
        assertNull(load(c.id).getLocker());
    }

    @Test
    void massDeleteRemovesEveryRecord() {
        List<City> cities = List.of(city("Mass A"), city("Mass B"), city("Mass C"));
        // The wrapper turns the list into the iterator provider that massDelete takes.
        assertTrue(Database.getInstance().getUserEntityHandler().massDelete(false, new AutoCloseableIteratorProviderWrapper<>(cities)).performed);
        for (City c : cities) {
            assertNull(load(c.id));
        }
    }

    @Test
    void massDeleteIsRefusedWithoutItsPrivilege() throws Exception {
        List<City> cities = List.of(city("Kept A"), city("Kept B"));
        // The clerk is created by the current administrator, and MASS_OPERATION is then set to
        // false for it alone.
        User clerk = new User("massless", "pw".getBytes(StandardCharsets.UTF_8));
        Database.getInstance().getMultiEngine().createUser(Database.getInstance().getUserHandler().getUser(), clerk);
        Database.getInstance().getMultiEngine().setPrivilege(Database.getInstance().getUserHandler().getUser(), clerk, Privilege.MASS_OPERATION.getName(), false);
        TestProgram.login("massless", "pw");
        try {
            // The refusal shows a warning answered with OK. massDelete then returns with performed
            // false.
            Thread warning = TestProgram.answerOptionPane(javax.swing.JOptionPane.OK_OPTION);
            assertFalse(Database.getInstance().getUserEntityHandler().massDelete(false, new AutoCloseableIteratorProviderWrapper<>(cities)).performed);
            warning.join();
        } finally {
            // Logging back in as the administrator restores full rights for the loads below and
            // for later tests.
            TestProgram.login(TestProgram.ADMIN, TestProgram.ADMIN_PASSWORD);
        }
        for (City c : cities) {
            assertNotNull(load(c.id));
        }
    }
}
