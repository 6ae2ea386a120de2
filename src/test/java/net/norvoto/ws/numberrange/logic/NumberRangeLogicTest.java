/*
 * Tests the number range logic and the number range module against the running test program, all
 * on one category. One test drives the module through its buttons, and the other tests call the
 * logic's static methods directly. The module test creates the default yearly prefixes, so the
 * other tests either change the prefix or only check ranges by reference. A range is found again
 * through `loadList`, so each assertion reads what was stored rather than the object in hand.
 */
package net.norvoto.ws.numberrange.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.numberrange.NumberRangeBundle;
import net.norvoto.ws.numberrange.exception.ExsistentPrefixException;
import net.norvoto.ws.numberrange.exception.NumberRangeException;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.numberrange.structure.NumberRangeCategory;
import net.norvoto.ws.numberrange.surface.user.NumberRangeModule;
import net.norvoto.ws.numberrange.surface.user.NumberRangeTablePanel;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws3.cashregister.surface.user.CashCertificateNumberRangeCategory;

/**
 * Number ranges: created, closed and deleted in the number range module, numbers taken one after
 * the other, and the refusals of the logic.
 */
class NumberRangeLogicTest {

    /**
     * Each test works in this one category, so `loadList` and the prefix checks only see ranges of
     * it.
     */
    private static final NumberRangeCategory CATEGORY = CashCertificateNumberRangeCategory.getInstance();
    /**
     * The current year is read once. The default prefixes carry the year, so the expected prefixes
     * are built from this value.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @BeforeAll
    static void start() throws Exception {
        TestProgram.start();
    }

    /**
     * Looks up a button by its localized caption from the bundle, so the test does not depend on
     * the display language.
     */
    private static AbstractButton button(NumberRangeModule m, String key) {
        return find(m, AbstractButton.class, NumberRangeBundle.getString(key));
    }

    /**
     * Depth-first search through the component tree. It returns the first component of the given
     * type whose text matches, or null if there is none. Every component that is a container is
     * searched, so buttons nested in panels are found.
     */
    private static <T extends AbstractButton> T find(java.awt.Container c, Class<T> type, String text) {
        for (java.awt.Component x : c.getComponents()) {
            if (type.isInstance(x) && text.equals(((AbstractButton) x).getText())) {
                return type.cast(x);
            }
            // Descends only when the child is itself a container. A null result means the subtree
            // held no match, and the loop goes on with the next sibling.
            T found = x instanceof java.awt.Container ? find((java.awt.Container) x, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reloads the category's ranges and picks the one with this exact prefix. It returns null when
     * the range no longer exists, which is how deletion is checked.
     */
    private static NumberRange range(String prefix) {
        return NumberRangeLogic.loadList(false, CATEGORY).stream().filter(r -> r.prefix.equals(prefix)).findFirst().orElse(null);
    }

    @Test
    void rangesCreatedClosedAndDeletedInTheModule() throws Exception {
        // The module is initialized by hand and deinitialized at the end of the test.
        NumberRangeModule m = (NumberRangeModule) Modules.getInstance().getModule(NumberRangeModule.class);
        m.initialize();
        TestProgram.find(m, JComboBox.class).setSelectedItem(CATEGORY);
        // Three clicks of NEW make three ranges. The first two differ only by the running "/2"
        // part, and the third is made after ticking both check boxes.
        button(m, "NEW").doClick();
        button(m, "NEW").doClick();
        find(m, JCheckBox.class, NumberRangeBundle.getString("ELECTRONIC")).setSelected(true);
        find(m, JCheckBox.class, NumberRangeBundle.getString("SAMPLE")).setSelected(true);
        button(m, "NEW").doClick();
        // The expected prefixes are `key+YEAR+"-"`, `key+YEAR+"/2-"` and, with both boxes ticked,
        // `key+"E"+YEAR+"M-"`.
        String key = CATEGORY.key;
        NumberRange second = range(key + YEAR + "/2-");
        assertNotNull(range(key + YEAR + "-"));
        assertNotNull(second);
        assertNotNull(range(key + "E" + YEAR + "M-"));
        // A fresh range has taken no number yet and is open.
        assertEquals(0, second.latest);
        assertFalse(second.closed);

        // CLOSE and DELETE act on the row selected in the table, so the second range is selected
        // by its id first.
        TestProgram.find(m, NumberRangeTablePanel.class).selectId(second.getId());
        button(m, "CLOSE").doClick();
        assertTrue(range(second.prefix).closed);
        // The answering thread starts before DELETE because the click brings up a confirmation
        // box. YES lets the deletion go through, and `join` waits until the box has been answered.
        Thread answer = TestProgram.answerOptionPane(JOptionPane.YES_OPTION);
        button(m, "DELETE").doClick();
        answer.join();
        assertNull(range(second.prefix));
        m.deinitialize();
    }

    @Test
    void numbersTakenInOrderAlsoFromTwoPlaces() throws Exception {
        // With the last argument false, this range goes through the full rules. The refusals test
        // shows that such a range cannot be deleted once a number has been taken.
        NumberRange range = NumberRangeLogic.createDefault(false, CATEGORY, false);
        NumberRangeLogic.store(range);
        // The first number is formatted as the prefix plus a four-digit counter, so 1 gives
        // "0001".
        NumberRangeLogic.increment(range);
        assertEquals(range.prefix + "0001", range.getLastNumber());
        // Two tills take numbers from the same range at once: none is given twice or skipped.
        List<Thread> tills = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        // Each thread gets its own copy, loaded by id. The two copies share only the stored row,
        // just as two tills would.
        for (int t = 0; t < 2; t++) {
            NumberRange copy = new NumberRange();
            copy.setId(range.getId());
            NumberRangeLogic.load(copy);
            tills.add(new Thread(() -> {
                try {
                    for (int i = 0; i < 10; i++) {
                        NumberRangeLogic.increment(copy);
                    }
                } catch (Exception e) {
                    errors.add(e);
                }
            }));
        }
        tills.forEach(Thread::start);
        for (Thread t : tills) {
            t.join();
        }
        // An empty list means that no increment threw.
        assertEquals(new ArrayList<>(), errors);
        NumberRangeLogic.load(range);
        // One number taken before, plus 2 threads × 10 numbers, gives 1 + 20 = 21. If a number
        // were given twice, the stored counter would be lower.
        assertEquals(21, range.latest);
        // Decrementing gives back the last number, 21 → 20, which is formatted as "0020".
        NumberRangeLogic.decrement(range);
        assertEquals(range.prefix + "0020", range.getLastNumber());
    }

    @Test
    void staleCopyGetsTheNextNumberNotAUsedOne() throws Exception {
        NumberRange range = NumberRangeLogic.createDefault(false, CATEGORY, false);
        range.prefix = "STALE-"; // leaves the default prefixes to the module test
        NumberRangeLogic.store(range);
        NumberRange stale = new NumberRange();
        stale.setId(range.getId());
        // The stale copy is loaded while the counter still stands at 0.
        NumberRangeLogic.load(stale);
        NumberRangeLogic.increment(range);
        NumberRangeLogic.increment(range);
        // The stored range is at 2 after two increments. The stale copy, which still holds 0, is
        // expected to get 3, so `increment` is expected to work from the stored counter and not
        // from the copy's value.
        NumberRangeLogic.increment(stale);
        assertEquals(range.prefix + "0003", stale.getLastNumber());
    }

    @Test
    void refusals() throws Exception {
        NumberRange used = NumberRangeLogic.createDefault(false, CATEGORY, false);
        NumberRangeLogic.store(used);
        NumberRange twin = NumberRangeLogic.createDefault(false, CATEGORY, false);
        twin.prefix = used.prefix;
        // A second range with the same prefix in the category is refused when stored.
        assertThrows(ExsistentPrefixException.class, () -> NumberRangeLogic.store(twin));

        NumberRange empty = NumberRangeLogic.createDefault(false, CATEGORY, false);
        NumberRangeLogic.store(empty);
        // There is nothing to give back on a range that has never taken a number, so decrement
        // throws.
        assertThrows(NumberRangeException.class, () -> NumberRangeLogic.decrement(empty));

        NumberRangeLogic.increment(used);
        // A range of this kind that has already given a number cannot be deleted.
        assertThrows(NumberRangeException.class, () -> NumberRangeLogic.delete(used));
        NumberRangeLogic.close(used);
        // Once closed, a range gives no more numbers and cannot be closed a second time.
        assertThrows(NumberRangeException.class, () -> NumberRangeLogic.increment(used));
        assertThrows(NumberRangeException.class, () -> NumberRangeLogic.close(used));
        // A range that never gave a number can be deleted.
        NumberRangeLogic.delete(empty);
        assertNull(range(empty.prefix));

        // Created with the last argument true, this range can be deleted even after it has given a
        // number.
        NumberRange sample = NumberRangeLogic.createDefault(false, CATEGORY, true);
        NumberRangeLogic.store(sample);
        NumberRangeLogic.increment(sample);
        NumberRangeLogic.delete(sample);
        assertNull(range(sample.prefix));
    }
}
