/*
 * Panel that shows Access rows in a table and reloads them every 5 seconds while it is
 * initialized. initialize starts the inner AccessTableHandler, whose executor thread passes each
 * tick to the Swing event thread. refresh loads all rows into the model and then fires a "refresh"
 * action to the listeners added through getActionListenerSet. deinitialize stops the executor.
 */
package net.norvoto.ws.access;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.swings.BackgroundLabelledTable;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;

public class AccessTablePanel extends JPanel implements Initializer {

    private final AccessTableHandler accessTableHandler = new AccessTableHandler();

    private final AccessTableModel model = new AccessTableModel();
    private ActionListenerSet actionListenerSet;
    private JScrollPane scrollPanel;
    private JTable table;

    public AccessTablePanel() {
        initComponents();
        ((BackgroundLabelledTable) table).setBackgroundTitle(AccessBundle.getString("NO_CONNECTED_CLIENT").toUpperCase());
        actionListenerSet = new ActionListenerSet(this);
    }

    public void initialize() {
        accessTableHandler.start();
    }

    public void deinitialize() {
        accessTableHandler.stop();
    }

    private class AccessTableHandler extends AccessHandler implements Runnable {
        @Override
        public void start() {
            try {
                // Period in milliseconds; the first refresh is immediate, since startExecutor
                // schedules with no initial delay.
                super.startExecutor(this, 5000);
            } catch (InterruptedException ex) {
                Log.error("Start access handler.", ex);
            }
        }

        @Override
        public void stop() {
            try {
                super.stopExecutor();
            } catch (InterruptedException ex) {
                Log.error("Stop access handler.", ex);
            }
        }

        @Override
        public void run() {
            // Runs on the executor's thread; the table model is changed on the Swing event thread.
            SwingUtilities.invokeLater(AccessTablePanel.this::refresh);
        }
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    public synchronized void refresh() {
        // Listeners are told only after the model holds the new rows, so a row count read in their
        // handler is current.
        model.set(Database.getInstance().getEntityHandler().loadList(Access.class));
        actionListenerSet.fireActionPerformed("refresh");
    }

    public int getConnectionNumber() {
        // Number of rows from the last refresh; zero before the first refresh.
        return model.getRowCount();
    }

    private void initComponents() {

        scrollPanel = new JScrollPane();
        table = new BackgroundLabelledTable(model);

        setLayout(new BorderLayout());

        // The table covers the whole scroll area even when it has few or no rows.
        table.setFillsViewportHeight(true);
        table.setRequestFocusEnabled(false);
        table.setRowHeight(24);
        table.setRowSelectionAllowed(false);
        scrollPanel.setViewportView(table);

        add(scrollPanel, BorderLayout.CENTER);
    }
}
