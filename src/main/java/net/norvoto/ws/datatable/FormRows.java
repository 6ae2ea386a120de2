package net.norvoto.ws.datatable;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lays out editor forms as rows of a label and a component in a GridBagLayout panel.
 */
public final class FormRows {

    private FormRows() {
    }

    /**
     * Adds a row: the label (followed by ":", none when null) right aligned at the top, then the
     * component filling the rest of the width; a button keeps its size.
     */
    public static void addRow(JPanel panel, int row, String label, JComponent c) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = row;
        g.anchor = GridBagConstraints.FIRST_LINE_END;
        g.insets = new Insets(4, 4, 0, 8);
        if (label != null) {
            panel.add(new JLabel(label + ":"), g);
        }
        g = new GridBagConstraints();
        g.gridx = 1;
        g.gridy = row;
        g.weightx = 1;
        g.fill = c instanceof JButton ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
        g.anchor = GridBagConstraints.LINE_START;
        g.insets = new Insets(4, 0, 0, 4);
        panel.add(c, g);
    }
}
