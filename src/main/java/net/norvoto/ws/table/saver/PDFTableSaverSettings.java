/*
 * Settings panel of the PDF saver. The title field sits in the first row and spans four cells; the
 * four inherited check boxes fill the four cells of the second row. Loading and storing under KEY
 * is left to TableSaverSettings.
 */
package net.norvoto.ws.table.saver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.norvoto.ws.table.TableBundle;

/**
 * Title, date, header row and sum row of the PDF of a table, kept under "table.saver.pdf".
 */
public class PDFTableSaverSettings extends TableSaverSettings {

    static final String KEY = "table.saver.pdf";

    public PDFTableSaverSettings() {
        super(KEY);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        c.gridy = 0;
        add(new JLabel(TableBundle.getString("TABLE_SAVER_TITLE") + ":"), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // Four cells, one above each check box in the row below.
        c.gridwidth = 4;
        add(title, c);
        c.gridy = 1;
        c.gridwidth = 1;
        // The check boxes do not take extra width.
        c.weightx = 0;
        for (JCheckBox box : new JCheckBox[] { showTitle, date, headerRow, sum }) {
            add(box, c);
        }
    }
}
