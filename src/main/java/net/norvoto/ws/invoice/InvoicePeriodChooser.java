/*
 * Swing panel that chooses a date range from a combo of presets (current month, last month,
 * custom) and two date choosers. Picking a preset writes both dates. Editing either date switches
 * the combo to custom. In both cases, dates before an optional minimal date are raised to it, and
 * each event handled ends with a "change" action sent to the listeners in getActionListenerSet.
 * While the code itself sets values, its own listeners are detached so those updates are not taken
 * as user edits. getStart and getEnd widen the dates to the first and last second of their days.
 */
package net.norvoto.ws.invoice;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.swings.DateChooser;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Io;

public class InvoicePeriodChooser
extends JPanel
implements ActionListener {

    /**
     * These labels are the combo items themselves; periodAction compares the selection against
     * these same instances with ==.
     */
    private final String PERIOD_CUSTOM = "Egyedi";
    private final String PERIOD_CURRENT_MONTH = "Aktuális hónap";
    private final String PERIOD_LAST_MONTH = "Múlt hónap";
    /**
     * Null means no lower limit; setMinimalDate sets it, and correctDates enforces it.
     */
    private Date minimalDate = null;
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private DateChooser end;
    private JComboBox period;
    private JLabel sign;
    private DateChooser start;

    public InvoicePeriodChooser() {
        initComponents();
        period.setModel(new DefaultComboBoxModel(new String[] { PERIOD_CURRENT_MONTH, PERIOD_LAST_MONTH, PERIOD_CUSTOM }));
        period.setSelectedItem(PERIOD_LAST_MONTH);
        correctDates(false);
        // The initial last-month dates are filled without a warning. Listeners are attached only
        // afterwards, so construction fires no change event.
        periodAction(false);
        period.addActionListener(this);
        addCalendarListeners();
    }

    private void addCalendarListeners() {
        start.addActionListener(this);
        end.addActionListener(this);
    }

    private void removeCalendarListeners() {
        start.removeActionListener(this);
        end.removeActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == period) {
            period.hidePopup();
            // Date listeners are off while the preset writes both dates, so those writes do not
            // flip the combo back to custom.
            removeCalendarListeners();

            periodAction(true);

            addCalendarListeners();
        } else if (e.getSource() == start || e.getSource() == end) {
            // Only the "dateChanged" command switches to custom; other commands from the choosers
            // fall through to the change event alone.
            if (e.getActionCommand().equals("dateChanged")) {
                // JComboBox fires an action event when the selection changes, so the combo
                // listener is removed around the switch to keep it from re-entering
                // actionPerformed.
                period.removeActionListener(this);
                period.setSelectedItem(PERIOD_CUSTOM);
                period.addActionListener(this);
                removeCalendarListeners();

                correctDates(true);

                addCalendarListeners();
            }
        }
        // This is reached for every event, including chooser events with another command.
        actionListenerSet.fireActionPerformed("change");
    }

    private void periodAction(boolean warning) {
        Calendar c;
        if (period.getSelectedItem() == PERIOD_CURRENT_MONTH) {
            // Current month: the end is today at 23:59:59, and the start is the first of this
            // month at the current time of day, which getStart later zeroes.
            c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            end.setDate(c.getTime());
            c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 1);
            start.setDate(c.getTime());
        } else if (period.getSelectedItem() == PERIOD_LAST_MONTH) {
            // Last month: run on 15 March, this gives a start of 1 February and, through
            // getActualMaximum, an end of 28 or 29 February. Custom leaves both dates as they are.
            c = Calendar.getInstance();
            c.add(Calendar.MONTH, -1);
            c.set(Calendar.DAY_OF_MONTH, 1);
            start.setDate(c.getTime());
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            end.setDate(c.getTime());
        }
        // Presets and custom alike pass through the minimal-date correction.
        correctDates(warning);
    }

    private void correctDates(boolean warning) {
        // When a minimal date is set, dates before it are moved up to it
        if (minimalDate != null) {
            boolean correction = false;
            // Empty dates are skipped, because Date.compareTo does not accept null.
            if (start.getDate() != null && minimalDate.compareTo(start.getDate()) > 0) {
                start.setDate(minimalDate);
                correction = true;
            }
            if (end.getDate() != null && minimalDate.compareTo(end.getDate()) > 0) {
                end.setDate(minimalDate);
                correction = true;
            }
            // The warning appears only when the caller asks for it and at least one date was
            // actually moved.
            if (warning && correction) {
                Io.showWarningMessage(InvoiceBundle.getString("INVOICE_MINIMAL_DATE_WARNING"), InvoiceBundle.getString("INVOICE_MINIMAL_DATE_WARNING") + ": " + Format.getDateFormat().format(minimalDate));   
            }
        }
    }

    /**
     * Both dates must be set, which check reports. The time of day is zeroed, but milliseconds
     * keep whatever the chooser date held.
     */
    public Timestamp getStart() {
        Calendar c = Calendar.getInstance();
        c.setTime(start.getDate());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return new Timestamp(c.getTime().getTime());
    }

    /**
     * The end is widened to 23:59:59 of its day, so a range ending 28 February includes the whole
     * of that day.
     */
    public Timestamp getEnd() {
        Calendar c = Calendar.getInstance();
        c.setTime(end.getDate());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return new Timestamp(c.getTimeInMillis());
    }

    public boolean check() {
        return start.getDate() != null && end.getDate() != null;
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * A minimal date later than now forces custom with both dates set to it, and the listeners are
     * detached so no change event fires. A past minimal date is only stored here and is enforced
     * at the next period or date change.
     */
    public void setMinimalDate(Date minimalDate) {
        this.minimalDate = minimalDate;
        if (minimalDate != null && minimalDate.getTime() > System.currentTimeMillis()) {
            period.removeActionListener(this);
            period.setSelectedItem(PERIOD_CUSTOM);
            period.addActionListener(this);
            removeCalendarListeners();
            start.setDate(minimalDate);
            end.setDate(minimalDate);
            addCalendarListeners();
        }
    }

    /**
     * The panel keeps JPanel's default flow layout; both choosers are fixed at 150 by 28 pixels so
     * they don't collapse.
     */
    private void initComponents() {
        period = new JComboBox();
        start = new DateChooser();
        sign = new JLabel();
        end = new DateChooser();

        add(period);

        start.setMinimumSize(new Dimension(150, 28));
        start.setPreferredSize(new Dimension(150, 28));
        add(start);

        sign.setText("-");
        add(sign);

        end.setMinimumSize(new Dimension(150, 28));
        end.setPreferredSize(new Dimension(150, 28));
        add(end);
    }
}
