/*
 * Lets the user pick one ColoredType from a popup menu of names with colored bar icons, and turns
 * that pick into an equality test on the type's id. getFilterComponent builds the menu once from
 * the current types list. A click reaches actionPerformed, which hides the menu, records the item
 * text in min, sets isSet and forwards the event to the listener. getFilter then maps min back to
 * an id by name.
 */
package net.norvoto.ws.table.filter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.norvoto.swings.ColoredBarIcon;
import net.norvoto.ws.table.TableFilter;
import net.norvoto.ws.type.ColoredType;

public class ColoredTypeTableFilter extends TableFilter {

	private static final long serialVersionUID = -1629865760299724289L;

	private List<ColoredType> types = new ArrayList<ColoredType>();
	private JPopupMenu popup;
	
	public ColoredTypeTableFilter() {
	}
	
	public ColoredTypeTableFilter( List<ColoredType> types ) {
		this.types = types;
	}
	
	@Override
	public String getFilter() {
        // Linear search by name in which the first match wins, so duplicate names resolve to the
        // earliest id; for example, min "Red" with Red at id 4 gives "F=4". No match returns "".
        for( int i = 0; i < types.size(); i++ ) {
            if( Objects.equals(types.get(i).getName(), min) ) {
                return column.getFilterField() + "=" + types.get(i).getId();
            }
        }
		return "";
	}

	@Override
	public String getFilterText() {
		// Returns null when nothing has been chosen or the choice was cleared.
		return (String) min;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if( popup != null ) {
			popup.setVisible(false);
			final String c = e.getActionCommand();
			// A JMenuItem's default action command is its text, so c is normally the chosen type's
			// name.
			if( c.length() > 0 ) {
				this.min = c;
				isSet = true;
			} else {
				this.min = null;
				isSet = false;
			}
		}
		if( listener != null ) {
			e.setSource(this);
			listener.actionPerformed(e);
		}
	}

	@Override
	public void showPopup(int x, int y, int width, int height) {
		JPopupMenu menu = getFilterComponent(width, height);
		menu.show(parent, x, y + parent.getHeight());
	}

	@Override
	public JPopupMenu getFilterComponent(int width, int height) {
		// The menu is cached, so calling setTypes after the first build does not change the items
		// shown.
		if( popup != null ) return popup;

		popup = new JPopupMenu();
		
        JMenuItem i;
        Iterator<ColoredType> it = types.iterator();
        while( it.hasNext() ) {
            ColoredType type = it.next();
            i = new JMenuItem(type.getName());
            i.setIcon(new ColoredBarIcon(32, 22, type.getColor()));
            i.addActionListener(this);
            popup.add(i);
        }
		return popup;
	}
	
	/**
	 * Only the list reference is replaced; getFilter uses the new list on its next call.
	 */
	public void setTypes( List<ColoredType> types ) {
		this.types = types;
	}

	@Override
	public boolean isPopupShowing() {
		if( popup != null ) {
			return popup.isVisible();
		}
		return false;
	}

}
