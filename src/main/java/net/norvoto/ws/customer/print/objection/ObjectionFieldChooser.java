/*
 * Combo box for picking an objection field. Callers load candidate fields, then select and read
 * the choice by key rather than by field object.
 */
package net.norvoto.ws.customer.print.objection;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ObjectionFieldChooser extends JComboBox<ObjectionField> {
	
	public void setFields(final Collection<ObjectionField> fields) {
		// The TreeSet sorts by display name through compareTo. It keeps only the first of any
		// fields whose names compare equal, so two columns with the same name appear once.
		Set<ObjectionField> set = new TreeSet<>();
		set.add(ObjectionField.EMPTY_FIELD);
		set.addAll(fields);
		
		DefaultComboBoxModel<ObjectionField> model = new DefaultComboBoxModel<ObjectionField>(set.toArray(new ObjectionField[0]));
		// Starts with nothing selected, so the list opens unselected until setSelectedKey is
		// called.
		model.setSelectedItem(null);
		
		setModel(model);
	}
	
	public void setSelectedKey(final String key) {
		ComboBoxModel<ObjectionField> model = getModel();

		for (int i = 0; i < model.getSize(); ++i) {
			ObjectionField field = model.getElementAt(i);
			if (Objects.equals(field.getKey(), key)) {
				model.setSelectedItem(field);
				return;
			}
		}
		
		// An unmatched key clears the selection instead of keeping the previous one.
		model.setSelectedItem(null);
	}
	
	public String getSelectedKey() {
		ObjectionField selectedItem = (ObjectionField) getModel().getSelectedItem();
		return (selectedItem == null) ? null : selectedItem.getKey();
	}
	
}
