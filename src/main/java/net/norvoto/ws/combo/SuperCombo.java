package net.norvoto.ws.combo;

import javax.swing.JComboBox;

/**
 * Combo box whose typed text can be read.
 */
@SuppressWarnings("rawtypes")
public class SuperCombo extends JComboBox {

    /**
     * @return the text in the editor of an editable combo box, otherwise the text of the selected
     *         item; never null
     */
    public String getEditedValue() {
        Object value = isEditable() ? getEditor().getItem() : getSelectedItem();
        return value == null ? "" : value.toString().trim();
    }
}
