package net.norvoto.ws.datatable.celleditor;

import java.awt.Component;
import java.awt.event.ActionListener;

import net.norvoto.ws.table.TableCellFormat;

/**
 * Editor of one data column value, usable as a table cell editor or as a form field.
 */
public interface DataCellEditorInterface {

    Component getEditorComponent();

    Object getCellEditorValue();

    /**
     * The listener is told when the edit is finished or the value was cleared.
     */
    void setActionListener(ActionListener listener);

    void setDecoration(TableCellFormat decoration);
}
