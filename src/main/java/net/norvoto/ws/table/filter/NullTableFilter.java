/*
 * Offers a yes/no popup that tests the column's filter field for null. The popup is built once by
 * getFilterComponent and shown below the parent by showPopup. A click reaches actionPerformed,
 * which hides the popup, stores the button's action command in min and max, and forwards the event
 * to the listener. getFilter turns min into the matching condition.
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

/**
 * Filter used for NULL test.
 */
public class NullTableFilter extends TableFilter {

	private static final long serialVersionUID = 1567782815428988352L;

	/**
	 * Index 0 (no) maps to IS NULL and index 1 (yes) maps to IS NOT NULL; the popup shows yes
	 * first.
	 */
	private final String[] OPTIONS = { 
			TableBundle.getString("TABLE_BOOLEAN_NO"),
			TableBundle.getString("TABLE_BOOLEAN_YES") };
	private XJPopupMenu popup;
	
    private static final Border border = 
        BorderFactory.createEmptyBorder(0, 5, 0, 5);
	
	@Override
	public String getFilter() {
		// For filter field F, "no" gives "F IS NULL" and "yes" gives "F IS NOT NULL"; a null or
		// unmatched min gives "".
		if( Objects.equals(min, OPTIONS[0]) ) {
			return column.getFilterField() + " IS NULL";
		}
		if( Objects.equals(min, OPTIONS[1]) ) {
			return column.getFilterField() + " IS NOT NULL";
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
		// The popup is created on the first call and reused afterwards, ignoring new sizes.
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


		return popup;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// isSet flips on each click, and getFilterText hides min while it is false.
		isSet = ! isSet;
		if( popup != null ) {
			popup.hidemenu();
			final String c = e.getActionCommand();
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
