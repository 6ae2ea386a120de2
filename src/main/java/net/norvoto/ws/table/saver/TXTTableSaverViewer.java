/*
 * Read-only monospaced preview of the text file, with a wrap check box below it. The box switches
 * line wrapping at once. initialize restores the box from Settings under WRAP_KEY, and
 * deinitialize stores it back.
 */
package net.norvoto.ws.table.saver;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.TableBundle;

/**
 * Preview of the text file; long lines can be wrapped, which is remembered.
 */
public class TXTTableSaverViewer extends JPanel implements Initializer {

    private static final String WRAP_KEY = "table.saver.txt.viewer.wrap";

    private final JTextArea text = new JTextArea();
    private final JCheckBox wrap = new JCheckBox(TableBundle.getString("TABLE_SAVER_WRAP_LINES"));

    public TXTTableSaverViewer() {
        setLayout(new BorderLayout());
        text.setEditable(false);
        // Only the family changes; the size stays the area's default.
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, text.getFont().getSize()));
        add(new JScrollPane(text), BorderLayout.CENTER);
        add(wrap, BorderLayout.SOUTH);
        wrap.addActionListener(e -> text.setLineWrap(wrap.isSelected()));
    }

    public void setText(String s) {
        text.setText(s);
        // Moves the view back to the top after new text is set.
        text.setCaretPosition(0);
    }

    @Override
    public void initialize() {
        wrap.setSelected(Settings.getInstance().get(WRAP_KEY, false));
        // Needed because setSelected does not fire the action listener that normally sets the
        // wrapping.
        text.setLineWrap(wrap.isSelected());
    }

    @Override
    public void deinitialize() {
        Settings.getInstance().set(WRAP_KEY, wrap.isSelected());
    }
}
