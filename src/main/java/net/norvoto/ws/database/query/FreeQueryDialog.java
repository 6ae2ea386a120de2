/*
 * Swing panel with three tabs that give direct access to the database: running typed SQL, viewing
 * the columns of a chosen table, and a search-and-replace over one text column. Every result, row
 * listing or exception is appended to the shared response text area through appendResponse, which
 * adds the milliseconds since the action began. The table selector stays empty until initialize
 * fills it; after that, choosing a table runs listTableColumns through
 * TableSelectorActionListener. The free query and the replace action first require that
 * authentication is disabled or that the current user holds the ROOT privilege.
 */
package net.norvoto.ws.database.query;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import net.norvoto.commons.AsciiTable;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.swings.TextFieldWithWatermark;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;

/**
 * GUI for a free query against the database.
 *
 */
public class FreeQueryDialog extends JPanel implements Initializer {

    /**
     * Creates a new free query dialog.
     */
    public FreeQueryDialog() {
        // The components are created here, so this call must come before the watermark texts and
        // listener below, which dereference those fields.
        initComponents();
        table.setTextWhenNotFocused("Table");
        id.setTextWhenNotFocused("Id field");
        field.setTextWhenNotFocused("Target field");
        search.setTextWhenNotFocused("Search");
        replace.setTextWhenNotFocused("Replace");
        // The listener is attached to the combo box itself, so it stays in place when initialize
        // later swaps in a new model with setModel.
        tableSelector.addActionListener(new TableSelectorActionListener());
    }

    /**
     * When a user selects another table.
     */
    private class TableSelectorActionListener implements ActionListener {

        /**
         * Runs whenever the combo box fires an action, which includes choosing an entry; a null
         * selection is handled inside listTableColumns.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            listTableColumns();
        }

    }

    /**
     * Lists the table columns for the selected table.
     */
    private void listTableColumns() {
        // The selection is null right after initialize, which clears it on purpose, and while the
        // list is empty.
        final String selectedTable = (String) tableSelector.getSelectedItem();
        if (selectedTable == null) {
            return;
        }
        // Two named columns match the two columns selected by the catalog query below.
        final AsciiTable columnTable = new AsciiTable();
        columnTable.getColumns().add(new AsciiTable.Column("Column name"));
        columnTable.getColumns().add(new AsciiTable.Column("Data type"));
        // One start time serves both appendResponse calls, so the second reports the total time
        // including fetching and rendering.
        final long startTime = System.currentTimeMillis();
        // Joins the system catalog's table list with its column list on the table id and filters
        // by name; the name is cast with VARCHAR so it compares with the string parameter, and
        // names come from SYS.SYSTABLES so their case matches.
        try (PreparedStatement statement = Database.getInstance().prepareStatement("select COLUMNNAME,COLUMNDATATYPE \n" +
                            "FROM sys.systables t, sys.syscolumns \n" +
                            "WHERE TABLEID = REFERENCEID and VARCHAR(tablename) = ?")) {
            statement.setString(1, selectedTable);
            try (final ResultSet resultSet = statement.executeQuery()) {
                int rowCount = 0;
                // The header goes out before any rows are read, so its time shows only the cost of
                // executing the query.
                appendResponse("Selected table: " + selectedTable.toUpperCase(), startTime);
                // next() runs before the pre-increment, so the row counts go 1, 2, ... and the
                // hundredth row is fetched but fails 100 < 100; at most 99 rows reach the table.
                while (resultSet.next() && ++rowCount < 100) {

                    final AsciiTable.Row row = new AsciiTable.Row();
                    // Every column value is turned into text with String.valueOf, so SQL NULL
                    // shows as the word null.
                    for (int columnIndex = 0; columnIndex < resultSet.getMetaData().getColumnCount(); columnIndex++) {
                        row.getValues().add(String.valueOf(resultSet.getObject(columnIndex + 1)));
                    }
                    columnTable.getData().add(row);
                }
                // Widths are computed from the collected rows and must be known before render lays
                // out the text.
                columnTable.calculateColumnWidth();

                final StringBuilder sb = new StringBuilder();
                columnTable.render(sb);
                appendResponse(sb.toString(), startTime);
            }
        }
        catch (Exception ex) {
            // Any failure, including a bad table name or a lost connection, is shown in the
            // response area instead of being thrown, possibly after the header was already
            // written.
            appendResponse(ex.toString(), startTime);
        }
    }

    /**
     * Appends a message together with the elapsed time to the response area.
     *
     * @param text the response text
     * @param startTime the start time as long (millisecond)
     */
    private void appendResponse(final String text, long startTime) {
        // Rebuilds the whole text each time, so output only grows; for example startTime 1000 and
        // a clock at 1042 append a newline, the text, then "\n (Time: 42 ms)".
        response.setText(response.getText() + "\n" + text + "\n (Time: " + (System.currentTimeMillis() - startTime) + " ms)");
    }

    /**
     * Just redirect focus to our query text area.
     */
    @Override
    public boolean requestFocusInWindow() {
        // Forwards to the SQL editor so that focusing this panel places the caret where a query is
        // typed.
        return query.requestFocusInWindow();
    }

    /**
     * Loads the table names into the table selector.
     */
    @Override
    public void initialize() {

        // Load table names
        final DefaultComboBoxModel tableNames = new DefaultComboBoxModel<>();
        // Reads every row of SYS.SYSTABLES without filtering, so system catalog tables appear in
        // the list too.
        try (Statement statement = Database.getInstance().createStatement()) {
            try (final ResultSet resultSet = statement.executeQuery("SELECT TABLENAME FROM SYS.SYSTABLES")) {
                while (resultSet.next()) {
                    tableNames.addElement(resultSet.getString(1));
                }
            }
        }
        catch (Exception ex) {
            // On failure the error is only logged; the model still installed below may be empty or
            // hold the names read so far.
            Log.error("Fill table selector with tables.", ex);
        }
        // Clearing the selection leaves no table shown until the user picks one; listTableColumns
        // returns early on this null.
        tableNames.setSelectedItem(null);
        tableSelector.setModel(tableNames);
    }

    /**
     * Nothing to do here.
     */
    @Override
    public void deinitialize() {
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // All fields are assigned here before any layout or listener code touches them.
        tabs = new JTabbedPane();
        freePanel = new JPanel();
        start = new JButton();
        queryScroll = new JScrollPane();
        query = new JEditorPane();
        label = new JLabel();
        structurePanel = new JPanel();
        tableSelector = new JComboBox<>();
        tableLabel = new JLabel();
        structureFiller = new JLabel();
        replacePanel = new JPanel();
        table = new TextFieldWithWatermark();
        id = new TextFieldWithWatermark();
        field = new TextFieldWithWatermark();
        search = new TextFieldWithWatermark();
        replace = new TextFieldWithWatermark();
        startReplace = new JButton();
        filler = new JLabel();
        caseSensitive = new JCheckBox();
        responseScroller = new JScrollPane();
        response = new JTextArea();

        // Equal minimum, maximum and preferred sizes pin the panel at 900 by 550 under layouts
        // that respect them.
        setMaximumSize(new Dimension(900, 550));
        setMinimumSize(new Dimension(900, 550));
        setPreferredSize(new Dimension(900, 550));
        setLayout(new GridBagLayout());

        freePanel.setLayout(new GridBagLayout());

        // Looking up a key that the bundle lacks throws MissingResourceException, which would
        // abort building the panel.
        ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/database/Bundle");
        start.setText(bundle.getString("START")); // NOI18N
        start.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                startActionPerformed(evt);
            }
        });
        // Free query tab: the label sits in column 0, the query editor in column 1 takes the
        // horizontal stretch, and the start button sits in column 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        freePanel.add(start, gridBagConstraints);

        // Without a minimum size the GridBagLayout could shrink the editor to nothing when space
        // is short.
        queryScroll.setMinimumSize(new Dimension(100, 100));
        queryScroll.setPreferredSize(new Dimension(100, 100));

        queryScroll.setViewportView(query);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        freePanel.add(queryScroll, gridBagConstraints);

        label.setText(bundle.getString("DB_SQL_QUERY") + ":"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        freePanel.add(label, gridBagConstraints);

        tabs.addTab("Free query", freePanel);

        structurePanel.setLayout(new GridBagLayout());

        // Structure tab: the selector sits beside its label in row 0; the filler below spans both
        // columns and takes the spare space, which keeps them at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        structurePanel.add(tableSelector, gridBagConstraints);

        tableLabel.setText("Table:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        structurePanel.add(tableLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        structurePanel.add(structureFiller, gridBagConstraints);

        tabs.addTab("Structure", structurePanel);

        replacePanel.setLayout(new GridBagLayout());

        // No gridx or gridy is set for these six components, so the defaults place them left to
        // right in adding order across row 0: table, id, field, search, replace, then the button.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        replacePanel.add(table, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        replacePanel.add(id, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        replacePanel.add(field, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        replacePanel.add(search, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        replacePanel.add(replace, gridBagConstraints);

        startReplace.setText("Replace");
        startReplace.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                startReplaceActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        replacePanel.add(startReplace, gridBagConstraints);

        // The filler spans all six columns in row 2 and takes the vertical weight, which keeps the
        // fields and the checkbox at the top of the tab.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.5;
        replacePanel.add(filler, gridBagConstraints);

        // Case-sensitive matching is the starting mode; startReplaceActionPerformed reads this box
        // when it builds the query and again for each replacement.
        caseSensitive.setSelected(true);
        caseSensitive.setText("Case sensitive");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        replacePanel.add(caseSensitive, gridBagConstraints);

        tabs.addTab("Replace", replacePanel);

        // The tabs take row 0 of the main panel with no vertical weight, so the response area in
        // row 1 gets all the extra height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(tabs, gridBagConstraints);

        response.setColumns(20);
        // A monospaced font keeps the AsciiTable output from listTableColumns in aligned columns;
        // style 0 is Font.PLAIN.
        response.setFont(new Font("DejaVu Sans Mono", 0, 11));
        response.setRows(5);
        responseScroller.setViewportView(response);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        add(responseScroller, gridBagConstraints);
    }

    /**
     * When a user wants to start a query.
     * 
     * @param evt the occurred action event
     */
    private void startActionPerformed(ActionEvent evt) {
        final long startTime = System.currentTimeMillis();
        // The query may run when authentication is switched off, or when it is on and the
        // logged-in user holds ROOT.
        if (!DatabaseConfiguration.isAuthenticationEnabled() || Database.getInstance().getUserHandler().getUser().hasPrivilege(Privilege.ROOT)) {
            final WorkingDialog workingDialog = new WorkingDialog(DatabaseBundle.getString("DB_SQL_QUERY"));
            // The statement is run by the work passed to WorkingDialog.showDialog, and results are
            // appended to the response area from there.
            workingDialog.showDialog(() -> {
                // Trimming and upper-casing serve only to pick the leading keyword; the trimmed
                // text is executed as typed, so "  select * from t" is sent as "select * from t".
                final String text = query.getText().trim();
                final String upperText = text.toUpperCase();
                // Statements are matched by prefix in this order, and text that starts with none
                // of the listed keywords produces no output at all.
                if (upperText.startsWith("SELECT")) {
                    try (Statement statement = Database.getInstance().createStatement()) {
                        try (final ResultSet resultSet = statement.executeQuery(text)) {
                            int rowCount = 0;
                            response.setText(response.getText() + "\nSelected:");
                            response.setText(response.getText() + "\n");
                            // Same cap as listTableColumns: at most 99 rows are printed, each as
                            // comma-separated column values.
                            while (resultSet.next() && ++rowCount < 100) {
                                final StringBuilder row = new StringBuilder();
                                for (int columnIndex = 0; columnIndex < resultSet.getMetaData().getColumnCount(); columnIndex++) {
                                    if (columnIndex > 0) {
                                        row.append(", ");
                                    }
                                    row.append(String.valueOf(resultSet.getObject(columnIndex + 1)));
                                }
                                response.setText(response.getText() + row.toString() + "\n");
                            }
                            // An empty text still appends a blank line and the elapsed-time line
                            // after the rows.
                            appendResponse("", startTime);
                        }
                    }
                    catch (Exception ex) {
                        appendResponse(ex.toString(), startTime);
                    }
                } else if (upperText.startsWith("UPDATE")) {
                    try (Statement statement = Database.getInstance().createStatement()) {
                        // executeUpdate returns the affected row count; for the CREATE, DROP,
                        // ALTER and RENAME branches below, JDBC data-definition statements return
                        // 0.
                        appendResponse("Updated: " + statement.executeUpdate(text), startTime);
                    }
                    catch (Exception ex) {
                        appendResponse(ex.toString(), startTime);
                    }
                } else if (upperText.startsWith("DELETE")) {
                    try (Statement statement = Database.getInstance().createStatement()) {
                        appendResponse("Deleted: " + statement.executeUpdate(text), startTime);
                    }
                    catch (Exception ex) {
                        appendResponse(ex.toString(), startTime);
                    }
                } else if (upperText.startsWith("INSERT")) {
                    try (Statement statement = Database.getInstance().createStatement()) {
                        appendResponse("Inserted: " + statement.executeUpdate(text), startTime);
                    }
                    catch (Exception ex) {
                        appendResponse(ex.toString(), startTime);
                    }
                } else if (upperText.startsWith("CREATE")) {
                    try (Statement statement = Database.getInstance().createStatement()) {
                        appendResponse("Created: " + statement.executeUpdate(text), startTime);
                    }
                    catch (Exception ex) {
                        appendResponse(ex.toString(), startTime);
                    }
                } else if (upperText.startsWith("DROP")) {
                    try (Statement statement = Database.getInstance().createStatement()) {
                        appendResponse("Dropped: " + statement.executeUpdate(text), startTime);
                    }
                    catch (Exception ex) {
                        appendResponse(ex.toString(), startTime);
                    }
                } else if (upperText.startsWith("ALTER")) {
                    try (Statement statement = Database.getInstance().createStatement()) {
                        appendResponse("Altered: " + statement.executeUpdate(text), startTime);
                    }
                    catch (Exception ex) {
                        appendResponse(ex.toString(), startTime);
                    }
                } else if (upperText.startsWith("RENAME")) {
                    try (Statement statement = Database.getInstance().createStatement()) {
                        appendResponse("Renamed: " + statement.executeUpdate(text), startTime);
                    }
                    catch (Exception ex) {
                        appendResponse(ex.toString(), startTime);
                    }
                }
            });
        } else {
            // With authentication on and no ROOT privilege, nothing runs and only the bundle's
            // message is shown.
            appendResponse(DatabaseBundle.getString("DB_ADMIN_PASSWORD_NEEDED_FOR_IT"), startTime);
        }
    }

    /**
     * When a user wants to start the replace action.
     * 
     * @param evt the occurred action event
     */
    private void startReplaceActionPerformed(ActionEvent evt) {
        final long startTime = System.currentTimeMillis();
        // Same privilege rule as the free query, written as an early return.
        if (DatabaseConfiguration.isAuthenticationEnabled() && !Database.getInstance().getUserHandler().getUser().hasPrivilege(Privilege.ROOT)) {
            appendResponse(DatabaseBundle.getString("DB_ADMIN_PASSWORD_NEEDED_FOR_IT"), startTime);
            return;
        }
        // Maps each matching row's id to its current field value; ids are read with getInt, so the
        // id column must hold integers, and a repeated id keeps only the last value read.
        final HashMap<Integer, String> map = new HashMap<>();
        // Built by joining the typed names; for table T, id ID, field NAME with case sensitivity
        // off this yields SELECT ID, NAME FROM T WHERE UPPER(NAME) LIKE ?.
        final String q = "SELECT " + id.getText() + ", " +
                field.getText() +" FROM " + table.getText() + " WHERE " +
                (caseSensitive.isSelected() ? field.getText() : "UPPER(" + field.getText() + ")") + " LIKE ?";
        try (PreparedStatement statement = Database.getInstance().prepareStatement(q)) {
            // The search text is wrapped in % so it matches anywhere in the value; % or _ typed in
            // the search text also act as LIKE wildcards. It is upper-cased to match the UPPER
            // column when case is ignored.
            statement.setString(1, "%" + (caseSensitive.isSelected() ? search.getText() : search.getText().toUpperCase()) + "%");
            try (final ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    map.put(resultSet.getInt(1), resultSet.getString(2));
                }
            }
        }
        catch (Exception ex) {
            // A failed select leaves the map empty, but the update step below still runs and then
            // reports zero replacements.
            appendResponse(ex.toString(), startTime);
        }
        // One prepared UPDATE is reused for every row, with the new value and the row id bound on
        // each pass.
        final String pq = "UPDATE " + table.getText() + " SET " + field.getText() + " = ? WHERE " + id.getText() + " = ?";
        try (PreparedStatement ps = Database.getInstance().prepareStatement(pq)) {
            final Set<Map.Entry<Integer, String>> entrySet = map.entrySet();
            int replacedCount = 0;
            for (final Map.Entry<Integer, String> entry : entrySet) {
                if (caseSensitive.isSelected()) {
                    // String.replace swaps every literal occurrence; a typed backslash followed by
                    // n in the replacement becomes a real line break, e.g. "a\nb" inserts a
                    // newline between a and b.
                    ps.setString(1, entry.getValue().replace(search.getText(), replace.getText().replace("\\n", "\n")));
                } else {
                    // Search and replacement are taken literally, only the case is ignored
                    ps.setString(1, entry.getValue().replaceAll("(?i)" + Pattern.quote(search.getText()),
                            Matcher.quoteReplacement(replace.getText().replace("\\n", "\n"))));
                }
                // The row is addressed by the id collected in the select step, so the update only
                // reaches rows that matched the search.
                ps.setInt(2, entry.getKey());
                ps.executeUpdate();
                // Counts the rows sent to the database, not the row count that executeUpdate
                // returns.
                replacedCount++;
            }
            appendResponse("Replaced: " + replacedCount, startTime);
        }
        catch (Exception ex) {
            // An exception stops the loop, so rows updated before it keep their new values while
            // no count is reported.
            appendResponse(ex.toString(), startTime);
        }
    }

    /**
     * Read twice per replace run: once when the select is built and once for each row's
     * replacement.
     */
    private JCheckBox caseSensitive;
    private TextFieldWithWatermark field;
    private JLabel filler;
    private JPanel freePanel;
    private TextFieldWithWatermark id;
    private JLabel label;
    /**
     * The only input of the free query; requestFocusInWindow also directs focus here.
     */
    private JEditorPane query;
    private JScrollPane queryScroll;
    private TextFieldWithWatermark replace;
    private JPanel replacePanel;
    /**
     * Shared output of all three tabs; appendResponse and the select branch of the free query
     * append to its text and never clear it.
     */
    private JTextArea response;
    private JScrollPane responseScroller;
    private TextFieldWithWatermark search;
    private JButton start;
    private JButton startReplace;
    private JLabel structureFiller;
    private JPanel structurePanel;
    private TextFieldWithWatermark table;
    private JLabel tableLabel;
    /**
     * Holds names from SYS.SYSTABLES once initialize has run; its selection drives
     * listTableColumns.
     */
    private JComboBox<String> tableSelector;
    private JTabbedPane tabs;
}
