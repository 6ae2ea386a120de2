package net.norvoto.swings;

import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

/**
 * A spinner's number field rewrites its text when it gains the focus, which moves the caret away
 * from where the user clicked. Once installed, the caret of such a field is put back under the
 * mouse pointer after the focus arrived by a click into it.
 */
public class NumberEditorCaretPositioner {

    private NumberEditorCaretPositioner() {
    }

    public static void install() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", e -> {
            if (e.getNewValue() instanceof JFormattedTextField && ((JFormattedTextField) e.getNewValue()).getParent() instanceof JSpinner.NumberEditor) {
                JFormattedTextField field = (JFormattedTextField) e.getNewValue();
                // After the field has rewritten its text.
                SwingUtilities.invokeLater(() -> positionCaret(field));
            }
        });
    }

    private static void positionCaret(JFormattedTextField field) {
        PointerInfo pointer = MouseInfo.getPointerInfo();
        if (pointer == null || !field.isShowing()) {
            return;
        }
        Point p = pointer.getLocation();
        SwingUtilities.convertPointFromScreen(p, field);
        if (field.contains(p) && field.getSelectionStart() == field.getSelectionEnd()) {
            field.setCaretPosition(field.viewToModel2D(p));
        }
    }
}
