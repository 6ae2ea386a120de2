/*
 * Filters a table column by address type. A popup menu lists every type, a chosen item stores its
 * id in the inherited min field, and getFilter turns that id into an equality condition on the
 * column's filter field. actionPerformed records a choice only while a popup exists, so showPopup
 * must run first. Every action is passed on to the listener with this filter as its source.
 */
package net.norvoto.ws.customer.address;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.norvoto.ws.table.filter.StringTableFilter;

public class AddressTypeTableFilter extends StringTableFilter {
    private static final long serialVersionUID = 6483920569427196495L;
    
    private JPopupMenu popup;

    /**
     * Example: with min 2 the condition is the filter field followed by =2; with nothing chosen,
     * the empty string adds no condition.
     */
    public String getFilter() {
        if (min != null) {
            return column.getFilterField() + "=" + (Integer) min;
        } else {
            return "";
        }
    }

    /**
     * The displayed filter text is the type's localized name, or null when no type is set or the
     * id is unknown.
     */
    public String getFilterText() {
        if (min == null) {
            return null;
        } else {
            AddressType type = AddressType.valueOf((Integer) min);

            if (type == null) {
                return null;
            } else {
                return type.toString();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (popup != null) {
            popup.setVisible(false);
            min = ((AddressTypeMenuItem) e.getSource()).getTypeObject().getId();
            isSet = true;
        }

        if (listener != null) {
            e.setSource(this);
            listener.actionPerformed(e);
        }
    }

    /**
     * Menu entries come from the type ids, in id order.
     */
    protected List getItemList() {
        return AddressType.getIds();
    }

    public void showPopup(int x, int y, int width, int height) {
        List l = getItemList();

        if (l.size() > 0) {
            popup = new JPopupMenu();

            for (Object o : l) {
                AddressType type = AddressType.valueOf((Integer) o);

                if (type != null) {
                    AddressTypeMenuItem menuItem = new AddressTypeMenuItem(type);
                    menuItem.addActionListener(this);
                    popup.add(menuItem);
                }
            }

            // The popup opens below the parent component, offset from y by the parent's height.
            popup.show(parent, x, y + parent.getHeight());
        }
    }

    /**
     * Menu item that keeps its AddressType so actionPerformed can read the id back.
     */
    private static class AddressTypeMenuItem extends JMenuItem {
        private final AddressType typeObject;

        AddressTypeMenuItem(AddressType type) {
            super(type.toString());
            typeObject = type;
        }

        public AddressType getTypeObject() {
            return typeObject;
        }
    }

}
