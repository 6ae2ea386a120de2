/*
 * Registers a hidden module under the key "table" that needs no privilege, and before start adds a
 * page to the system settings dialog. The nested panel lets the user choose what a double click
 * and the Enter key do with a record. initialize loads the current choices into two combo boxes,
 * and deinitialize writes the selections back to the settings under the keys of TableRecordAction.
 */
package net.norvoto.ws.table;

import icon.tango.TangoIcon;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsComponent;

/**
 * Hidden module of the tables; it adds the table settings to the settings dialog.
 */
public class TableModule extends ModuleAdapter {

    public static final String KEY = "table";

    public TableModule() {
        setKey(KEY);
        setPublic(false);
        setPrivilegeNeeded(false);
    }

    @Override
    public void doBeforeStart() {
        Settings.getInstance().getSettingsDialog().addSystemSettingsComponent(
                new SettingsComponent(TableSettings.class, TableBundle.getString("TABLE_SETTINGS"), TangoIcon.get("actions/table", 22)));
    }

    /**
     * What a double click and the Enter key do with a record.
     */
    public static class TableSettings extends JPanel implements Initializer {

        /**
         * Both combo boxes list every TableRecordAction constant in declaration order, each shown
         * by its bundle text through toString.
         */
        private final JComboBox<TableRecordAction> doubleClick = new JComboBox<>(TableRecordAction.values());
        private final JComboBox<TableRecordAction> enter = new JComboBox<>(TableRecordAction.values());

        public TableSettings() {
            SettingsComponent.layOut(this, TableBundle.getString("TABLE_DOUBLE_CLICK_ACTION"), doubleClick,
                    TableBundle.getString("TABLE_ENTER_ACTION"), enter);
        }

        @Override
        public void initialize() {
            // Without this call the combo boxes would show their first item, NOTHING, instead of
            // the stored choice.
            doubleClick.setSelectedItem(TableRecordAction.actionByDoubleClick());
            enter.setSelectedItem(TableRecordAction.actionByEnter());
        }

        @Override
        public void deinitialize() {
            // The cast is needed because getSelectedItem returns Object; the class argument tells
            // the settings which enum to store.
            Settings.getInstance().set(TableRecordAction.DOUBLE_CLICK_KEY, (TableRecordAction) doubleClick.getSelectedItem(), TableRecordAction.class);
            Settings.getInstance().set(TableRecordAction.ENTER_KEY, (TableRecordAction) enter.getSelectedItem(), TableRecordAction.class);
        }
    }
}
