package net.norvoto.swings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.norvoto.commons.TimeUtils;

/**
 * A date field with a button that opens a month calendar. The date may be empty (null) and can be
 * kept between a start and an end bound. Action listeners are told each time the date changes,
 * whether by the user or by setDate.
 */
public class DateChooser extends JPanel {

    private static final long serialVersionUID = 1L;

    private final DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
    private final JTextField field = new JTextField(10);
    private final JButton button = new JButton("...");
    private final JPopupMenu popup = new JPopupMenu();
    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel days = new JPanel(new GridLayout(0, 7));
    private final Calendar month = Calendar.getInstance();
    private Date date;
    private Date start;
    private Date end;

    public DateChooser() {
        super(new BorderLayout());
        format.setLenient(false);
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.setMargin(new Insets(0, 2, 0, 2));
        button.setFocusable(false);
        button.addActionListener(e -> showPopup());
        field.addActionListener(e -> commitText());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });

        JButton previous = new JButton("<");
        JButton next = new JButton(">");
        previous.addActionListener(e -> changeMonth(-1));
        next.addActionListener(e -> changeMonth(1));
        JPanel header = new JPanel(new BorderLayout());
        header.add(previous, BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);
        JPanel calendar = new JPanel(new BorderLayout());
        calendar.add(header, BorderLayout.NORTH);
        calendar.add(days, BorderLayout.CENTER);
        popup.add(calendar);
    }

    /**
     * The date of the field: typed text not committed yet (by Enter or focus loss) is taken over
     * first.
     */
    public Date getDate() {
        if (!field.getText().trim().equals(date == null ? "" : format.format(date))) {
            commitText();
        }
        return date;
    }

    /**
     * Sets the date, moved inside the bounds; null empties the field.
     */
    public void setDate(Date date) {
        if (date != null && start != null && date.before(start)) {
            date = start;
        }
        if (date != null && end != null && date.after(end)) {
            date = end;
        }
        boolean changed = !Objects.equals(this.date, date);
        this.date = date;
        field.setText(date == null ? "" : format.format(date));
        if (changed) {
            fireActionPerformed();
        }
    }

    /**
     * The earliest date allowed, or null for none. A date before it is moved to it.
     */
    public void setStart(Date start) {
        this.start = start;
        setDate(date);
    }

    /**
     * The latest date allowed, or null for none. A date after it is moved to it.
     */
    public void setEnd(Date end) {
        this.end = end;
        setDate(date);
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    public boolean isPopupVisible() {
        return popup.isVisible();
    }

    public void hidePopup() {
        popup.setVisible(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The look and feel sets the font while the panel is built, before the field exists.
        if (field != null) {
            field.setFont(font);
        }
    }

    private void fireActionPerformed() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "date");
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            listener.actionPerformed(event);
        }
    }

    /**
     * Takes over the typed date; an empty field clears the date and text that is no date is
     * replaced by the current date again.
     */
    private void commitText() {
        String text = field.getText().trim();
        if (text.equals(date == null ? "" : format.format(date))) {
            return;
        }
        if (text.isEmpty()) {
            setDate(null);
            return;
        }
        try {
            setDate(format.parse(text));
        } catch (ParseException ex) {
            field.setText(date == null ? "" : format.format(date));
        }
    }

    private void showPopup() {
        month.setTime(TimeUtils.earliestTime(date == null ? new Date() : date));
        month.set(Calendar.DAY_OF_MONTH, 1);
        fillDays();
        popup.show(this, 0, getHeight());
    }

    private void changeMonth(int amount) {
        month.add(Calendar.MONTH, amount);
        fillDays();
        popup.pack();
    }

    /**
     * Weekday names from the locale's first day of the week, then a button for each day of the
     * shown month; days outside the bounds are disabled.
     */
    private void fillDays() {
        monthLabel.setText(new SimpleDateFormat("yyyy MMMM").format(month.getTime()));
        days.removeAll();
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        int first = month.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
        }
        int offset = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < offset; i++) {
            days.add(new JLabel());
        }
        Calendar day = (Calendar) month.clone();
        Date selected = date == null ? null : TimeUtils.earliestTime(date);
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            Date value = day.getTime();
            JButton b = new JButton(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            b.setMargin(new Insets(1, 1, 1, 1));
            b.setEnabled((start == null || !value.before(TimeUtils.earliestTime(start))) && (end == null || !value.after(end)));
            b.setFont(value.equals(selected) ? b.getFont().deriveFont(Font.BOLD) : b.getFont().deriveFont(Font.PLAIN));
            b.addActionListener(e -> {
                popup.setVisible(false);
                setDate(value);
            });
            days.add(b);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        days.revalidate();
    }
}
