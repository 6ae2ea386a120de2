package net.norvoto.swings;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.norvoto.commons.Tools;

/**
 * Selects the whole text of text fields and spinners when they gain the focus, so typing replaces
 * it. A spinner keeps the behaviour when its editor is replaced later.
 */
public class AutoSelector {

    private final FocusListener selector = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
            JTextComponent text = (JTextComponent) e.getComponent();
            // A formatted field resets its text on focus, so the selection must come after that.
            SwingUtilities.invokeLater(text::selectAll);
        }
    };

    public AutoSelector(Component[] components) {
        for (Component c : components) {
            if (c instanceof JSpinner) {
                JSpinner spinner = (JSpinner) c;
                install(Tools.getTextField(spinner));
                spinner.addPropertyChangeListener("editor", e -> install(Tools.getTextField(spinner)));
            } else if (c instanceof JTextComponent) {
                install((JTextComponent) c);
            }
        }
    }

    private void install(JTextComponent text) {
        if (text != null) {
            text.removeFocusListener(selector);
            text.addFocusListener(selector);
        }
    }
}
