package net.norvoto.ws.statistics;

import icon.tango.TangoIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.table.IntegratedColumn;

/**
 * One statistic: run() computes rows of data for the current parameters in the background, and
 * the component supplies the table columns and the chart that show them. Listeners get "data"
 * for each new row, "clear" when the rows are dropped and "ready" (fired by run) at the end.
 */
public abstract class StatisticsComponent implements Runnable, Comparable<StatisticsComponent> {

    private static final ThreadLocal<Object> CURRENT_RUN = new ThreadLocal<>();

    private final String key;
    private final String name;
    private final List<Object[]> data = new ArrayList<>();
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private StatisticsParameters parameters;
    private JComponent headerComponent;
    private volatile Object runToken;
    private volatile long actualTime;

    public StatisticsComponent(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Icon getIcon(int size) {
        return TangoIcon.get("mimetypes/chart", size);
    }

    /**
     * Name of the tree node the component is listed under; null lists it under the root.
     */
    public String getCategory() {
        return null;
    }

    public abstract List<IntegratedColumn> getColumns();

    public abstract JPanel createChartPanel();

    /**
     * Queues a new run; a run still going on stops at its next isRunning check.
     */
    public void start() {
        final Object token = new Object();
        runToken = token;
        actualTime = 0;
        StatisticsController.execute(() -> {
            if (runToken != token) {
                return;
            }
            CURRENT_RUN.set(token);
            try {
                run();
            } finally {
                CURRENT_RUN.remove();
                if (runToken == token) {
                    runToken = null;
                }
            }
        });
    }

    public void stop() {
        runToken = null;
    }

    /**
     * Inside run() this tells whether that run is still the current one; elsewhere whether any
     * run is queued or going on.
     */
    public boolean isRunning() {
        Object token = runToken;
        Object own = CURRENT_RUN.get();
        return token != null && (own == null || own == token);
    }

    public StatisticsParameters getParameters() {
        return parameters;
    }

    /**
     * Restarts the computation when the parameters changed, and then returns true.
     */
    public boolean setParameters(StatisticsParameters parameters) {
        if (parameters == null || Objects.equals(parameters, this.parameters)) {
            this.parameters = parameters;
            return false;
        }
        this.parameters = parameters;
        stop();
        start();
        return true;
    }

    public void clearData() {
        synchronized (data) {
            data.clear();
        }
        actionListenerSet.fireActionPerformed("clear");
    }

    public void addData(Object[] row) {
        synchronized (data) {
            data.add(row);
        }
        actionListenerSet.fireActionPerformed("data");
    }

    /**
     * A copy of the rows computed so far.
     */
    public List<Object[]> getData() {
        synchronized (data) {
            return new ArrayList<>(data);
        }
    }

    /**
     * The time up to which the data is complete.
     */
    public void setActualTime(long actualTime) {
        this.actualTime = actualTime;
    }

    public JComponent getHeaderComponent() {
        return headerComponent;
    }

    public void setHeaderComponent(JComponent headerComponent) {
        this.headerComponent = headerComponent;
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    /**
     * Ordered by name, then key.
     */
    @Override
    public int compareTo(StatisticsComponent o) {
        int c = String.valueOf(name).compareTo(String.valueOf(o.name));
        return c != 0 ? c : String.valueOf(key).compareTo(String.valueOf(o.key));
    }

    @Override
    public String toString() {
        return name;
    }
}
