/*
 * Turns a yes, no or "-" choice made in a small popup into an SQL-style condition on the column's
 * filter field. showPopup builds the popup once through getFilterComponent and shows it just below
 * the parent component. A button click reaches actionPerformed, which hides the popup, stores the
 * button's action command in min and max, and then forwards the event to the listener with this
 * filter as its source. getFilter and getFilterText read min, so they reflect a choice only after
 * actionPerformed has run.
 */
package net.norvoto.ws.table.filter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.TableFilter;
import net.norvoto.ws.table.XJButton;
import net.norvoto.ws.table.XJPopupMenu;

public class BooleanTableFilter extends TableFilter {

	private static final long serialVersionUID = 625300382636071502L;

	private XJPopupMenu popup;
	/**
	 * Position matters: getFilter treats index 0 as no, 1 as yes and 2 ("-") as null, while the
	 * popup lists them in the order yes, no, "-".
	 */
	private final String[] OPTIONS = { 
			TableBundle.getString("TABLE_BOOLEAN_NO"),
			TableBundle.getString("TABLE_BOOLEAN_YES"), "-" };

    private static final Border border = 
        BorderFactory.createEmptyBorder(0, 5, 0, 5);
	
	@Override
	public String getFilter() {
		// For a filter field F, "no" gives "F=0", "yes" gives "F=1" and "-" gives "F IS NULL"; any
		// other min, including null, gives an empty string.
		if( Objects.equals(min, OPTIONS[0]) ) {
			return column.getFilterField() + "=0";
		}
		if( Objects.equals(min, OPTIONS[1]) ) {
			return column.getFilterField() + "=1";
		}
		if( Objects.equals(min, OPTIONS[2]) ) {
			return column.getFilterField() + " IS NULL";
		}
		return "";
	}

	@Override
	public void showPopup(int x, int y, int width, int height) {
		XJPopupMenu menu = getFilterComponent(width, height);
		menu.show(parent, x, y + parent.getHeight());
	}

	@Override
	public XJPopupMenu getFilterComponent(int width, int height) {
		// The popup is built on the first call only, so later width and height arguments are
		// ignored.
		if( popup != null ) return popup;

		popup = new XJPopupMenu(width, height);
		
		XJButton i = new XJButton(OPTIONS[1]);
		i.setFont(font);
		i.setBorder(border);
		i.addActionListener(this);
		popup.add(i);

		i = new XJButton(OPTIONS[0]);
		i.setFont(font);
		i.setBorder(border);
		i.addActionListener(this);
		popup.add(i);

		i = new XJButton(OPTIONS[2]);
		i.setFont(font);
		i.setBorder(border);
		i.addActionListener(this);
		popup.add(i);
		return popup;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// isSet is flipped on each click rather than set, and getFilterText returns "" whenever it
		// is false.
		isSet = ! isSet;
		if( popup != null ) {
			popup.hidemenu();
			final String c = e.getActionCommand();
			// An empty action command clears both bounds instead of storing "".
			if( c.length() > 0 ) {
				this.min = c;
				this.max = c;
			} else {
				this.min = null;
				this.max = null;
			}
		}
		if( listener != null ) {
			e.setSource(this);
			listener.actionPerformed(e);
		}
	}

	@Override
	public String getFilterText() {
		if( !isSet ) return "";
		if( min == null ) return "";
		return (String) min;
	}

	@Override
	public boolean isPopupShowing() {
		if( popup != null ) {
			return popup.isVisible();
		}
		return false;
	}

}
