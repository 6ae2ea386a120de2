/*
 * A combo box offering yes and no that starts with nothing selected, so "unset" can be told apart
 * from a false answer. It converts between the selection and a nullable Boolean.
 */
package net.norvoto.ws.customer.print.objection;

import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ObjectionUnrepairedNeedChooser extends JComboBox {

    public static final String YES = "Igen";
    public static final String NO = "Nem";

    public ObjectionUnrepairedNeedChooser() {
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(YES);
        model.addElement(NO);
        // A null selection means no answer yet; getBooleanValue then returns null.
        model.setSelectedItem(null);
        setModel(model);
    }

    /**
     * Any item other than YES or NO, including null, maps to null.
     */
    public Boolean getBooleanValue() {
        final String selected = (String)getSelectedItem();
        if (Objects.equals(selected, YES)) {
            return true;
        } else
        if (Objects.equals(selected, NO)) {
            return false;
        }
        return null;
    }

    /**
     * Null clears the selection. Otherwise true selects YES and false selects NO.
     */
    public void setBooleanValue(Boolean value) {
        if (value == null) {
            setSelectedItem(null);
        } else
        if (Objects.equals(value, true)) {
            setSelectedItem(YES);
        } else
        if (Objects.equals(value, false)) {
            setSelectedItem(NO);
        }
    }

    public boolean isSelected() {
        return getSelectedItem() != null;
    }

}
