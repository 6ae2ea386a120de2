/*
 * Filters a number column by two limits held in the inherited min and max fields as BigDecimal.
 * getFilter turns the limits into a condition on the column's filter field, and getFilterText
 * turns them into a short label. The popup is built once on first use and then reused; showPopup
 * refills its fields from the current limits each time it opens. actionPerformed hides the popup,
 * parses or clears the limits, updates isSet and passes the event on to the listener.
 */
package net.norvoto.ws.table.filter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.TableFilter;

/**
 * Filter of a number column by a lower and an upper limit; either may be left empty. Equal
 * limits select one value.
 */
public class NumberTableFilter extends TableFilter {

    private static final long serialVersionUID = -3027784104866466420L;

    /**
     * These components are created lazily by getFilterComponent, which showPopup calls before it
     * touches from and to.
     */
    private JPopupMenu popup;
    private JTextField from;
    private JTextField to;
    private JButton ok;

    @Override
    public String getFilter() {
        String field = column.getFilterField();
        if (same()) {
            // Equal limits give a single equality test: 2 and 2.0 give "field=2".
            return field + "=" + ((BigDecimal) min).toPlainString();
        }
        if (min != null && max != null) {
            // Both limits give a closed range, for example "(f>=10 AND f<=20)".
            return "(" + field + ">=" + ((BigDecimal) min).toPlainString() + " AND " + field + "<=" + ((BigDecimal) max).toPlainString() + ")";
        }
        if (min != null) {
            return field + ">=" + ((BigDecimal) min).toPlainString();
        }
        if (max != null) {
            return field + "<=" + ((BigDecimal) max).toPlainString();
        }
        // No limits means no condition at all.
        return "";
    }

    /**
     * Whether both limits are the same number, e.g. 2 and 2.0.
     */
    private boolean same() {
        return min != null && max != null && ((BigDecimal) min).compareTo((BigDecimal) max) == 0;
    }

    /**
     * For example "10-20", "10-" or "-20".
     */
    @Override
    public String getFilterText() {
        if (!isSet) {
            return "";
        }
        if (same()) {
            return ((BigDecimal) min).toPlainString();
        }
        // Only a lower limit of 10 gives "10-"; only an upper limit of 20 gives "-20".
        return (min == null ? "" : ((BigDecimal) min).toPlainString()) + "-" + (max == null ? "" : ((BigDecimal) max).toPlainString());
    }

    @Override
    public void showPopup(int x, int y, int width, int height) {
        JPopupMenu menu = (JPopupMenu) getFilterComponent(width, height);
        from.setText(min == null ? "" : ((BigDecimal) min).toPlainString());
        to.setText(max == null ? "" : ((BigDecimal) max).toPlainString());
        // Opens just below the parent component, offset by its height.
        menu.show(parent, x, y + parent.getHeight());
        from.requestFocusInWindow();
    }

    @Override
    public JComponent getFilterComponent(int width, int height) {
        if (popup != null) {
            return popup;
        }
        from = new JTextField(8);
        to = new JTextField(8);
        ok = new JButton(TableBundle.getString("TABLE_DIALOG_OK"));
        JButton cancel = new JButton(TableBundle.getString("TABLE_DIALOG_CANCEL"));
        // Enter in either text field fires actionPerformed, which treats it the same as OK.
        from.addActionListener(this);
        to.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 0, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        panel.add(new JLabel(TableBundle.getString("TABLE_NUMBER_FILTER_LOWER_LIMIT") + ":"), c);
        panel.add(from, c);
        c.gridy = 1;
        panel.add(new JLabel(TableBundle.getString("TABLE_NUMBER_FILTER_UPPER_LIMIT") + ":"), c);
        panel.add(to, c);
        c.gridy = 2;
        c.insets = new Insets(4, 4, 4, 4);
        panel.add(ok, c);
        panel.add(cancel, c);
        for (JComponent comp : new JComponent[] { from, to, ok, cancel }) {
            comp.setFont(font);
        }
        popup = new JPopupMenu();
        popup.add(panel);
        return popup;
    }

    /**
     * Accepts a comma as the decimal point and drops spaces: " 1 234,5 " becomes 1234.5. Blank or
     * unparsable text gives null, so that limit is dropped; "1,234.5" becomes "1.234.5" and fails.
     */
    private static BigDecimal number(String s) {
        try {
            return s.trim().isEmpty() ? null : new BigDecimal(s.trim().replace(',', '.').replace(" ", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * OK and Enter take the limits, Cancel drops them.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The popup is hidden first, whichever button or field fired.
        popup.setVisible(false);
        if (e.getSource() == ok || e.getSource() instanceof JTextField) {
            min = number(from.getText());
            max = number(to.getText());
        } else {
            min = null;
            max = null;
        }
        isSet = min != null || max != null;
        if (listener != null) {
            // The source is replaced so that the listener sees this filter instead of the button.
            e.setSource(this);
            listener.actionPerformed(e);
        }
    }

    @Override
    public boolean isPopupShowing() {
        return popup != null && popup.isVisible();
    }
}
