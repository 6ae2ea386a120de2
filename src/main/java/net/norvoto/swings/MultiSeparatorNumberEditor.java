package net.norvoto.swings;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JSpinner;

/**
 * A number editor for a spinner that takes any of several typed characters, e.g. '.' and ',', as
 * the decimal separator of its format, so a value can be typed the same way in any locale.
 */
public class MultiSeparatorNumberEditor extends JSpinner.NumberEditor {

    private static final long serialVersionUID = 1L;

    /**
     * @param groupingUsed whether the format writes grouping separators; without them a typed
     * separator can only mean the decimal one
     * @param separators the characters accepted as decimal separator
     */
    public MultiSeparatorNumberEditor(JSpinner spinner, String pattern, boolean groupingUsed, char[] separators) {
        super(spinner, pattern);
        getFormat().setGroupingUsed(groupingUsed);
        char decimalSeparator = getFormat().getDecimalFormatSymbols().getDecimalSeparator();
        getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                for (char separator : separators) {
                    if (e.getKeyChar() == separator) {
                        e.setKeyChar(decimalSeparator);
                    }
                }
            }
        });
    }
}
