package net.norvoto.swings;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label that sorts by its text, so table columns holding labels can be sorted.
 */
public class ComparableLabel extends JLabel implements Comparable<JLabel> {

    private static final long serialVersionUID = 1L;

    public ComparableLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    /**
     * Compares the texts, case ignored; a null text counts as empty.
     */
    @Override
    public int compareTo(JLabel other) {
        String a = getText() == null ? "" : getText();
        String b = other.getText() == null ? "" : other.getText();
        return a.compareToIgnoreCase(b);
    }
}
