/*
 * Lets the user tick any number of ColoredTypes in a popup, and turns the ticked set into an OR of
 * id equalities. The types map keeps insertion order and holds each type's ticked state.
 * Checkboxes are added to the popup in that same order, so popup position i matches the i-th map
 * entry. OK copies the checkbox states into the map and sets the summary text in min; Cancel hides
 * the popup and clears min and isSet. The map's values are also serialized by position, so
 * setTypes must add the same types in the same order before readExternal.
 */
package net.norvoto.ws.table.filter;

import icon.onebit.OnebitIcon;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.norvoto.swings.ColoredBarIcon;
import net.norvoto.ws.table.TableBundle;
import net.norvoto.ws.table.TableFilter;
import net.norvoto.ws.type.ColoredType;

public class MultipleColoredTypeTableFilter extends TableFilter {

	private static final long serialVersionUID = 3641025918096505084L;

	/**
	 * The LinkedHashMap's insertion order is what the positional popup lookup and the
	 * serialization rely on.
	 */
	private Map<ColoredType, Boolean> types = new LinkedHashMap<ColoredType, Boolean>();
	private JPopupMenu popup;
	
	public MultipleColoredTypeTableFilter() {
	}
	
	public MultipleColoredTypeTableFilter( List<ColoredType> types ) {
		setTypes(types);
	}
	
	@Override
	public String getFilter() {
		// For filter field F with ids 3 and 7 ticked, the result is "(F=3 OR F=7)"; with only id 5
		// ticked it is "(F=5)"; with nothing ticked it is "".
		StringBuilder b = new StringBuilder();
		Set<Entry<ColoredType,Boolean>> entries = types.entrySet();
		int i = 0; 
		for (Entry<ColoredType, Boolean> entry : entries) {
			if( entry.getValue() ) {
				// i counts the terms already appended, so " OR " only goes between terms.
				if( i > 0 ) b.append(" OR ");
				b.append(column.getFilterField())
					.append("=").append(entry.getKey().getId());
				i++;
			}
		}
		return b.length() > 0 ? "(" + b.toString() + ")" : "";
	}

	@Override
	public String getFilterText() {
		return (String) min;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if( popup != null ) {
			// A checkbox click calls setVisible(true) so the popup stays shown while more boxes
			// are ticked; nothing is committed until OK.
			if( e.getSource() instanceof JCheckBoxMenuItem) {
				popup.setVisible(true);
			} else if( e.getSource() instanceof JButton) {
				Set<Entry<ColoredType,Boolean>> entries = types.entrySet();
				int i = 0;
				int n = 0;
				String txt = ""; 
				JCheckBoxMenuItem item;
				for (Entry<ColoredType, Boolean> entry : entries) {
					// Lookup is by position: component i is taken to be the i-th checkbox, and the
					// OK/Cancel panel, added last, lies beyond the range this loop reaches.
					item = (JCheckBoxMenuItem) popup.getComponent(i);
					if( item.isSelected() ) {
						n++;
						if( n == 1 ) txt = item.getText();
					}
					entry.setValue(item.isSelected());
					i++;
				}
				// With none ticked, isSet becomes false and min keeps its old text. With more than
				// one, min becomes the localized "multiple" label; with exactly one, it becomes
				// that item's name.
				if( n == 0 ) {
					isSet = false;
				} else {
					if( n > 1 ) {
						min = TableBundle.getString("TABLE_COLORED_FILTER_MULTIPLE");
					} else {
						min = txt;
					}
					isSet = true;
				}
				popup.setVisible(false);
			}
		}
		// The listener is notified for checkbox toggles as well as for OK.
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
		if( popup != null ) return popup;

		popup = new JPopupMenu();
		Set<Entry<ColoredType,Boolean>> entries = types.entrySet();
		JCheckBoxMenuItem checkBox;
		for (Entry<ColoredType,Boolean> entry : entries) {
			checkBox = new JCheckBoxMenuItem(entry.getKey().getName());
			checkBox.setSelected(entry.getValue());
			checkBox.setIcon(new ColoredBarIcon(32, 22, entry.getKey().getColor()));
			checkBox.setPressedIcon(OnebitIcon.get("onebit_34", 16));
			checkBox.addActionListener(this);
			popup.add(checkBox);
		}
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		JButton okButton = new JButton(TableBundle.getString("TABLE_DIALOG_OK"));
		okButton.addActionListener(this);
		p.add(okButton);
		JButton cancelButton = new JButton(TableBundle.getString("TABLE_DIALOG_CANCEL"));
		// Cancel does not touch the map's ticked values, so getFilter still reflects the last OK.
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				popup.setVisible(false);
				MultipleColoredTypeTableFilter.this.min = null;
				MultipleColoredTypeTableFilter.this.isSet = false;
				if( listener != null ) {
					e.setSource(MultipleColoredTypeTableFilter.this);
					listener.actionPerformed(e);
				}
			}
		});
		p.add(cancelButton);
		popup.add(p);
		return popup;
	}
	
	/**
	 * Each type is added as unticked; a type already present is reset to false but keeps its
	 * position, and existing entries are never removed.
	 */
	public void setTypes( List<ColoredType> types ) {
		Iterator<ColoredType> it = types.iterator();
		while( it.hasNext() ) {
			this.types.put( it.next(), false );
		}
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
		// One boolean is written per entry, in map order, with no count.
		Iterator<Boolean> it = types.values().iterator();
		while (it.hasNext()) {
			Boolean b = it.next();
			out.writeBoolean(b);
		}
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		// One boolean is read for each key already in the map, so the map must hold the same types
		// in the same order as when written, or the values shift. Calling put on an existing key
		// does not change the map's structure during this iteration.
		Iterator<ColoredType> it = types.keySet().iterator();
		while (it.hasNext()) {
			ColoredType t = it.next();
			types.put(t, in.readBoolean());
		}
	}
	
}
