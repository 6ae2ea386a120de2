/*
 * Swing module for managing number ranges, driven by the host's lifecycle calls. doBeforeStart
 * hands the table structure class to the database, and initialize copies the registered categories
 * into the combo box and loads the table. Each toolbar button calls actionPerformed, which
 * delegates to NumberRangeLogic, reports failures in dialogs and then reloads the table whatever
 * the outcome.
 */
package net.norvoto.ws.numberrange.surface.user;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JToolBar;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.numberrange.NumberRangeBundle;
import net.norvoto.ws.numberrange.database.NumberRangeDataStructure;
import net.norvoto.ws.numberrange.exception.ExsistentPrefixException;
import net.norvoto.ws.numberrange.exception.NumberRangeException;
import net.norvoto.ws.numberrange.logic.NumberRangeLogic;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.numberrange.structure.NumberRangeCategories;
import net.norvoto.ws.numberrange.structure.NumberRangeCategory;
import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

/**
 * Registers the NUMBER_RANGE structure and lists the ranges. The toolbar creates a default range
 * for the chosen category, and closes or deletes the selected one through NumberRangeLogic.
 */
public final class NumberRangeModule extends ModulePanelAdapter implements Initializer, ActionListener {

    /**
     * The same string that NumberRangeDataStructure.getKey() returns. It also keys the table
     * panel.
     */
    public static final String KEY = "numberRange";

    private final NumberRangeTablePanel table = new NumberRangeTablePanel();
    /**
     * Filled only in initialize. Categories registered after that do not appear until initialize
     * runs again.
     */
    private final JComboBox<NumberRangeCategory> category = new JComboBox<>();
    private final JCheckBox electronic = new JCheckBox(NumberRangeBundle.getString("ELECTRONIC"));
    private final JCheckBox sample = new JCheckBox(NumberRangeBundle.getString("SAMPLE"));
    private final JButton add = new JButton(NumberRangeBundle.getString("NEW"), TangoIcon.get("actions/list-add", 22));
    private final JButton close = new JButton(NumberRangeBundle.getString("CLOSE"), NumberRangeLogic.getCloseIcon(22));
    private final JButton delete = new JButton(NumberRangeBundle.getString("DELETE"), TangoIcon.get("actions/edit-delete", 22));

    /**
     * @param visible whether the module gets its own button and panel in the main window
     */
    public NumberRangeModule(boolean visible) {
        setKey(KEY);
        setPublic(visible);
        setToolbarTitle(NumberRangeBundle.getString("NUMBER_RANGES"));
        setDescription(NumberRangeBundle.getString("NUMBER_RANGE_MODULE"));
        table.setKey(KEY);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(category);
        toolBar.add(electronic);
        toolBar.add(sample);
        // All three buttons share this listener, and actionPerformed tells them apart by event
        // source.
        for (JButton b : new JButton[]{add, close, delete}) {
            b.setFocusable(false);
            b.addActionListener(this);
            toolBar.add(b);
        }
        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    @Override
    public Icon getIcon(int size) {
        // Uses the same icon source as NumberRange.getObjectIcon, so the module and its objects
        // show the same icon.
        return NumberRangeLogic.getIcon(size);
    }

    @Override
    public void doBeforeStart() {
        // Passes the structure class, not an instance, to the shared Database.
        Database.getInstance().registerDataStructure(NumberRangeDataStructure.class);
    }

    @Override
    public void initialize() {
        // Copies the registry's list into an array, so the combo holds a snapshot. If no category
        // is registered the combo stays empty, and New does nothing because the category check
        // fails.
        category.setModel(new DefaultComboBoxModel<>(NumberRangeCategories.getCategories().toArray(new NumberRangeCategory[0])));
        table.initialize();
        table.refill();
    }

    @Override
    public void deinitialize() {
        table.deinitialize();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The selection is read before dispatch. Close and delete act on it and quietly do nothing
        // when no row is selected.
        NumberRange selected = table.getSelectedObject();
        try {
            // Builds a range from the chosen category and the two check boxes, then stores it.
            // Without a selected category, nothing is created.
            if (e.getSource() == add && category.getSelectedItem() != null) {
                NumberRangeLogic.store(NumberRangeLogic.createDefault(electronic.isSelected(), (NumberRangeCategory) category.getSelectedItem(), sample.isSelected()));
            } else if (e.getSource() == close && selected != null) {
                NumberRangeLogic.close(selected);
            } else if (e.getSource() == delete && selected != null
                    && Io.showQuestionDialog(NumberRangeBundle.getString("DELETE"), NumberRangeBundle.getString("DELETE_QUESTION"))) {
                // Reached only after the user confirms. A declined dialog deletes nothing and
                // falls through to the refill.
                NumberRangeLogic.delete(selected);
            }
        } catch (ExsistentPrefixException ex) {
            // Must be caught before NumberRangeException because it is a subclass; with the two
            // catch blocks swapped the code would not compile.
            Io.showWarningMessage(NumberRangeBundle.getString("NUMBER_RANGES"), NumberRangeBundle.getString("EXISTENT_PREFIX"));
        } catch (NumberRangeException ex) {
            // Any other number range failure is logged with its cause, and its message is shown as
            // an error.
            Log.warning("Number range operation.", ex);
            Io.showErrorMessage(NumberRangeBundle.getString("NUMBER_RANGES"), ex.getMessage());
        }
        // Runs after every click, including failed operations and clicks that did nothing, so the
        // list is always reloaded from storage.
        table.refill();
    }
}
