/*
 * Combo box for picking a cash title type, with each entry drawn by the icon type renderer. The
 * model holds a null entry followed by every type in CashTitleType.TYPES, so "no type" is a valid
 * selection, and getTitleType then returns null.
 */
package net.norvoto.ws3.cashregister.surface.user;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.norvoto.ws.type.IconTypeListCellRenderer;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

public class CashTitleTypeChooser extends JComboBox<CashTitleType> {

    /**
     * Konstruktor.
     */
    public CashTitleTypeChooser() {
        super(new CashTitleTypeComboModel());
        setRenderer(new IconTypeListCellRenderer());
    }

    private static class CashTitleTypeComboModel extends DefaultComboBoxModel<CashTitleType> {

        /**
         * Konstruktor.
         */
        public CashTitleTypeComboModel() {
            // Added first so that the empty choice appears at the top of the list.
            addElement(null);
            for (CashTitleType type : CashTitleType.TYPES) {
                addElement(type);
            }
        }
    }

    /**
     * Liefert die Art des Titels.
     *
     * @return Art.
     */
    public CashTitleType getTitleType() {
        return (CashTitleType) getSelectedItem();
    }

    /**
     * Setzt die Art des Titels.
     *
     * @param type Art.
     */
    public void setTitleType(CashTitleType type) {
        setSelectedItem(type);
    }
}
