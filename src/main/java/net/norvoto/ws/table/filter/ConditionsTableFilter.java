/*
 * Offers a yes/no popup and maps each answer to a condition string given by the caller, rather
 * than building one from the column's filter field. The constructor fixes both condition strings
 * and the localized labels. Popup clicks store the clicked label in min and max through
 * actionPerformed, and getFilter matches min against the labels to pick a condition. writeExternal
 * and readExternal carry the two condition strings along with the filter, after the superclass
 * state.
 */
package net.norvoto.ws.table.filter;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.TableFilter;
import net.norvoto.ws.table.XJButton;
import net.norvoto.ws.table.XJPopupMenu;

/**
 * Filter used to express boolean conditions, like MAYONAISE_ENABLES=1 
 * OR MAYONAISE_ENABLES=0
 */
public class ConditionsTableFilter extends TableFilter {

	private static final long serialVersionUID = 6071362013197674507L;

	private XJPopupMenu popup;
	private String conditionYes;
	private String conditionNo;
	private final String[] OPTIONS;

    private static final Border border = 
        BorderFactory.createEmptyBorder(0, 5, 0, 5);
	
	/**
	 * The parameter order is no first, then yes, matching OPTIONS index 0 for no and 1 for yes.
	 */
	public ConditionsTableFilter(String conditionNo, String conditionYes) {
        this.conditionYes = conditionYes;
        this.conditionNo = conditionNo;
        this.OPTIONS = new String[] { 
            TableBundle.getString("TABLE_BOOLEAN_NO"),
            TableBundle.getString("TABLE_BOOLEAN_YES") };
    }
	
	@Override
	public String getFilter() {
		// The caller's string is returned verbatim. Any min that matches neither label yields "",
		// which means no condition.
		if( Objects.equals(min, OPTIONS[0]) ) {
			return conditionNo;
		}
		if( Objects.equals(min, OPTIONS[1]) ) {
			return conditionYes;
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
		// The popup is built once and then reused; it always has exactly two buttons, yes above
		// no.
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
		// isSet toggles on each click, and getFilterText shows nothing while it is false.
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

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// The strings are written as yes, then no, and readExternal reads them back in that order,
		// so the two methods must change together.
		out.writeObject(conditionYes);
		out.writeObject(conditionNo);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The superclass state is read first, mirroring the order used in writeExternal.
		super.readExternal(in);
		conditionYes = (String) in.readObject();
		conditionNo = (String) in.readObject();
	}

}
