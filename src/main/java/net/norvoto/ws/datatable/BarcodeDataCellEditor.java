/*
 * Implements a table cell editor panel: a text field backed by a BarcodeDocument fills the centre,
 * and a clickable icon label sits on the east edge. Clicking the label empties the field and sends
 * an action event to the one registered listener, and hovering swaps the label's icon. Key
 * bindings that reach the panel are run through the field's own input and action maps. Focus
 * requests and addNotify hand focus to the field, and the edited value is read back as the field's
 * text.
 */
package net.norvoto.ws.datatable;

import icon.onebit.OnebitIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.norvoto.swings.DocumentClipboardFilter;
import net.norvoto.ws.combo.SuperCombo;
import net.norvoto.ws.datatable.celleditor.DataCellEditorInterface;
import net.norvoto.ws.table.TableCellFormat;

public class BarcodeDataCellEditor extends JPanel implements MouseListener, DataCellEditorInterface, ActionListener {

    /**
     * Assigned once in the constructor, always to a JTextField, so the casts in setDecoration and
     * getCellEditorValue hold.
     */
    private final Component editor;

    /**
     * Holds only one listener, and setActionListener replaces any earlier one; while it is null,
     * clicks and forwarded actions are dropped.
     */
    private ActionListener listener;

    @SuppressWarnings({"all"})
    private javax.swing.JLabel cancel;

    public BarcodeDataCellEditor(DataColumn col, boolean forList) {
        // Must run before the next line, because cancel is only created inside initComponents.
        initComponents();
        cancel.addMouseListener(this);
        JTextField field = new JTextField();
        field.setDocument(new BarcodeDocument());
        // A null column value shows as empty text; any non-null value must be a String or this
        // cast throws.
        field.setText((String) (col.getValue() == null ? "" : col.getValue()));
        // The field stays editable in list mode even when the column itself is not editable.
        field.setEditable(col.isFieldEditable() || forList);
        new DocumentClipboardFilter(field);
        editor = field;
        add(editor, BorderLayout.CENTER);
    }

    @Override
    public void mouseClicked(MouseEvent me) {

        // The mouse listener is only attached to cancel, so any click here means "clear". The
        // clear is followed by the same "action" event that actionPerformed sends.
        if (editor instanceof SuperCombo) {
            ((SuperCombo) editor).setSelectedItem(null);
        } else if (editor instanceof JTextField) {
            ((JTextField) editor).setText("");
        }

        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "action"));
        }
    }

    public void mousePressed(MouseEvent me) {

    }

    public void mouseReleased(MouseEvent me) {

    }

    public void mouseEntered(MouseEvent me) {
        // The source check keeps the icon swap tied to the label.
        if (me.getSource() == cancel) {
            cancel.setIcon(OnebitIcon.get("onebit_33", 16));
        }
    }

    public void mouseExited(MouseEvent me) {
        if (me.getSource() == cancel) {
            cancel.setIcon(OnebitIcon.get("onebit_51", 16));
        }
    }

    private void initComponents() {
        cancel = new JLabel();

        setOpaque(false);
        // The panel prefers 280x28 while the label is fixed at 32x24, so BorderLayout gives the
        // remaining width to the text field.
        setPreferredSize(new java.awt.Dimension(280, 28));
        setLayout(new BorderLayout());

        cancel.setHorizontalAlignment(SwingConstants.CENTER);
        cancel.setIcon(OnebitIcon.get("onebit_51", 16));
        cancel.setMaximumSize(new java.awt.Dimension(32, 24));
        cancel.setMinimumSize(new java.awt.Dimension(32, 24));
        cancel.setPreferredSize(new java.awt.Dimension(32, 24));
        add(cancel, BorderLayout.EAST);
    }

    @Override
    public void setDecoration(TableCellFormat decoration) {
        // A null decoration leaves the field's current alignment unchanged.
        if (decoration != null) {
            ((JTextField) editor).setHorizontalAlignment(decoration.getAlignment());
        }
    }

    @Override
    public Object getCellEditorValue() {
        return ((JTextField) editor).getText();
    }

    @Override
    public void setFont(Font font) {
        // The JPanel constructor installs look-and-feel defaults, which can call setFont before
        // editor is assigned, so null must be tolerated here.
        if (editor != null) {
            editor.setFont(font);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Re-sends the event with this panel as its source and the fixed command "action", so the
        // listener always sees the editor rather than the original sender.
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "action"));
        }
    }

    @Override
    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Once the panel is attached to a displayable parent, focus goes straight to the text
        // field so typing lands there.
        getEditorComponent().requestFocusInWindow();
    }

    @Override
    @SuppressWarnings({"LocalVariableHidesMemberVariable", "null"})
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Bindings are looked up on the field for the same condition the panel received, and the
        // panel's own maps are never consulted. The method returns false when the panel is
        // disabled or the keystroke has no bound action.
        Component component = getEditorComponent();
        if (component instanceof JComponent) {
            JComponent comp = (JComponent) component;
            InputMap map = comp.getInputMap(condition);
            ActionMap actionMap = comp.getActionMap();

            if (map != null && actionMap != null && isEnabled()) {
                Object binding = map.get(ks);
                Action action0 = (binding == null) ? null : actionMap.get(binding);
                if (action0 != null) {
                    // The field, not the panel, is passed as the action's source so text actions
                    // operate on it.
                    return SwingUtilities.notifyAction(action0, ks, e, comp, e.getModifiers());
                }
            }
        }
        return false;
    }

    @Override
    public Component getEditorComponent() {
        return editor;
    }

    @Override
    public boolean requestFocusInWindow() {
        // The null branch covers calls made during construction, before editor is assigned.
        return editor == null ? super.requestFocusInWindow() : editor.requestFocusInWindow();
    }
}
