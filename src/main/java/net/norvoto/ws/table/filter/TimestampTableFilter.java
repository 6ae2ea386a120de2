/*
 * Builds a popup panel for filtering a table column by a date range, and turns the chosen range
 * into an SQL condition. showPopup places the cached panel below the header component and starts a
 * once-a-second timer that closes it after about four seconds without the cursor over it. Choosing
 * a predefined period fills both date choosers, while editing a date clears the period. OK widens
 * the dates to whole days, stores them as min and max, and notifies the listener; Cancel clears
 * them. A "not set" checkbox switches the condition to IS NULL, and its flag is serialized after
 * the superclass state.
 */
package net.norvoto.ws.table.filter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import net.norvoto.swings.DateChooser;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.TableFilter;
import net.norvoto.ws.units.DatePeriod;
import net.norvoto.ws.units.DatePeriodChooser;

/**
 * Filtr pro sloupce s časovým cypem tabulky.
 *
 */
public class TimestampTableFilter extends TableFilter implements ItemListener
{
	
	// General properties
    private static final long serialVersionUID = 8819750855216530268L;
    /**
     * Created anew by each showPopup call; the panel it shows is built once and reused.
     */
    private Popup popup;
	private DatePeriodChooser datePeriod;
	private DateChooser dateBegin;
	private DateChooser dateEnd;
	private JCheckBox notSetBox;
	/**
	 * Takes precedence over min and max in getFilter and getFilterText; it is updated as soon as
	 * the checkbox changes, independent of OK or Cancel.
	 */
	private boolean notSet = false;
	private JLabel datePeriodLabel, dateBeginLabel, dateEndLabel;
	private JPanel panel;
	private JButton ok, cancel;
	private Timer timer;
	private TimerTask task;
	/**
	 * Reported by isPopupShowing; set when the popup is shown and cleared by every hiding path.
	 */
	private boolean popupIsShown = false;
	/**
	 * Milliseconds of the last observed activity (showing, a control action, or the cursor over
	 * the panel); the timer hides the popup once this is more than 4000 ms old.
	 */
	private long lastCursorOn = 0;
	
	/**
	 * Vrátí část dotazu pro nastavený časový filtr.
	 * @return část dotazu pro nastavený časový filtr
	 */
	@Override
	public String getFilter()
	{
		
		// With the flag set, any stored range is ignored and only rows with no value match.
		if (notSet) return column.getFilterField() + " IS NULL";
		if (( min == null ) || ( max == null )) return "";
		// Equal bounds produce a plain equality with the raw toString value; different bounds
		// produce an inclusive range between the two TIMESTAMP literals.
		if (Objects.equals(min, max)) return column.getFilterField() + "=" + min.toString();
		return "(" + column.getFilterField() + " <= TIMESTAMP('" + max.toString() + "') AND " + column.getFilterField() + " >= TIMESTAMP('" + min.toString() + "'))";
		
	}
	
	/**
	 * Zobrazí menu s možnependovaný parametrem X, Y
	 * @param x X-ová souřadnice menu
	 * @param y Y-ová souřadnice menu
	 * @param width šířka menu
	 * @param height výška menu
	 */
	@Override
	public void showPopup(int x, int y, int width, int height)
	{
		
		// Returns the cached panel, or null when the column has no values, in which case nothing
		// is shown.
		final JComponent filterComponent = getFilterComponent(width, height);
		if (filterComponent == null) return;
		
		PopupFactory factory = PopupFactory.getSharedInstance();
		Point p = parent.getLocationOnScreen();
		// The factory takes screen coordinates, so the header's screen position is added to the
		// offsets, and the header height places the popup just below it.
		popup = factory.getPopup(parent, filterComponent, p.x + x, p.y + y + parent.getHeight());
		
		// The buttons belong to the reused panel, so removing before adding keeps exactly one
		// registration; otherwise each showing would add another and OK would be handled several
		// times.
		ok.removeActionListener(this);
		cancel.removeActionListener(this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		popupIsShown = true;
		popup.show();
		// Starts the idle countdown from the moment the popup appears.
		lastCursorOn = System.currentTimeMillis();
		
		timer = new Timer();
		// java.util.Timer runs on its own thread, so each tick moves its work onto the Swing event
		// thread with invokeLater; ticks start immediately and repeat every 1000 ms.
		timer.scheduleAtFixedRate(task = new TimerTask()
		{
			@Override
			public void run()
			{
				SwingUtilities.invokeLater(() ->
				{
					try
					{
						// The cursor is checked only once per second, so after it leaves, the hide
						// is attempted on the first tick more than 4000 ms after it was last seen
						// inside.
						if (System.currentTimeMillis() - lastCursorOn > 4000)
						{
							hidePopupIfPossible();
						}
						else if (filterComponent.getVisibleRect().contains(getLocation()))
						{
							lastCursorOn = System.currentTimeMillis();
						}
					}
					catch (Exception e)
					{
						// For example, getLocationOnScreen throws once the panel is no longer
						// showing; the timer is then stopped so the error does not repeat every
						// second.
						Log.warning("Hide date filter popup.", e);
						if (timer != null)
						{
							task.cancel();
							timer.cancel();
							timer = null;
						}
					}
				});
			}
		}, 0, 1000);
		
	}
	
	/**
	 * Vrátí komponenty GUI potřebné k nastavení filtru.
	 * @return komponenty GUI potřebné k nastavení filtru
	 */
	@Override
	public JComponent getFilterComponent(int width, int height)
	{
		// Items
		if (panel != null) return panel;
		
		// On empty input the panel is not cached, so the next call rebuilds the list and tries
		// again.
		List items = getItemList();
		if (items.isEmpty()) return null;
		
		Date minDate, maxDate;
		
		// Both bounds start from the first item, which may be null; the loop skips nulls and
		// adopts the first non-null value when a bound is still null. For items [null, A, B] with
		// A before B, min becomes A and max becomes B.
		minDate = (Date) items.get(0);
		maxDate = (Date) items.get(0);
		for (int i = 0; i < items.size(); i++)
		{
			Date actual = (Date) items.get(i);
			if (actual != null)
			{
				if (( maxDate != null && actual.compareTo(maxDate) > 0 ) || maxDate == null) maxDate = actual;
				if (( minDate != null && actual.compareTo(minDate) < 0 ) || minDate == null) minDate = actual;
			}
		}
		
		// If every item is null, both choosers start at the current time.
		minDate = (minDate == null) ? new Date() : minDate;
		maxDate = (maxDate == null) ? new Date() : maxDate;
		
		// Properties
		notSetBox = new JCheckBox();
		notSetBox.setText(TableBundle.getString("TABLE_DATE_FILTER_NOT_SET"));
		// The listener reads the labels and choosers created below; a new checkbox is already
		// unselected, so this setSelected fires no event, and the stored flag is applied only
		// after all components exist.
		notSetBox.addItemListener(this);
		notSetBox.setSelected(false);
		
		datePeriod = new DatePeriodChooser();
		datePeriod.setFocusable(false);
		datePeriod.addActionListener(this);
		datePeriod.setMinimumSize(new Dimension(0, 27));
		datePeriod.setPreferredSize(new Dimension(0, 27));
		
		datePeriodLabel = new JLabel(TableBundle.getString("TABLE_DATE_FILTER_DATE_PERIOD") + ":");
		dateBeginLabel = new JLabel(TableBundle.getString("TABLE_DATE_FILTER_LOWER_LIMIT") + ":");
		dateEndLabel = new JLabel(TableBundle.getString("TABLE_DATE_FILTER_UPPER_LIMIT") + ":");
		
		ok = new JButton(TableBundle.getString("TABLE_DIALOG_OK"));
		cancel = new JButton(TableBundle.getString("TABLE_DIALOG_CANCEL"));
		
		dateBegin = new DateChooser();
		dateBegin.setDate(minDate);
		dateBegin.addActionListener(this);
		
		dateEnd = new DateChooser();
		dateEnd.setDate(maxDate);
		dateEnd.addActionListener(this);
		
		// Apply some better font
		dateBegin.setFont(font);
		dateEnd.setFont(font);
		ok.setFont(font);
		cancel.setFont(font);
		notSetBox.setFont(font);
		dateBeginLabel.setFont(font);
		dateEndLabel.setFont(font);
		
		panel = new JPanel();
		// Fixed size; the width and height arguments are not used for this panel.
		panel.setPreferredSize(new Dimension(170, 190));
		panel.setMinimumSize(new Dimension(170, 190));
		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		panel.setLayout(new GridBagLayout());
		
		// Rows 0 to 6 each span both columns; row 7 puts OK and Cancel side by side.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(8, 4, 0, 4);
		panel.add(datePeriodLabel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		panel.add(datePeriod, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		panel.add(dateBeginLabel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		panel.add(dateBegin, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		panel.add(dateEndLabel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		panel.add(dateEnd, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(4, 4, 0, 4);
		panel.add(notSetBox, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		panel.add(ok, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		panel.add(cancel, gridBagConstraints);
		
		// Triggers itemStateChanged only when the stored flag is true, disabling the date controls
		// to match it.
		notSetBox.setSelected(notSet);
		
		return panel;
		
	}
	
	/**
	 * Vrátí polohu kurzoru.
	 *
	 * @return polohu kurzoru
	 */
	private Point getLocation()
	{
		// Converts the pointer's screen position into panel coordinates, which is what
		// getVisibleRect uses, so the two can be compared.
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		pointerInfo = MouseInfo.getPointerInfo();
		Point location = pointerInfo.getLocation();
		location.translate(-panel.getLocationOnScreen().x, -panel.getLocationOnScreen().y);
		return location;
	}
	
	/**
	 * Smaže popup, pokud je to možné.
	 */
	private void hidePopupIfPossible()
	{
		// The popup stays open while the cursor is over it or a chooser's own dropdown is open;
		// the timer retries on every following tick.
		if ((!panel.getVisibleRect().contains(getLocation())) && ( !datePeriod.isPopupVisible() ) && ( !dateBegin.isPopupVisible() ) && ( !dateEnd.isPopupVisible() )) hidePopup();
	}
	
	/**
	 * Child dropdowns are closed before the popup so none are left floating without it, then the
	 * timer is stopped and released.
	 */
	private void hidePopup()
	{
		datePeriod.hidePopup();
		dateBegin.hidePopup();
		dateEnd.hidePopup();
		popup.hide();
		popupIsShown = false;
		if (timer != null)
		{
			task.cancel();
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Disabling the date controls shows that the range is ignored while the checkbox is
		// selected.
		notSet = notSetBox.isSelected();
		if (notSet)
		{
			datePeriodLabel.setEnabled(false);
			datePeriod.setEnabled(false);
			dateBegin.setEnabled(false);
			dateEnd.setEnabled(false);
			dateBeginLabel.setEnabled(false);
			dateEndLabel.setEnabled(false);
		}
		else
		{
			datePeriodLabel.setEnabled(true);
			datePeriod.setEnabled(true);
			dateBegin.setEnabled(true);
			dateEnd.setEnabled(true);
			dateBeginLabel.setEnabled(true);
			dateEndLabel.setEnabled(true);
		}
	}
	
	/**
	 * Zpracuje udalost akce na kalendari,..
	 * @param e ActionEvent událost
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		
		DatePeriod selectedDatePeriod;
		Object source = e.getSource();
		
		// Refresh timing
		lastCursorOn = System.currentTimeMillis();
		
		if (source == datePeriod)
		{
			// A predefined period is copied into both choosers; their listeners are detached
			// during setDate so that, if it fires actions, the branch below that clears the period
			// is not reached.
			selectedDatePeriod = datePeriod.getSelectedDatePeriod();
			
			dateBegin.removeActionListener(this);
			dateEnd.removeActionListener(this);
			
			dateBegin.setDate(selectedDatePeriod.getStartDate());
			dateEnd.setDate(selectedDatePeriod.getEndDate());
			
			dateBegin.addActionListener(this);
			dateEnd.addActionListener(this);
			
		}
		else if ((source == dateBegin) || (source == dateEnd))
		{
			// Editing a date by hand means the period no longer applies; the listener is detached
			// so clearing the selection does not come back into the period branch, which would
			// read a null period.
			datePeriod.removeActionListener(this);
			datePeriod.setSelectedItem(null);
			datePeriod.addActionListener(this);
		}
		else if (( source == ok ) || ( source == cancel ))
		{
			if (popup != null)
			{
				datePeriod.hidePopup();
				dateBegin.hidePopup();
				dateEnd.hidePopup();
				popup.hide();
				popupIsShown = false;
				if (timer != null)
				{
					task.cancel();
					timer.cancel();
				}
			}
			
			if (source == ok)
			{
				
				// Both bounds are widened to whole days: begin moves to 00:00:00.000 and end to
				// 23:59:59.999, so choosing the same day D for both gives the range D 00:00:00.000
				// to D 23:59:59.999, matching every timestamp that day.
				min = new Timestamp(dateBegin.getDate().getTime());
				max = new Timestamp(dateEnd.getDate().getTime());
				
				// Set filter
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateBegin.getDate());
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				min = new Timestamp(cal.getTime().getTime());
				
				cal.setTime(dateEnd.getDate());
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				max = new Timestamp(cal.getTime().getTime());
				
				isSet = true;
				
			}
			else
			{
				
				// Cancel clears the range but leaves the not-set flag as the checkbox set it.
				min = null;
				max = null;
				isSet = false;
				
			}
			
			if (listener != null)
			{
				// The source is replaced with this filter, so the listener receives the filter
				// rather than the button.
				e.setSource(this);
				listener.actionPerformed(e);
			}
			
		}
		
	}
	
	/**
	 * Vrátí nastavený textový filtr.
	 * @return nastavený textový filtr
	 */
	@Override
	public String getFilterText()
	{
		// Two-digit year.month.day of each bound, joined by a dash; empty when no range is
		// applied.
		if (notSet) return "-";
		if ((isSet) && (min != null) && (max != null))
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd");
			return formatter.format(min) + "-" + formatter.format(max);
		}
		return "";
	}
	
	/**
	 * Vrátí, zda je zobrazené popup menu.
	 * @return true, pokud je zobrazené popup menu, jinak false
	 */
	@Override
	public boolean isPopupShowing()
	{
		return popupIsShown;
	}

// --- SERIALIZATION -----------------------------------------------------------------------------

	/**
	 * Uloží do souboru (serializuje) vhodným/předepsaným způsobem.
	 * @param out výstupní proud
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// The flag follows the superclass data, and readExternal must read it back in the same
		// order.
		super.writeExternal(out);
		out.writeBoolean(notSet);
	}
	
	/**
	 * Načte ze souboru (deserializuje) vhodným/předepsaným způsobem.
	 * @param in vstupní proud
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		notSet = in.readBoolean();
	}
	
}
