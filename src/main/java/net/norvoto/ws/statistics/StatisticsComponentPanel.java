/*
 * Lays out a statistics component's header, its chart and, unless chartOnly, a table of its rows
 * below the chart in a vertical split. initialize() subscribes to the component's action events
 * and deinitialize() unsubscribes. The events come from the computing thread, and refreshQueued
 * collapses them into single refresh() calls on the event thread. Each refresh hands the
 * component's current rows to the table and repaints the chart.
 */
package net.norvoto.ws.statistics;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;

/**
 * Shows a statistics component: its header component, its chart and, unless chartOnly, a table
 * of its rows. Both follow the component's data as it is computed.
 */
public class StatisticsComponentPanel extends JPanel implements Initializer, ActionListener {

    private final StatisticsComponent component;
    private final JPanel chart;
    private final RowTable table;
    /**
     * Guarded by this object's lock; true while a refresh has been posted to the event thread but
     * has not started yet.
     */
    private boolean refreshQueued;

    public StatisticsComponentPanel(StatisticsComponent component, boolean chartOnly) {
        this.component = component;
        setLayout(new BorderLayout());
        if (component.getHeaderComponent() != null) {
            add(component.getHeaderComponent(), BorderLayout.NORTH);
        }
        chart = component.createChartPanel();
        if (chartOnly) {
            table = null;
            add(chart, BorderLayout.CENTER);
        } else {
            table = new RowTable(component);
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, chart, table);
            // The chart takes 60 percent of any extra height and the table takes the rest.
            split.setResizeWeight(0.6);
            add(split, BorderLayout.CENTER);
        }
    }

    public StatisticsComponent getStatsComponent() {
        return component;
    }

    @Override
    public void initialize() {
        // The listener is added before the first refresh, so rows added in between still trigger a
        // later refresh.
        component.getActionListenerSet().addActionListener(this);
        if (table != null) {
            table.setKey("statistics." + component.getKey());
            table.initialize();
        }
        refresh();
    }

    @Override
    public void deinitialize() {
        component.getActionListenerSet().removeActionListener(this);
        if (table != null) {
            table.deinitialize();
        }
    }

    /**
     * Events come from the computing thread; they are gathered into one refresh on the event
     * thread.
     */
    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        if (!refreshQueued) {
            refreshQueued = true;
            SwingUtilities.invokeLater(this::refresh);
        }
    }

    private void refresh() {
        synchronized (this) {
            // The flag is cleared before the data is read, so an event that arrives while this
            // refresh runs posts another refresh instead of being dropped.
            refreshQueued = false;
        }
        if (table != null) {
            table.setObjects(component.getData());
        }
        chart.repaint();
    }

    /**
     * Rows are the component's Object[] rows; a column's identifier is its index in the row.
     */
    private static final class RowTable extends IntegratedTable<Object[]> {

        private final StatisticsComponent component;

        RowTable(StatisticsComponent component) {
            this.component = component;
            // Rows arrive through setObjects in refresh(), and the query and ResultSet methods
            // below are left empty.
            setDatabaseSource(false);
            setStoreObjects(true);
            setTitle(component.getName());
        }

        @Override
        public void installColumns() {
            for (IntegratedColumn c : component.getColumns()) {
                addIntegratedColumn(c);
            }
        }

        @Override
        protected void queryColumn(TableColumn col, Set<String> connections, Set<String> fields) {
        }

        @Override
        public Object fillColumn(TableColumn col, ResultSet r) {
            return null;
        }

        @Override
        public Object fillColumn(TableColumn col, Object[] x) {
            // The identifier must be an Integer. A row shorter than the index gives an empty
            // (null) cell, for example index 3 on a row of length 3.
            int i = (Integer) col.getIdentifier();
            return i < x.length ? x[i] : null;
        }

        @Override
        public void clearTemporaryData() {
        }
    }
}
