/*
 * Renders one table cell as a label, taking colors and border from a preparator fed with the table
 * state; User values also get their icon. One label instance is reconfigured and returned for
 * every cell.
 */
package net.norvoto.ws.database.user;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import net.norvoto.ws.general.TableCellRendererPreparator;

public class UserTableCellRenderer extends JLabel implements TableCellRenderer {

    private int iconSize = 16;
    private final static Border border = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    private TableCellRendererPreparator preparator = new TableCellRendererPreparator();

    public UserTableCellRenderer() {
    }

    /**
     * Only this constructor makes the label opaque so the per-cell background is painted; the
     * no-arg one keeps JLabel defaults.
     */
    public UserTableCellRenderer(int size) {
        iconSize = size;
        setOpaque(true);
        setIconTextGap(5);
        setBorder(border);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // With a null table the preparator is not updated, so the previous colors and border are
        // reused.
        if (table != null) {
            preparator.prepare(table, isSelected, hasFocus, row, column);
            setFont(table.getFont());
        }
        
        setBackground(preparator.getBackground());
        setForeground(preparator.getForeground());
        setBorder(preparator.getBorder());

        // Values that are not Users show their toString text without an icon, and null shows an
        // empty cell.
        if (value != null) {
            if (value instanceof User) {
                User u = (User) value;
                setIcon(u.getIcon(iconSize));
            } else {
                setIcon(null);
            }
            setText(value.toString());
        } else {
            setText("");
            setIcon(null);
        }
        return this;
    }
}
