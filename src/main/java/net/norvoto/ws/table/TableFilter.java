package net.norvoto.ws.table;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Externalizable;
import java.util.List;

import javax.swing.JComponent;

/**
 * Filter of a column of an {@link IntegratedTable}. It shows its own popup under the column
 * header and tells the table through the listener when the user changed it. The chosen values are
 * kept in min and max; the filter is written into the table settings between sessions.
 */
public abstract class TableFilter implements ActionListener, Externalizable {

    protected Object min;
    protected Object max;
    protected boolean isSet;
    protected IntegratedColumn column;
    protected IntegratedTable<?> table;
    /**
     * Component the popup is shown under, the table header.
     */
    protected JComponent parent;
    protected ActionListener listener;
    protected Font font;

    /**
     * Connects the filter to its table and column.
     */
    public void setup(IntegratedTable<?> table, IntegratedColumn column, JComponent parent, ActionListener listener, Font font) {
        this.table = table;
        this.column = column;
        this.parent = parent;
        this.listener = listener;
        this.font = font;
    }

    /**
     * SQL condition of the filter, or "" for none.
     */
    public abstract String getFilter();

    /**
     * Short text of the chosen values shown in the header.
     */
    public abstract String getFilterText();

    /**
     * Shows the popup at x, y under the parent; width is the column width and height the most the
     * popup may take.
     */
    public abstract void showPopup(int x, int y, int width, int height);

    public abstract JComponent getFilterComponent(int width, int height);

    public abstract boolean isPopupShowing();

    public boolean isSet() {
        return isSet;
    }

    /**
     * Drops the chosen values.
     */
    public void clear() {
        min = null;
        max = null;
        isSet = false;
    }

    /**
     * The different values of the column among the rows the other filters let through.
     */
    protected List getItemList() {
        return table.getDistinctValues(column);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(min);
        out.writeObject(max);
        out.writeBoolean(isSet);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        min = in.readObject();
        max = in.readObject();
        isSet = in.readBoolean();
    }
}
