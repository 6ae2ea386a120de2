/*
 * Lets the user pick one IconType from a popup menu of names with icons, and turns that pick into
 * an equality test on the type's id. getFilterComponent builds the menu once from the current
 * list. A click reaches actionPerformed, which hides the menu, stores the item text in min, sets
 * isSet and forwards the event to the listener with this filter as its source. getFilter resolves
 * min back to an id by comparing names.
 */
package net.norvoto.ws.table.filter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.norvoto.commons.MnemonicUtils;
import net.norvoto.ws.table.TableFilter;
import net.norvoto.ws.type.IconType;

/**
 * Used to filter IconType Entity objects.
 * see {@link IconType}
 */
public class IconTypeTableFilter extends TableFilter {

    private static final long serialVersionUID = -5018000488750024585L;
    private List<IconType> types = new ArrayList<IconType>();
    private JPopupMenu popup;

    public IconTypeTableFilter() {
    }

    public IconTypeTableFilter(List<IconType> types) {
        this.types = types;
    }

    @Override
    public String getFilter() {
        for (int i = 0; i < types.size(); i++) {
            // The first type whose name equals min wins; for example, min "Mail" with Mail at id 2
            // gives "F=2" for filter field F. With no match, the result is "".
            if (Objects.equals(types.get(i).getName(), min)) {
                return column.getFilterField() + "=" + types.get(i).getId();
            }
        }
        return "";
    }

    @Override
    public String getFilterText() {
        // Returns null until a type is chosen, and again after the choice is cleared.
        return (String) min;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (popup != null) {
            popup.setVisible(false);
            final String c = e.getActionCommand();
            // A JMenuItem's action command defaults to its text, so c is the clicked type's name;
            // an empty one clears the selection.
            if (c.length() > 0) {
                this.min = c;
                isSet = true;
            } else {
                this.min = null;
                isSet = false;
            }
        }
        if (listener != null) {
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
        // The popup is reused once built, so a later setTypes does not change its items.
        if (popup != null) {
            return popup;
        }

        popup = new JPopupMenu();

        for (IconType type : types) {
            JMenuItem i;
            i = new JMenuItem(type.getName());
            // The tooltip is derived from the item after its text has been set.
            i.setToolTipText(MnemonicUtils.getTooltip(i));
            i.setIcon(type.getIcon());
            i.addActionListener(this);
            popup.add(i);
        }
        return popup;
    }

    /**
     * getFilter sees the new list right away, but an already built popup keeps its old items.
     */
    public void setTypes(List<IconType> types) {
        this.types = types;
    }

    @Override
    public boolean isPopupShowing() {
        if (popup != null) {
            return popup.isVisible();
        }
        return false;
    }

}
