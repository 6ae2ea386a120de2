/*
 * Read-only table model over a list of Access rows. set replaces the whole list, stamps lastUpdate
 * and notifies the table. getValueAt maps seven columns to the row's fields, formatting the stored
 * access time and the shared refresh time as text.
 */
package net.norvoto.ws.access;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class AccessTableModel extends AbstractTableModel {
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * One time for the whole list rather than per row, so the last column shows the same value on
     * every row.
     */
    private long lastUpdate = System.currentTimeMillis(); 
    
    private final String[] columnNames = {
        AccessBundle.getString("IDENTIFIER"),
        AccessBundle.getString("CLIENT_IDENTIFIER"),
        AccessBundle.getString("COMPUTER_NAME"),
        AccessBundle.getString("IP_ADDRESS"),
        AccessBundle.getString("USER_NAME"),
        AccessBundle.getString("LAST_LOG_TIME"),
        AccessBundle.getString("LAST_UPDATE")
    };
    
    private final List<Access> list = new ArrayList<>();
    
    /**
     * Synchronized so that a replacement of the list is not interleaved with another call to set.
     */
    public synchronized void set(Collection<Access> access) {
        list.clear();
        list.addAll(access);
        lastUpdate = System.currentTimeMillis();
        fireTableDataChanged();
    }
    
    @Override
    public int getRowCount() {
        return list.size();
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Indices outside the list or the column range return null instead of throwing.
        if (rowIndex < 0 || rowIndex >= list.size()) return null;
        if (columnIndex < 0 || columnIndex >= columnNames.length) return null;
        
        Access access = list.get(rowIndex);
        
        switch (columnIndex) {
            case 0:
                return access.id;
            case 1:
                return access.instanceId;
            case 2:
                return access.computer;
            case 3:
                return access.ip;
            case 4:
                return access.user;
            case 5:
                // Rows loaded from the table always carry a time, since TIME is NOT NULL there.
                return DATE_FORMAT.format(access.time);
            case 6:
                // A long is passed here; DateFormat.format(Object) treats a Number as milliseconds
                // since the epoch.
                return DATE_FORMAT.format(lastUpdate); 
        }
        
        return null;
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    @Override
    public String getColumnName(int col) {
        // Unlike getValueAt, an index outside 0 to 6 throws here.
        return columnNames[col];
    }
}
