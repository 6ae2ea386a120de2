package net.norvoto.ws.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.norvoto.commons.AutoCloseableIterator;
import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.AutoCloseableIteratorWrapper;
import net.norvoto.swings.ActionListenerSet;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.FontProperties;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.table.saver.TableSaverDialog;

/**
 * Table of records, read page by page from a database table (alias T) or shown from objects held
 * in memory. Subclasses install the columns and tell which SQL fields a column needs and how its
 * value is read from a result row or an object.
 * <p>
 * Clicking a column title orders by that column, clicking the filter row under it opens the
 * filter of the column, and the right button on the header shows or hides columns. Column
 * layout, order, filters and the selected record are kept in the settings under the key. An
 * "refill" action is fired whenever the rows were filled again.
 */
public abstract class IntegratedTable<T> extends JPanel implements Initializer, AutoCloseableIteratorProvider<T> {

    private static final int DEFAULT_PAGE_SIZE = 100;

    private Class<T> objectClass;
    private String title;
    private String tableName;
    private String key;
    private String staticFilter;
    private String filter;
    private String extraFilter;
    private final Set<String> extraConnections = new LinkedHashSet<>();
    private boolean viewOthers = true;
    protected boolean databaseSource = true;
    private boolean storeObjects = false;
    private boolean saveEnabled = true;
    private boolean pageBarBlocked = false;
    private boolean sumBarBlocked = false;
    private boolean filterBarBlocked = false;
    private boolean autoHidePageBar = false;
    private boolean fixWidthForced = false;
    private boolean focusStoreEnabled = false;
    private boolean searchingEnabled = true;
    /**
     * How the table is used: 0 for a table of a module, 2 for a list in an editor.
     */
    protected int type = 0;
    private final Map<Object, Boolean> defaultVisibilities = new HashMap<>();

    /**
     * All installed columns; the position in this list is the model index.
     */
    private final List<IntegratedColumn> columns = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private final List<Integer> dbIndices = new ArrayList<>();
    private final List<T> rowObjects = new ArrayList<>();
    private final List<T> objects = new ArrayList<>();
    private int startIndex = 0;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private int recordCount = 0;
    private IntegratedColumn orderColumn;
    private boolean ascending = true;

    private final Model model = new Model();
    private final TableView table = new TableView();
    private final ActionListenerSet actionListenerSet = new ActionListenerSet(this);
    private final JPanel southPanel = new JPanel(new GridLayout(0, 1));
    private final JLabel sumLabel = new JLabel();
    private final JPanel pageBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
    private final JLabel pageLabel = new JLabel();
    private final JButton first = new JButton("\u00ab");
    private final JButton previous = new JButton("\u2039");
    private final JButton next = new JButton("\u203a");
    private final JButton last = new JButton("\u00bb");
    private final StringBuilder typed = new StringBuilder();
    private long lastTyped;

    public IntegratedTable() {
        setLayout(new BorderLayout());
        table.setModel(model);
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        table.setRowHeight(22 + FontProperties.getDeltaSize());
        table.setFillsViewportHeight(true);
        table.getTableHeader().setDefaultRenderer(new HeaderRenderer());
        table.getTableHeader().addMouseListener(new HeaderListener());
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                search(e.getKeyChar());
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);

        sumLabel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        for (JButton b : new JButton[] { first, previous, next, last }) {
            b.setFocusable(false);
            b.setMargin(new java.awt.Insets(0, 6, 0, 6));
        }
        first.addActionListener(e -> fillTable(0, pageSize, false, true, false));
        previous.addActionListener(e -> fillTable(Math.max(0, startIndex - pageSize), pageSize, false, true, false));
        next.addActionListener(e -> fillTable(startIndex + pageSize, pageSize, false, true, false));
        last.addActionListener(e -> fillTable(Math.max(0, (recordCount - 1) / pageSize * pageSize), pageSize, false, true, false));
        pageBar.add(pageLabel);
        pageBar.add(first);
        pageBar.add(previous);
        pageBar.add(next);
        pageBar.add(last);
        southPanel.add(sumLabel);
        southPanel.add(pageBar);
        add(southPanel, BorderLayout.SOUTH);
    }

    // --- to be given by subclasses --------------------------------------------------------------

    /**
     * Adds the columns with {@link #addIntegratedColumn(IntegratedColumn)}; called by initialize.
     */
    public abstract void installColumns();

    /**
     * Adds the joins and the select fields the column needs.
     */
    protected abstract void queryColumn(TableColumn col, Set<String> connections, Set<String> fields);

    /**
     * Value of the column in a result row.
     */
    public abstract Object fillColumn(TableColumn col, ResultSet r) throws SQLException;

    /**
     * Value of the column for an object.
     */
    public abstract Object fillColumn(TableColumn col, T x);

    /**
     * Drops data cached while filling.
     */
    public abstract void clearTemporaryData();

    /**
     * Lets a subclass change the look of a cell, for example the background of a row.
     */
    public Component prepareComponent(TableCellRenderer renderer, Component c, int rowIndex, int vColIndex) {
        return c;
    }

    /**
     * Name of the key column of the records, read with the table alias T.
     */
    public String getObjectId() {
        return tableName + "_ID";
    }

    /**
     * Database index of an object held in memory.
     */
    protected Integer getObjectIndex(T x) {
        return x instanceof DatabaseObjectInterface ? ((DatabaseObjectInterface) x).getId() : null;
    }

    // --- settings of the table ------------------------------------------------------------------

    @Override
    public Class<T> getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(Class<T> objectClass) {
        this.objectClass = objectClass;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getKey() {
        return key;
    }

    /**
     * Key of the settings of the table, such as column layout and filters.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Condition always applied, set by the table itself.
     */
    public void setStaticFilter(String staticFilter) {
        this.staticFilter = staticFilter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setExtraFilter(String extraFilter) {
        this.extraFilter = extraFilter;
    }

    public void addExtraConnection(String connection) {
        extraConnections.add(connection);
    }

    public void clearExtraConnections() {
        extraConnections.clear();
    }

    /**
     * Without viewing others only the records created by the logged in user are shown.
     */
    public void setViewOthers(boolean viewOthers) {
        this.viewOthers = viewOthers;
    }

    public boolean isDatabaseSource() {
        return databaseSource;
    }

    public void setDatabaseSource(boolean databaseSource) {
        this.databaseSource = databaseSource;
    }

    /**
     * Whether the objects of the rows read from the database are loaded and kept too.
     */
    public void setStoreObjects(boolean storeObjects) {
        this.storeObjects = storeObjects;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    public void setPageBarBlocked(boolean pageBarBlocked) {
        this.pageBarBlocked = pageBarBlocked;
        updateBars();
    }

    public void setSumBarBlocked(boolean sumBarBlocked) {
        this.sumBarBlocked = sumBarBlocked;
        updateBars();
    }

    public void setFilterBarBlocked(boolean filterBarBlocked) {
        this.filterBarBlocked = filterBarBlocked;
    }

    /**
     * Hides the page bar while all records fit on one page.
     */
    public void setAutoHidePageBar(boolean autoHidePageBar) {
        this.autoHidePageBar = autoHidePageBar;
        updateBars();
    }

    /**
     * Columns with a fixed width cannot be resized.
     */
    public void setFixWidthForced(boolean fixWidthForced) {
        this.fixWidthForced = fixWidthForced;
    }

    /**
     * Whether the selected record is kept between sessions.
     */
    public void setFocusStoreEnabled(boolean focusStoreEnabled) {
        this.focusStoreEnabled = focusStoreEnabled;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Whether typing in the table selects the next row containing the typed text.
     */
    public void setSearchingEnabed(boolean searchingEnabled) {
        this.searchingEnabled = searchingEnabled;
    }

    /**
     * Default visibility of the column with the identifier, overriding the one it is installed
     * with.
     */
    public void setDefaultVisibility(Object identifier, boolean visible) {
        defaultVisibilities.put(identifier, visible);
    }

    public void addIntegratedColumn(IntegratedColumn c) {
        c.setModelIndex(columns.size());
        if (defaultVisibilities.containsKey(c.getIdentifier())) {
            c.setDefaultVisibility(defaultVisibilities.get(c.getIdentifier()));
        }
        columns.add(c);
    }

    /**
     * The shown columns in their order on the screen.
     */
    public List<IntegratedColumn> getColumns() {
        List<IntegratedColumn> list = new ArrayList<>();
        for (int i = 0; i < table.getColumnCount(); i++) {
            list.add((IntegratedColumn) table.getColumnModel().getColumn(i));
        }
        return list;
    }

    public TableView getTable() {
        return table;
    }

    public TableModel getModel() {
        return model;
    }

    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    // --- life cycle -----------------------------------------------------------------------------

    @Override
    public void initialize() {
        columns.clear();
        installColumns();
        pageSize = key == null ? DEFAULT_PAGE_SIZE : Math.max(1, Settings.getInstance().get(key + ".pageSize", DEFAULT_PAGE_SIZE));
        loadLayout();
        fillTable(0, pageSize, false, true, false);
        if (focusStoreEnabled && key != null) {
            int id = Settings.getInstance().get(key + ".focus", -1);
            if (id >= 0) {
                selectId(id);
            }
        }
    }

    @Override
    public void deinitialize() {
        store();
        clearTemporaryData();
    }

    /**
     * Stores the layout, order and filters and, with focus store, the selected record.
     */
    public void store() {
        storeLayout();
        if (focusStoreEnabled && key != null) {
            Integer id = getDbIndex(table.getSelectedRow());
            Settings.getInstance().set(key + ".focus", id == null ? -1 : id);
        }
    }

    private static String id(IntegratedColumn c) {
        return String.valueOf(c.getIdentifier());
    }

    private IntegratedColumn column(String id) {
        for (IntegratedColumn c : columns) {
            if (id(c).equals(id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Puts the columns into the table as stored (identifier:width for each shown column) or, the
     * first time, by their default visibility; then reads the order and the filters.
     */
    private void loadLayout() {
        while (table.getColumnCount() > 0) {
            table.removeColumn(table.getColumnModel().getColumn(0));
        }
        for (IntegratedColumn c : columns) {
            c.setPreferredWidth(c.getFixWidth() > 0 ? c.getFixWidth() : 40 * Math.max(1, c.getWeight()));
            if (fixWidthForced && c.getFixWidth() > 0) {
                c.setMinWidth(c.getFixWidth());
                c.setMaxWidth(c.getFixWidth());
            }
        }
        String stored = key == null ? "" : Settings.getInstance().get(key + ".columns", "");
        Set<IntegratedColumn> shown = new LinkedHashSet<>();
        for (String s : stored.split(",")) {
            int colon = s.lastIndexOf(':');
            IntegratedColumn c = colon < 0 ? null : column(s.substring(0, colon));
            if (c != null) {
                c.setPreferredWidth(Integer.parseInt(s.substring(colon + 1)));
                shown.add(c);
            }
        }
        for (IntegratedColumn c : columns) {
            if (stored.isEmpty() ? c.isDefaultVisibility() : c.isFixed()) {
                shown.add(c);
            }
        }
        for (IntegratedColumn c : shown) {
            table.addColumn(c);
        }
        orderColumn = null;
        if (key != null && table.isSaveSorting()) {
            String order = Settings.getInstance().get(key + ".order", "");
            int colon = order.lastIndexOf(':');
            if (colon > 0) {
                orderColumn = column(order.substring(0, colon));
                ascending = Boolean.parseBoolean(order.substring(colon + 1));
            }
        }
        for (IntegratedColumn c : columns) {
            TableFilter f = c.getFilter();
            if (f != null) {
                f.setup(this, c, table.getTableHeader(), e -> filterChanged(), table.getTableHeader().getFont());
                String s = key == null ? "" : Settings.getInstance().get(key + ".filter." + id(c), "");
                if (!s.isEmpty()) {
                    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
                        f.readExternal(in);
                    } catch (Exception e) {
                        Log.warning("Read table filter.", e);
                        f.clear();
                    }
                }
            }
        }
    }

    private void storeLayout() {
        if (key == null) {
            return;
        }
        StringBuilder b = new StringBuilder();
        for (IntegratedColumn c : getColumns()) {
            b.append(b.length() == 0 ? "" : ",").append(id(c)).append(':').append(c.getWidth());
        }
        Settings.getInstance().set(key + ".columns", b.toString());
        if (table.isSaveSorting()) {
            Settings.getInstance().set(key + ".order", orderColumn == null ? "" : id(orderColumn) + ":" + ascending);
        }
        for (IntegratedColumn c : columns) {
            TableFilter f = c.getFilter();
            if (f != null) {
                try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    f.writeExternal(out);
                    out.flush();
                    Settings.getInstance().set(key + ".filter." + id(c), f.isSet() ? Base64.getEncoder().encodeToString(bytes.toByteArray()) : "");
                } catch (Exception e) {
                    Log.warning("Store table filter.", e);
                }
            }
        }
    }

    // --- SQL ------------------------------------------------------------------------------------

    /**
     * Conditions of the table and of all set filters except the filter of the given column.
     */
    private List<String> getConditions(IntegratedColumn except) {
        List<String> list = new ArrayList<>();
        for (String s : new String[] { staticFilter, filter, extraFilter }) {
            if (s != null && !s.trim().isEmpty()) {
                list.add(s);
            }
        }
        if (!viewOthers) {
            list.add("T.SYSTEM_CREATOR=" + Database.getInstance().getUserHandler().getUser().getId());
        }
        for (IntegratedColumn c : columns) {
            TableFilter f = c.getFilter();
            if (c != except && f != null && f.isSet() && f.getFilter() != null && !f.getFilter().isEmpty()) {
                list.add(f.getFilter());
            }
        }
        return list;
    }

    /**
     * SELECT statement of the given select list over the joins the columns need, with the
     * conditions of the table.
     */
    private String query(String select, List<IntegratedColumn> cols, Set<String> fields, IntegratedColumn except) {
        Set<String> connections = new LinkedHashSet<>();
        Set<String> f = fields == null ? new LinkedHashSet<>() : fields;
        for (IntegratedColumn c : cols) {
            queryColumn(c, connections, f);
        }
        connections.addAll(extraConnections);
        StringBuilder b = new StringBuilder("SELECT ").append(select == null ? String.join(",", f) : select);
        b.append(" FROM ").append(tableName).append(" T");
        for (String c : connections) {
            b.append(' ').append(c);
        }
        List<String> conditions = getConditions(except);
        for (int i = 0; i < conditions.size(); i++) {
            b.append(i == 0 ? " WHERE (" : " AND (").append(conditions.get(i)).append(')');
        }
        return b.toString();
    }

    private String orderBy() {
        String id = "T." + getObjectId();
        if (orderColumn != null && getColumns().contains(orderColumn)) {
            String field = orderColumn.getOrderField() != null ? orderColumn.getOrderField() : orderColumn.getQueryField();
            if (field != null) {
                return " ORDER BY " + field + (ascending ? " ASC" : " DESC") + "," + id + (ascending ? " ASC" : " DESC");
            }
        }
        return " ORDER BY " + id + " DESC";
    }

    /**
     * The query of the records with the fields of the columns, or of their number.
     */
    public String getQueryString(boolean count, List<IntegratedColumn> cols) {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("T." + getObjectId());
        return count ? query("COUNT(*)", cols, fields, null) : query(null, cols, fields, null) + orderBy();
    }

    /**
     * The different values of the column among the records the other filters let through, in
     * ascending order.
     */
    public List<Object> getDistinctValues(IntegratedColumn c) {
        Set<Object> values = new LinkedHashSet<>();
        if (databaseSource) {
            String sql = query("DISTINCT " + c.getFilterField(), getColumns(), null, c) + " ORDER BY 1";
            try (Connection connection = Database.getInstance().getConnection();
                    Statement statement = connection.createStatement();
                    ResultSet r = statement.executeQuery(sql)) {
                while (r.next()) {
                    values.add(r.getObject(1));
                }
            } catch (Exception e) {
                Log.error("Read filter values.", e);
            }
        } else {
            for (T x : objects) {
                values.add(fillColumn(c, x));
            }
            List<Object> sorted = new ArrayList<>(values);
            sorted.sort(Comparator.comparing(o -> comparable(o), Comparator.nullsFirst(Comparator.naturalOrder())));
            return sorted;
        }
        return new ArrayList<>(values);
    }

    private static Integer integer(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : null;
    }

    // --- filling --------------------------------------------------------------------------------

    public void refill() {
        fillTable(startIndex, pageSize, true, true, false);
    }

    /**
     * Fills the rows of a page.
     *
     * @param startIndex index of the first record
     * @param recordCount number of records on the page
     * @param storeSelection whether the selected records are selected again
     * @param action whether the "refill" action is fired
     * @param selectionChange whether the first row is selected when no earlier selection stays
     */
    public void fillTable(int startIndex, int recordCount, boolean storeSelection, boolean action, boolean selectionChange) {
        List<Integer> selected = storeSelection ? getSelectedDbIndices() : new ArrayList<>();
        rows.clear();
        dbIndices.clear();
        rowObjects.clear();
        List<IntegratedColumn> shown = getColumns();
        if (databaseSource && tableName != null) {
            try (Connection connection = Database.getInstance().getConnection();
                    Statement statement = connection.createStatement()) {
                try (ResultSet r = statement.executeQuery(getQueryString(true, shown))) {
                    this.recordCount = r.next() ? r.getInt(1) : 0;
                }
                this.startIndex = Math.max(0, Math.min(startIndex, (this.recordCount - 1) / recordCount * recordCount));
                try (ResultSet r = statement.executeQuery(getQueryString(false, shown)
                        + " OFFSET " + this.startIndex + " ROWS FETCH NEXT " + recordCount + " ROWS ONLY")) {
                    while (r.next()) {
                        Object[] row = new Object[columns.size()];
                        for (IntegratedColumn c : shown) {
                            row[c.getModelIndex()] = fillColumn(c, r);
                        }
                        rows.add(row);
                        dbIndices.add(integer(r.getObject(getObjectId())));
                    }
                }
            } catch (Exception e) {
                Log.error("Fill table " + tableName + ".", e);
            }
            if (storeObjects) {
                for (Integer id : dbIndices) {
                    rowObjects.add(load(id));
                }
            }
        } else {
            List<T> list = new ArrayList<>(objects);
            if (orderColumn != null) {
                Comparator<T> comparator = Comparator.comparing(x -> comparable(fillColumn(orderColumn, x)), Comparator.nullsFirst(Comparator.naturalOrder()));
                list.sort(ascending ? comparator : comparator.reversed());
            }
            this.recordCount = list.size();
            this.startIndex = 0;
            for (T x : list) {
                Object[] row = new Object[columns.size()];
                for (IntegratedColumn c : shown) {
                    row[c.getModelIndex()] = fillColumn(c, x);
                }
                rows.add(row);
                dbIndices.add(getObjectIndex(x));
                rowObjects.add(x);
            }
        }
        model.fireTableDataChanged();
        boolean reselected = false;
        for (Integer id : selected) {
            int i = id == null ? -1 : dbIndices.indexOf(id);
            if (i >= 0) {
                table.addRowSelectionInterval(i, i);
                reselected = true;
            }
        }
        if (selectionChange && !reselected && !rows.isEmpty()) {
            table.setRowSelectionInterval(0, 0);
        }
        updateBars();
        table.getTableHeader().repaint();
        if (action) {
            actionListenerSet.fireActionPerformed("refill");
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Comparable<Object> comparable(Object o) {
        if (o == null || o instanceof Comparable) {
            return (Comparable) o;
        }
        return (Comparable) String.valueOf(o);
    }

    /**
     * Loads the object of a record.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private T load(Integer id) {
        return id == null ? null : (T) Database.getInstance().getEntityHandler().load(id, (Class) objectClass);
    }

    /**
     * Empties the table and drops the objects held.
     */
    public void clear() {
        objects.clear();
        rows.clear();
        dbIndices.clear();
        rowObjects.clear();
        recordCount = 0;
        startIndex = 0;
        model.fireTableDataChanged();
        updateBars();
    }

    /**
     * Adds an object to the objects shown when the table is not a database source.
     */
    public void addObject(T x, boolean refill) {
        objects.add(x);
        if (refill) {
            refill();
        }
    }

    /**
     * Shows the given objects instead of database records.
     */
    public void setObjects(Collection<? extends T> objects) {
        this.objects.clear();
        this.objects.addAll(objects);
        refill();
    }

    /**
     * The objects of the rows shown: those held in memory, or the loaded records when they are
     * stored.
     */
    public List<T> getObjects() {
        return new ArrayList<>(rowObjects);
    }

    public int getRecordCount() {
        return recordCount;
    }

    private void filterChanged() {
        fillTable(0, pageSize, true, true, false);
    }

    private void updateBars() {
        boolean pages = !pageBarBlocked && (!autoHidePageBar || recordCount > pageSize);
        pageBar.setVisible(pages && databaseSource);
        int to = Math.min(recordCount, startIndex + pageSize);
        pageLabel.setText(MessageFormat.format(TableBundle.getString("TABLE_PAGE_RECORDS"), recordCount == 0 ? 0 : startIndex + 1, to, recordCount));
        first.setEnabled(startIndex > 0);
        previous.setEnabled(startIndex > 0);
        next.setEnabled(to < recordCount);
        last.setEnabled(to < recordCount);
        StringBuilder b = new StringBuilder();
        if (!sumBarBlocked) {
            for (IntegratedColumn c : getColumns()) {
                if (c.isSumEnabled()) {
                    b.append(b.length() == 0 ? "" : "    ").append(c.getTitle()).append(": ").append(getCellText(c, getSum(c, true), 0));
                }
            }
        }
        sumLabel.setText(b.toString());
        sumLabel.setVisible(b.length() > 0);
        southPanel.setVisible(pageBar.isVisible() || sumLabel.isVisible());
        revalidate();
    }

    /**
     * Sum of the column over all records the table shows (all pages), or over the selected rows;
     * null for a column without a sum.
     */
    public BigDecimal getSum(IntegratedColumn c, boolean all) {
        if (!c.isSumEnabled()) {
            return null;
        }
        BigDecimal sum = BigDecimal.ZERO;
        if (all && databaseSource && tableName != null) {
            try (Connection connection = Database.getInstance().getConnection();
                    Statement statement = connection.createStatement();
                    ResultSet r = statement.executeQuery(query("SUM(" + c.getFilterField() + ")", getColumns(), null, null))) {
                BigDecimal d = r.next() ? r.getBigDecimal(1) : null;
                return d == null ? sum : d;
            } catch (Exception e) {
                Log.error("Sum of column " + c.getTitle() + ".", e);
                return sum;
            }
        }
        int[] selected = table.getSelectedRows();
        for (int i = 0; i < rows.size(); i++) {
            final int row = i;
            boolean counted = all || java.util.Arrays.stream(selected).anyMatch(s -> s == row);
            Object o = rows.get(i)[c.getModelIndex()];
            if (counted && o instanceof Number) {
                sum = sum.add(new BigDecimal(o.toString()));
            }
        }
        return sum;
    }

    /**
     * The text the renderer of the column shows for the value; yes or no for a check mark.
     */
    public String getCellText(IntegratedColumn c, Object value, int row) {
        TableCellRenderer r = c.getCellRenderer() == null ? table.getDefaultRenderer(Object.class) : c.getCellRenderer();
        Component comp = r.getTableCellRendererComponent(table, value, false, false, row, 0);
        String text = comp instanceof JLabel ? ((JLabel) comp).getText() : null;
        if ((text == null || text.isEmpty()) && value instanceof Boolean) {
            return TableBundle.getString((Boolean) value ? "TABLE_BOOLEAN_YES" : "TABLE_BOOLEAN_NO");
        }
        return text != null ? text : value == null ? "" : String.valueOf(value);
    }

    // --- selection ------------------------------------------------------------------------------

    /**
     * Database index of the row, null when there is no such row.
     */
    public Integer getDbIndex(int row) {
        return row >= 0 && row < dbIndices.size() ? dbIndices.get(row) : null;
    }

    public List<Integer> getSelectedDbIndices() {
        List<Integer> list = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            Integer id = getDbIndex(row);
            if (id != null) {
                list.add(id);
            }
        }
        return list;
    }

    private T getRowObject(int row) {
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        return row < rowObjects.size() ? rowObjects.get(row) : load(dbIndices.get(row));
    }

    public List<T> getSelectedObjects() {
        List<T> list = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            T x = getRowObject(row);
            if (x != null) {
                list.add(x);
            }
        }
        return list;
    }

    @Override
    public T getSelectedObject() {
        return getRowObject(table.getSelectedRow());
    }

    @Override
    public boolean hasSelection() {
        return table.getSelectedRowCount() > 0;
    }

    /**
     * Iterates over the selected objects or, when asked for the unselected too, over all records
     * of the table, loading each only when it is reached.
     */
    @Override
    public AutoCloseableIterator<T> iterator(boolean unselected) {
        if (!unselected) {
            return new AutoCloseableIteratorWrapper<>(getSelectedObjects());
        }
        if (!databaseSource) {
            return new AutoCloseableIteratorWrapper<>(new ArrayList<>(objects));
        }
        List<Integer> ids = new ArrayList<>();
        try (Connection connection = Database.getInstance().getConnection();
                Statement statement = connection.createStatement();
                ResultSet r = statement.executeQuery(query("T." + getObjectId(), getColumns(), null, null) + orderBy())) {
            while (r.next()) {
                ids.add(integer(r.getObject(1)));
            }
        } catch (Exception e) {
            Log.error("Read records of table " + tableName + ".", e);
        }
        Iterator<Integer> i = ids.iterator();
        return new AutoCloseableIteratorWrapper<>(new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return i.hasNext();
            }

            @Override
            public T next() {
                return load(i.next());
            }
        });
    }

    /**
     * Selects the row of the record and scrolls to it.
     *
     * @return whether the record is on the page
     */
    public boolean selectId(Integer id) {
        int row = id == null ? -1 : dbIndices.indexOf(id);
        if (row < 0) {
            return false;
        }
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
        return true;
    }

    /**
     * Selects the row of the object, by its id when it is stored.
     */
    public boolean selectObject(AbstractDatabaseObject x) {
        if (x == null) {
            return false;
        }
        if (x.getId() != null && selectId(x.getId())) {
            return true;
        }
        int row = rowObjects.indexOf(x);
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
        }
        return row >= 0;
    }

    /**
     * Selects the row under the point unless it is selected already, so a popup acts on it.
     */
    public void selectPointedRow(Point p) {
        int row = table.rowAtPoint(p);
        if (row >= 0 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
    }

    /**
     * Selects the next row containing the text typed within a second in a searchable column.
     */
    private void search(char c) {
        if (!searchingEnabled || Character.isISOControl(c)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastTyped > 1000) {
            typed.setLength(0);
        }
        lastTyped = now;
        typed.append(Character.toLowerCase(c));
        int n = rows.size();
        for (int k = 0; k < n; k++) {
            int row = (Math.max(0, table.getSelectedRow()) + k) % n;
            for (IntegratedColumn col : getColumns()) {
                if (col.isSearchingEnabled() && getCellText(col, rows.get(row)[col.getModelIndex()], row).toLowerCase().contains(typed)) {
                    selectId(dbIndices.get(row));
                    if (dbIndices.get(row) == null) {
                        table.setRowSelectionInterval(row, row);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Opens the dialog saving the table into a file.
     */
    public void save() {
        TableSaverDialog dialog = new TableSaverDialog(this);
        dialog.initialize();
        new SuperDialog(dialog).showDialog();
        dialog.deinitialize();
    }

    // --- parts ----------------------------------------------------------------------------------

    /**
     * The rows of the page; one model column for each installed column.
     */
    private class Model extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public String getColumnName(int column) {
            return columns.get(column).getTitle();
        }

        @Override
        public Object getValueAt(int row, int column) {
            return rows.get(row)[column];
        }
    }

    /**
     * The table on the screen. Its header has a second row with the filters of the columns
     * unless the filter bar is hidden.
     */
    public class TableView extends JTable {

        private boolean filterBarVisible = true;
        private boolean saveSorting = true;

        public boolean isFilterBarVisible() {
            return filterBarVisible && !filterBarBlocked;
        }

        public void setFilterBarVisible(boolean filterBarVisible) {
            this.filterBarVisible = filterBarVisible;
            getTableHeader().resizeAndRepaint();
        }

        public boolean isSaveSorting() {
            return saveSorting;
        }

        /**
         * Whether the order chosen by the user is kept between sessions.
         */
        public void setSaveSorting(boolean saveSorting) {
            this.saveSorting = saveSorting;
        }

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            return prepareComponent(renderer, super.prepareRenderer(renderer, row, column), row, column);
        }
    }

    /**
     * Title with the order mark, and under it the text of the filter.
     */
    private class HeaderRenderer extends JPanel implements TableCellRenderer {

        private final JLabel titleLabel = new JLabel();
        private final JLabel filterLabel = new JLabel();

        HeaderRenderer() {
            setLayout(new GridLayout(0, 1));
            titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
            filterLabel.setHorizontalAlignment(SwingConstants.CENTER);
            filterLabel.setFont(filterLabel.getFont().deriveFont(filterLabel.getFont().getSize2D() - 1f));
            add(titleLabel);
            add(filterLabel);
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, java.awt.Color.gray),
                    BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        }

        @Override
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            IntegratedColumn c = (IntegratedColumn) t.getColumnModel().getColumn(column);
            String mark = c == orderColumn ? (ascending ? " \u25b2" : " \u25bc") : "";
            titleLabel.setText((c.getTitle() == null ? "" : c.getTitle()) + mark);
            titleLabel.setFont(t.getTableHeader().getFont());
            TableFilter f = c.getFilter();
            String text = f == null ? "" : f.isSet() ? f.getFilterText() : "\u2026";
            filterLabel.setText(text == null || text.isEmpty() ? " " : text);
            filterLabel.setVisible(table.isFilterBarVisible());
            filterLabel.setForeground(f != null && f.isSet() ? java.awt.Color.blue.darker() : java.awt.Color.gray);
            return this;
        }
    }

    /**
     * Left click on the title orders, on the filter row opens the filter; the right button shows
     * the menu of the columns.
     */
    private class HeaderListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            JTableHeader header = table.getTableHeader();
            int i = header.columnAtPoint(e.getPoint());
            if (i < 0) {
                return;
            }
            if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                columnMenu().show(header, e.getX(), e.getY());
                return;
            }
            IntegratedColumn c = (IntegratedColumn) table.getColumnModel().getColumn(i);
            Rectangle r = header.getHeaderRect(i);
            if (table.isFilterBarVisible() && e.getY() > r.height / 2) {
                if (c.getFilter() != null) {
                    c.getFilter().showPopup(r.x, 0, r.width, 300);
                }
                return;
            }
            ascending = c != orderColumn || !ascending;
            orderColumn = c;
            fillTable(0, pageSize, true, true, false);
        }

        private JPopupMenu columnMenu() {
            JPopupMenu menu = new JPopupMenu();
            List<IntegratedColumn> shown = getColumns();
            for (IntegratedColumn c : columns) {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(c.getTitle(), shown.contains(c));
                item.setEnabled(!c.isFixed());
                item.addActionListener(e -> {
                    if (item.isSelected()) {
                        table.addColumn(c);
                    } else {
                        table.removeColumn(c);
                    }
                    refill();
                });
                menu.add(item);
            }
            menu.addSeparator();
            JMenuItem clear = new JMenuItem(TableBundle.getString("TABLE_CLEAR_FILTERS"));
            clear.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (IntegratedColumn c : columns) {
                        if (c.getFilter() != null) {
                            c.getFilter().clear();
                        }
                    }
                    filterChanged();
                }
            });
            menu.add(clear);
            return menu;
        }
    }
}
