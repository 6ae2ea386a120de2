package net.norvoto.ws.combo;

import java.awt.Color;

import javax.swing.JList;

/**
 * Colors of a list cell for its state, for renderers that do not extend the default one.
 */
public class ListCellRendererColors {

    private Color foreground;
    private Color background;

    /**
     * Works out the colors of the cell; the drop target counts as selected.
     */
    public void update(JList<?> list, Object value, boolean isSelected, boolean cellHasFocus, int index) {
        JList.DropLocation drop = list.getDropLocation();
        boolean selected = isSelected || drop != null && !drop.isInsert() && drop.getIndex() == index;
        foreground = selected ? list.getSelectionForeground() : list.getForeground();
        background = selected ? list.getSelectionBackground() : list.getBackground();
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }
}
