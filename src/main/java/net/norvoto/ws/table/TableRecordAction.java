package net.norvoto.ws.table;

import net.norvoto.ws.system.Settings;

/**
 * What happens to a record of a table on a double click or on the Enter key, as set in the
 * table settings.
 */
public enum TableRecordAction {

    NOTHING("TABLE_ACTION_NOTHING"),
    EDIT("TABLE_ACTION_EDIT"),
    OPEN_IN_NEW_TAB("TABLE_ACTION_OPEN_IN_NEW_TAB"),
    OPEN_IN_NEW_WINDOW("TABLE_ACTION_OPEN_IN_NEW_WINDOW");

    static final String DOUBLE_CLICK_KEY = "table.action.doubleClick";
    static final String ENTER_KEY = "table.action.enter";

    private final String bundleKey;

    TableRecordAction(String bundleKey) {
        this.bundleKey = bundleKey;
    }

    /**
     * The action set for a double click, editing by default.
     */
    public static TableRecordAction actionByDoubleClick() {
        return (TableRecordAction) Settings.getInstance().get(DOUBLE_CLICK_KEY, EDIT, TableRecordAction.class);
    }

    /**
     * The action set for the Enter key, editing by default.
     */
    public static TableRecordAction actionByEnter() {
        return (TableRecordAction) Settings.getInstance().get(ENTER_KEY, EDIT, TableRecordAction.class);
    }

    @Override
    public String toString() {
        return TableBundle.getString(bundleKey);
    }
}
