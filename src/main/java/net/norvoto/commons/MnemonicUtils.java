package net.norvoto.commons;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Tooltip texts that show keyboard shortcuts, e.g. "(Alt+D)" or "(Ctrl+S)".
 */
public class MnemonicUtils {

    private MnemonicUtils() {
    }

    /**
     * The shortcut of the button: the accelerator of a menu item when it has one, otherwise the
     * Alt mnemonic. Empty when the button has neither.
     */
    public static String getTooltip(AbstractButton button) {
        if (button instanceof JMenuItem && ((JMenuItem) button).getAccelerator() != null) {
            return getTooltip(((JMenuItem) button).getAccelerator());
        }
        return button.getMnemonic() == 0 ? "" : getTooltip(KeyEvent.ALT_MASK, button.getMnemonic());
    }

    /**
     * The key stroke in parentheses; empty for null.
     */
    public static String getTooltip(KeyStroke keyStroke) {
        return keyStroke == null ? "" : getTooltip(keyStroke.getModifiers(), keyStroke.getKeyCode());
    }

    /**
     * The modifiers (InputEvent masks) and key in parentheses; empty for no key (0).
     */
    public static String getTooltip(int modifiers, int keyCode) {
        return keyCode == 0 ? "" : "(" + getKeyText(modifiers, keyCode) + ")";
    }

    /**
     * The modifiers and key as the platform names them, joined by "+", e.g. "Ctrl+S".
     */
    public static String getKeyText(int modifiers, int keyCode) {
        String modifiersText = KeyEvent.getKeyModifiersText(modifiers);
        return (modifiersText.isEmpty() ? "" : modifiersText + "+") + KeyEvent.getKeyText(keyCode);
    }
}
