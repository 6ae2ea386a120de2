/*
 * Checks the SQL conditions that several column filters build from clicks and entries in their
 * popups. Every filter is set up on a column whose filter field is "T.F", so each expected
 * condition names that field. The popup comes from getFilterComponent and is driven by its
 * localized labels through TestProgram.click. The test then reads getFilter, getFilterText and
 * isSet. The tests cover yes/no/null choices, numeric ranges typed in locale style, and type
 * filters built from check boxes or from single choices.
 */
package net.norvoto.ws.table.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.email.EmailType;
import net.norvoto.ws.email.EmailTypeTableFilter;
import net.norvoto.ws.invoice.InvoiceType;
import net.norvoto.ws.invoice.InvoiceTypeTableFilter;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.TableFilter;

/**
 * The SQL conditions the filters of the table columns make from what is chosen in their popups.
 */
class TableFilterTest {

    private static final String YES = TableBundle.getString("TABLE_BOOLEAN_YES");
    private static final String NO = TableBundle.getString("TABLE_BOOLEAN_NO");
    private static final String OK = TableBundle.getString("TABLE_DIALOG_OK");

    /**
     * The column carries only the filter field; the other setup arguments are null, an empty panel
     * and a listener that does nothing.
     */
    private static <F extends TableFilter> F filter(F f) {
        IntegratedColumn c = new IntegratedColumn();
        c.setFilterField("T.F");
        f.setup(null, c, new JPanel(), e -> { }, null);
        return f;
    }

    @Test
    void yesNoAndNullChoices() {
        BooleanTableFilter b = filter(new BooleanTableFilter());
        JComponent popup = b.getFilterComponent(100, 100);
        // Yes maps to "=1", No to "=0" and "-" to IS NULL.
        TestProgram.click(popup, YES);
        assertEquals("T.F=1", b.getFilter());
        assertEquals(YES, b.getFilterText());
        // A second choice switches the filter off, a third on again.
        TestProgram.click(popup, NO);
        assertFalse(b.isSet());
        TestProgram.click(popup, NO);
        assertTrue(b.isSet());
        assertEquals("T.F=0", b.getFilter());
        // After NO is on, the first "-" is a second choice and switches the filter off; the next
        // one switches it on as IS NULL.
        TestProgram.click(popup, "-");
        TestProgram.click(popup, "-");
        assertEquals("T.F IS NULL", b.getFilter());

        // For the null filter, Yes means the field has a value.
        NullTableFilter n = filter(new NullTableFilter());
        TestProgram.click(n.getFilterComponent(100, 100), YES);
        assertEquals("T.F IS NOT NULL", n.getFilter());
    }

    /**
     * Types both bounds into the first two text fields of the popup and presses the named button,
     * returning the condition that results.
     */
    private static String limits(NumberTableFilter f, String from, String to, String button) {
        List<JTextField> fields = TestProgram.findAll(f.getFilterComponent(100, 100), JTextField.class);
        fields.get(0).setText(from);
        fields.get(1).setText(to);
        TestProgram.click(f.getFilterComponent(100, 100), button);
        return f.getFilter();
    }

    @Test
    void numberLimits() {
        NumberTableFilter f = filter(new NumberTableFilter());
        // "1,5" is read as 1.5 and "1 000" as 1000. Both bounds are inclusive and joined with AND,
        // and the text shows "1.5-1000".
        assertEquals("(T.F>=1.5 AND T.F<=1000)", limits(f, "1,5", "1 000", OK));
        assertEquals("1.5-1000", f.getFilterText());
        // Equal bounds, "2" and "2.0", collapse into one equality.
        assertEquals("T.F=2", limits(f, "2", "2.0", OK));
        // An empty upper bound leaves only the lower one, and an unreadable lower bound such as
        // "ten" leaves only the upper.
        assertEquals("T.F>=-3", limits(f, "-3", "", OK));
        assertEquals("T.F<=7", limits(f, "ten", "7", OK));
        // With no readable bound, the condition is empty and the filter is not set.
        assertEquals("", limits(f, "ten", "", OK));
        assertFalse(f.isSet());
        // Cancel leaves the filter unset, even though 1 and 2 were typed.
        assertEquals("", limits(f, "1", "2", TableBundle.getString("TABLE_DIALOG_CANCEL")));
    }

    @Test
    void typeChoices() {
        InvoiceTypeTableFilter invoice = filter(new InvoiceTypeTableFilter());
        JComponent popup = invoice.getFilterComponent(100, 100);
        List<JCheckBoxMenuItem> boxes = TestProgram.findAll(popup, JCheckBoxMenuItem.class);
        // Check boxes follow the order of InvoiceType.TYPES, so the index of a type picks its box;
        // the boxes keep their state between presses of OK.
        boxes.get(InvoiceType.TYPES.indexOf(InvoiceType.NORMAL)).setSelected(true);
        TestProgram.click(popup, OK);
        assertEquals("(T.F=" + InvoiceType.NORMAL.getId() + ")", invoice.getFilter());
        assertEquals(InvoiceType.NORMAL.getName(), invoice.getFilterText());
        boxes.get(InvoiceType.TYPES.indexOf(InvoiceType.CORRECTION)).setSelected(true);
        TestProgram.click(popup, OK);
        // Chosen types are joined with OR inside parentheses; more than one shows the "multiple"
        // text instead of a name.
        assertEquals("(T.F=" + InvoiceType.NORMAL.getId() + " OR T.F=" + InvoiceType.CORRECTION.getId() + ")", invoice.getFilter());
        assertEquals(TableBundle.getString("TABLE_COLORED_FILTER_MULTIPLE"), invoice.getFilterText());
        TestProgram.click(popup, TableBundle.getString("TABLE_DIALOG_CANCEL"));
        assertFalse(invoice.isSet());

        EmailTypeTableFilter email = filter(new EmailTypeTableFilter());
        // A single click on a type name gives a bare equality without parentheses.
        TestProgram.click(email.getFilterComponent(100, 100), EmailType.SENT_TYPE.getName());
        assertEquals("T.F=" + EmailType.SENT_TYPE.getId(), email.getFilter());
    }
}
