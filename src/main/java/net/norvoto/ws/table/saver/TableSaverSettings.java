/*
 * Base Swing panel for the settings that every table saver file type shares. Each control maps to
 * a settings entry named by the saver key plus a suffix. initialize loads these entries, with an
 * empty title and every box checked by default, and deinitialize writes all of them back. Edits on
 * any control fire "changed" through the shared listener set. Subclasses register their own
 * controls through listen.
 */
package net.norvoto.ws.table.saver;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.table.TableBundle;

/**
 * Settings of a table saver shared by the file types: title, date, header row and sum. Every
 * change fires "changed"; deinitialize stores the values under the key of the saver.
 */
abstract class TableSaverSettings extends JPanel implements Initializer {

    /**
     * Prefix of the settings entries, e.g. key "k" gives "k.title". TableSaverPDFPage reads the
     * same ".showTitle", ".date" and ".headerRow" entries, so a change reaches the PDF only after
     * deinitialize has stored it.
     */
    protected final String key;
    protected final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    protected final JTextField title = new JTextField(30);
    protected final JCheckBox showTitle = new JCheckBox(TableBundle.getString("TABLE_SAVER_SHOW_TITLE"));
    protected final JCheckBox date = new JCheckBox(TableBundle.getString("TABLE_SAVER_SHOW_DATE"));
    protected final JCheckBox headerRow = new JCheckBox(TableBundle.getString("TABLE_SAVER_HEADER_ROW"));
    protected final JCheckBox sum = new JCheckBox(TableBundle.getString("TABLE_SAVER_SUM"));

    TableSaverSettings(String key) {
        this.key = key;
        listen(title);
        listen(showTitle);
        listen(date);
        listen(headerRow);
        listen(sum);
    }

    /**
     * Reports the changes of a field, box or chooser.
     */
    protected void listen(Object component) {
        // A JTextField fires its action only when Enter is pressed, so typing alone does not
        // report "changed". Components of any other kind are ignored without error.
        if (component instanceof JTextField) {
            ((JTextField) component).addActionListener(e -> actionListenerSet.fireActionPerformed("changed"));
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).addActionListener(e -> actionListenerSet.fireActionPerformed("changed"));
        } else if (component instanceof JComboBox) {
            ((JComboBox<?>) component).addActionListener(e -> actionListenerSet.fireActionPerformed("changed"));
        }
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * The sum can be chosen only when a saved column has a sum.
     */
    public void setSumEnabled(boolean enabled) {
        // Disabling does not clear the selection, so deinitialize still stores whatever state the
        // box had.
        sum.setEnabled(enabled);
    }

    @Override
    public void initialize() {
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        title.setText(s.get(key + ".title", ""));
        showTitle.setSelected(s.get(key + ".showTitle", true));
        date.setSelected(s.get(key + ".date", true));
        headerRow.setSelected(s.get(key + ".headerRow", true));
        sum.setSelected(s.get(key + ".sum", true));
    }

    @Override
    public void deinitialize() {
        // All five entries are written every time, whether or not the user changed them.
        SimpleSettingsInterface s = Database.getInstance().getSettings();
        s.set(key + ".title", title.getText());
        s.set(key + ".showTitle", showTitle.isSelected());
        s.set(key + ".date", date.isSelected());
        s.set(key + ".headerRow", headerRow.isSelected());
        s.set(key + ".sum", sum.isSelected());
    }
}
