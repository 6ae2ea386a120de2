/*
 * Shows the creator, creation time and lock holder of a single selected database record in one
 * left-aligned row. The band hides itself when no stored record is selected. setObject and
 * setObjects hold the record, and update rebuilds both labels from it. initialize only refreshes
 * the labels, and deinitialize clears the record, which hides the band.
 */
package net.norvoto.ws.database.object;

import java.awt.FlowLayout;
import java.text.DateFormat;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.integration.EmbeddedSettingsComponentInterface;

/**
 * Band above the side panes showing who created the selected record and when, and who holds its
 * edit lock.
 */
public class DatabaseObjectInfoBand extends JPanel implements EmbeddedSettingsComponentInterface {

    private final JLabel created = new JLabel();
    private final JLabel locked = new JLabel();
    private DatabaseObjectInterface object;

    public DatabaseObjectInfoBand() {
        super(new FlowLayout(FlowLayout.LEFT, 10, 2));
        add(created);
        add(locked);
        update();
    }

    @Override
    public void setObject(Object object) {
        // Any object that is not a DatabaseObjectInterface counts as no selection, so the band
        // hides.
        this.object = object instanceof DatabaseObjectInterface ? (DatabaseObjectInterface) object : null;
        update();
    }

    /**
     * Only a single selected record is shown.
     */
    @Override
    public void setObjects(Collection objects) {
        // A null collection, an empty selection or several selected records all clear the band.
        setObject(objects != null && objects.size() == 1 ? objects.iterator().next() : null);
    }

    @Override
    public void update() {
        // A record without an id has not been stored yet and carries no system data, so both
        // labels are emptied and the band hides.
        if (object == null || object.getId() == null) {
            created.setText("");
            locked.setText("");
            setVisible(false);
            return;
        }
        // The text is built as the created caption, then ": " and the creator's public name, then
        // the date and time in brackets; a missing creator or time simply drops that part.
        StringBuilder text = new StringBuilder(DatabaseBundle.getString("DB_CREATED"));
        if (object.getCreator() != null) {
            text.append(": ").append(object.getCreator().getPublicName());
        }
        if (object.getCreationTime() != null) {
            text.append(" (").append(DateFormat.getDateTimeInstance().format(object.getCreationTime())).append(")");
        }
        created.setText(text.toString());
        // While the record is unlocked, the lock label keeps its place in the row but shows an
        // empty text.
        locked.setText(object.getLocker() == null ? "" : DatabaseBundle.getString("DB_LOCKED_BY") + ": " + object.getLocker().getPublicName());
        setVisible(true);
    }

    /**
     * The band has nothing to apply.
     */
    @Override
    public void action() {
    }

    @Override
    public void initialize() {
        update();
    }

    @Override
    public void deinitialize() {
        setObject(null);
    }
}
