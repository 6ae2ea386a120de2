/*
 * Shows the column list and the element list side by side. Selecting a column reloads its
 * elements, and all buttons are handled in actionPerformed, which works on the selected column.
 * After each change the column list is reread from DataColumnPool and reselected by id. setTable
 * must be called before initialize, because the columns are read for tableSet.
 */
package net.norvoto.ws.datatable;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Settings page for the data columns of one table: add, edit, delete and reorder the columns, and
 * remove stored values from the offered list of the selected column.
 */
public class DataTableAndListEditor extends JPanel implements Initializer, ActionListener {

    private static final ResourceBundle bundle = DataTableBundle.getResource();

    private DataTableSet tableSet;
    private final JList<DataColumn> columns = new JList<>();
    private final JList<DataListElement> elements = new JList<>();
    private final JButton add = button(TangoIcon.get("actions/list-add", 16), "DATA_COLUMN_ADD");
    private final JButton edit = button(OnebitIcon.get("onebit_20", 16), "DATA_COLUMN_EDIT");
    private final JButton delete = button(TangoIcon.get("actions/edit-delete", 16), "DATA_COLUMN_DELETE");
    private final JButton up = button(TangoIcon.get("actions/go-up", 16), "DATA_COLUMN_UP");
    private final JButton down = button(TangoIcon.get("actions/go-down", 16), "DATA_COLUMN_DOWN");
    private final JButton deleteElement = button(TangoIcon.get("actions/edit-delete", 16), "DATA_LIST_ELEMENT_DELETE");

    public DataTableAndListEditor() {
        setLayout(new GridLayout(1, 2, 10, 0));
        columns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Events that are still adjusting are ignored, so the elements load once per selection
        // change.
        columns.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                updateElements();
            }
        });
        add(part("DATA_TABLE_COLUMNS", columns, add, edit, delete, up, down));
        add(part("DATA_LIST_ELEMENTS", elements, deleteElement));
    }

    private JButton button(Icon icon, String key) {
        JButton b = new JButton(bundle.getString(key), icon);
        b.setFocusable(false);
        // Every button shares this listener, and actionPerformed tells them apart by their source.
        b.addActionListener(this);
        return b;
    }

    private JPanel part(String titleKey, JList<?> list, JButton... buttons) {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        for (JButton b : buttons) {
            bar.add(b);
        }
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(bundle.getString(titleKey)));
        p.add(bar, BorderLayout.NORTH);
        p.add(new JScrollPane(list), BorderLayout.CENTER);
        return p;
    }

    public void setTable(String table) {
        tableSet = new DataTableSet(table);
    }

    @Override
    public void initialize() {
        updateColumns(null);
    }

    @Override
    public void deinitialize() {
    }

    private void updateColumns(Integer selectId) {
        // Privilege handling is off, so every column of the table is listed whatever the user's
        // rights are.
        List<DataColumn> list = DataColumnPool.getColumns(tableSet, false);
        columns.setListData(list.toArray(new DataColumn[0]));
        // The column whose id equals selectId is selected again. A null selectId matches no
        // column, so nothing is selected.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(selectId)) {
                columns.setSelectedIndex(i);
            }
        }
        // This is called directly so that the elements and buttons follow the new selection even
        // when no selection event fires.
        updateElements();
    }

    private void updateElements() {
        DataColumn c = columns.getSelectedValue();
        // Columns that are not lists show an empty element list.
        List<DataListElement> list = c != null && c.isList() ? DataListElement.loadList(c) : List.of();
        elements.setListData(list.toArray(new DataListElement[0]));
        edit.setEnabled(c != null);
        delete.setEnabled(c != null);
        up.setEnabled(c != null);
        down.setEnabled(c != null);
        // Deleting elements is only possible for a selected list column.
        deleteElement.setEnabled(c != null && c.isList());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DataColumn c = columns.getSelectedValue();
        try {
            if (e.getSource() == add) {
                // The new column's order is the current column count, which puts it last. For
                // example, with 3 columns it gets order 3. A null result leaves nothing selected.
                DataColumn created = DataColumn.create(tableSet, columns.getModel().getSize());
                updateColumns(created == null ? null : created.getId());
            } else if (c == null) {
                return;
            } else if (e.getSource() == edit) {
                editColumn(c);
            } else if (e.getSource() == delete) {
                // The column is deleted only after the user confirms.
                if (Io.showQuestionDialog(bundle.getString("DATA_COLUMN_DELETE"), bundle.getString("DATA_COLUMN_DELETE_QUESTION"))) {
                    c.delete();
                    updateColumns(null);
                }
            } else if (e.getSource() == up || e.getSource() == down) {
                if (e.getSource() == up) {
                    c.moveUp();
                } else {
                    c.moveDown();
                }
                // The moved column is selected again by id, so the selection follows it to its new
                // place.
                updateColumns(c.getId());
            } else if (e.getSource() == deleteElement) {
                // Several elements may be selected. Each one is deleted separately, and the list
                // is then reloaded.
                for (DataListElement element : elements.getSelectedValuesList()) {
                    element.delete();
                }
                updateElements();
            }
        } catch (Exception ex) {
            // Failures are only logged, and the panel keeps its current state.
            Log.error("Edit data columns.", ex);
        }
    }

    private void editColumn(DataColumn c) {
        // Without edit rights the method returns at once, before any dialog is shown or the list
        // is refreshed.
        if (!Database.getInstance().getAuthorizationHandler().authorizeEditData().isAuthorized()) {
            return;
        }
        DataColumnEditorDialog d = new DataColumnEditorDialog();
        d.setColumn(c);
        d.initialize();
        if (new SuperDialog(d).showDialog()) {
            // The dialog's values are copied into the column through DataColumnInterface and then
            // stored. The pool is cleared after storing, so the next getColumns reloads the
            // changed row.
            c.set(d);
            Database.getInstance().getEntityHandler().store(c);
            DataColumnPool.clear();
        }
        // The dialog is deinitialized whether it was confirmed or cancelled.
        d.deinitialize();
        updateColumns(c.getId());
    }
}
