/*
 * Edits a wrapped free text and a row count in one panel; initialize reads both from the database
 * settings and deinitialize writes both back, under keys formed by appending .other.text and
 * .other.emptyRows to the prefix given by setKey.
 */
package net.norvoto.ws.customer.print;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.system.Initializer;

/**
 * The free "other" block of a printout: its text and the number of empty rows added under it,
 * stored under the setKey prefix.
 */
public class PDFOtherSettingsPanel extends JPanel implements Initializer {

    /**
     * Prefix of both setting keys, concatenated as is, so if setKey has not run the keys start
     * with null.
     */
    private String key;
    private final JTextArea text = new JTextArea();
    /**
     * Starts at 0 with a minimum of 0, step 1 and no upper limit.
     */
    private final JSpinner emptyRows = new JSpinner(new SpinnerNumberModel(0, 0, null, 1));

    public PDFOtherSettingsPanel() {
        setLayout(new BorderLayout(0, 5));
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        add(new JScrollPane(text), BorderLayout.CENTER);
        JPanel rows = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        rows.setOpaque(false);
        rows.add(new JLabel(PrintoutBundle.getString("PRINTOUT_EMPTY_ROWS")));
        rows.add(emptyRows);
        add(rows, BorderLayout.SOUTH);
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void initialize() {
        SimpleSettingsInterface p = Database.getInstance().getSettings();
        text.setText(p.get(key + ".other.text", ""));
        emptyRows.setValue(p.get(key + ".other.emptyRows", 0));
    }

    @Override
    public void deinitialize() {
        SimpleSettingsInterface p = Database.getInstance().getSettings();
        p.set(key + ".other.text", text.getText());
        // The model was built from int values, so its value is an Integer.
        p.set(key + ".other.emptyRows", ((Integer) emptyRows.getValue()).intValue());
    }
}
