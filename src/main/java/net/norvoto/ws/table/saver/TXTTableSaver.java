/*
 * Exports an IntegratedTable as delimited plain text, built fully in memory from options stored
 * under key-prefixed entries in the database settings. The settings and viewer components are
 * created on demand and show a preview. Each call to setTable, setSelectionUsed or
 * setVisibleColumns, and each settings action, rebuilds the viewer text through createTXT in
 * preview mode, capped at 70 records. write builds the full text with progress reporting and
 * writes it to a file in one go, using the configured encoding or the platform default. Records
 * come either from in-memory objects or from a fresh SQL query, depending on the table source and
 * on whether a selection is used.
 */
package net.norvoto.ws.table.saver;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.TableBundle;

public class TXTTableSaver extends TableSaver implements Initializer, ActionListener {

/** Viewer **/
private TXTTableSaverViewer viewer;

/** Settings **/
private TXTTableSaverSettings settings;

/**
 * Creates this object.
 */
public TXTTableSaver() {
    super(TableSaverType.TXT);    
    }


@Override
public Component getSettingsComponent() {
    // The settings panel is created on first request only, and this object is registered as its
    // action listener so each settings action rebuilds the preview.
    if (settings == null) {
       settings = new TXTTableSaverSettings();
       settings.initialize();
       settings.getActionListenerSet().addActionListener(this);          
       }
    return settings;
    }

@Override
public Component getViewerComponent() {
    // fillViewer does nothing until this has been called, so preview text appears only once the
    // viewer exists.
    if (viewer == null) {
       viewer = new TXTTableSaverViewer();
       viewer.initialize();
       }
    return viewer;
    }

/**
 * Initializes this object.
 */
@Override
public void initialize() {  

    }

/** 
 * Deinitializes this object.
 */
@Override
public void deinitialize() {  
    // Either component may never have been requested, hence the null checks.
    if (settings != null) {         
        settings.deinitialize();
        }
    if (viewer != null) {         
        viewer.deinitialize();
        }    
    }

@Override
public void setTable(IntegratedTable table) {
    super.setTable(table);    
    if (table != null) {
        // Each non-null table stores its own title as the export title, replacing any earlier
        // value; the settings panel is initialized again only if it already exists.
        Database.getInstance().getSettings().set(key+".title", table.getTitle());
        if (settings != null) {
            settings.initialize();
            }
        fillViewer();
        }
    }

/**
 * Creates TXT.
 * @param preview True for preview.
 * @param progress Progress.
 * @return TXT.
 */
private String createTXT(boolean preview, ProgressInterface progress) {
    // All options are read again on every call, so settings changes apply to the next preview
    // without caching. With the defaults (empty record separator, record page break on) each
    // record starts on a new CRLF line, and fields are comma separated.
    String title = Database.getInstance().getSettings().get(key+".title", "");
    boolean showTitle = Database.getInstance().getSettings().get(key+".showTitle", true);
    boolean showDate = Database.getInstance().getSettings().get(key+".date", true);
    boolean showHeaderRow = Database.getInstance().getSettings().get(key+".headerRow", true);
    String fieldSeparator = Database.getInstance().getSettings().get(key+".fieldSeparator", ",");
    String recordSeparator = Database.getInstance().getSettings().get(key+".recordSeparator", "");
    boolean fieldPageBreak = Database.getInstance().getSettings().get(key+".fieldPageBreak", false);
    boolean recordPageBreak = Database.getInstance().getSettings().get(key+".recordPageBreak", true);
    boolean skipEmptyFields = Database.getInstance().getSettings().get(key+".skipEmptyFields", false);
    boolean sum = Database.getInstance().getSettings().get(key+".sum", true);
    StringBuilder sb = new StringBuilder();
    // With no table or no visible columns the result is an empty string.
    if ((table != null) && (visibleColumns != null)) {
        if (showTitle) {
            sb.append(title);
            // The break after the title follows fieldPageBreak, not recordPageBreak; with the
            // defaults the date section's CRLF is what ends the title line.
            if (fieldPageBreak) {
                sb.append("\r\n");
                }
            }     
        if (showDate) {
            sb.append(recordSeparator);
            if (recordPageBreak) {
               sb.append("\r\n"); 
               }
            sb.append(TableBundle.getString("TABLE_SAVER_CREATED_LABEL")).append(": ").append(Format.getDateFormat().format(Calendar.getInstance().getTime()));
            if (fieldPageBreak) {
               sb.append("\r\n"); 
               }
            }
        if (showHeaderRow) {
            sb.append(recordSeparator);
            if (recordPageBreak) {
               sb.append("\r\n");
               }            
            // The separator goes only between columns, never after the last; columns A, B, C give
            // "A,B,C".
            for (int i = 0; i < visibleColumns.size(); i++) {
                sb.append(visibleColumns.get(i).getTitle());
                if (i < visibleColumns.size()-1) {
                    sb.append(fieldSeparator);
                    if (fieldPageBreak) {
                       sb.append("\r\n");
                       }
                    }
                }
            }
        // n counts emitted records in both branches and drives progress, the preview cutoff and
        // the row index passed to prepare.
        int n = 0;
        if (progress != null) {
            progress.setMinimum(0);
            // The maximum is the table's record count even when only a selection is exported.
            progress.setMaximum(table.getRecordCount());
            }
        // In-memory objects are used when the table is not database-backed or a selection is
        // exported; otherwise the rows are queried again.
        if ((!table.isDatabaseSource()) || (isSelectionUsed())) {
           for (DatabaseObjectInterface obj : (isSelectionUsed() ? table.getSelectedObjects() : table.getObjects())) {
               // The preview stops after 70 records, leaving n at 70, which triggers the ellipsis
               // below.
               if ((preview) && (n >= 70)) {
                  break;
                  }
               sb.append(recordSeparator);
               if (recordPageBreak) {
                  sb.append("\r\n");
                  }            
               for (int i = 0; i < visibleColumns.size(); i++) {
                   IntegratedColumn c = visibleColumns.get(i);            
                   Object o = table.fillColumn(c, obj);                     
                   String s = prepare(table, c, o, n, i);
                   // Replacing newlines keeps one record per line when record page breaks are on.
                   s = s.replace("\n", " "); // No new line char
                   // With skipEmptyFields an empty value drops itself and the separator after it:
                   // values "a", "", "c" give "a,c". A field page break is still appended.
                   if ((s.length() > 0) || (!skipEmptyFields)) {
                      sb.append(s);
                      }
                   if (i < visibleColumns.size()-1) {
                       if ((s.length() > 0) || (!skipEmptyFields)) {
                          sb.append(fieldSeparator);
                          }
                       if (fieldPageBreak) {
                          sb.append("\r\n");
                          }
                       }
                   }
               if (progress != null) {
                   progress.setValue(n);
                   }
               n++;
               }   
           }
        else {
            // The query selects all table columns, not only the visible ones. In preview the FETCH
            // FIRST clause limits it to 70 rows. Statement and result set are closed by
            // try-with-resources.
            try (
                Statement statement = Database.getInstance().getConnection().createStatement();
                ResultSet resultSet = statement.executeQuery(table.getQueryString(false, table.getColumns()) + ((preview) ? " FETCH FIRST 70 ROWS ONLY" : ""));                             
                    ) {
                while (resultSet.next()) {
                    // An extra CRLF precedes each record only when both page-break options are on.
                    if ((fieldPageBreak) && (recordPageBreak)) {
                       sb.append("\r\n");
                       }
                    sb.append(recordSeparator);
                    if (recordPageBreak) {
                       sb.append("\r\n");
                       }
                    for (int i = 0; i < visibleColumns.size(); i++) {
                        IntegratedColumn c = visibleColumns.get(i);                        
                        Object o = table.fillColumn(c, resultSet);                                               
                        String s = prepare(table, c, o, n, i);
                        s = s.replace("\n", " "); // No new line char
                        // Here the separator precedes each non-first field, so a skipped empty
                        // field drops the separator before it ("a", "", "c" give "a,c"). The first
                        // field is always appended, even when empty.
                        if (i > 0) {
                           if ((s.length() > 0) || (!skipEmptyFields)) {
                              sb.append(fieldSeparator);
                              if (fieldPageBreak) {
                                 sb.append("\r\n");
                                 }
                              sb.append(s);
                              }
                           }
                        else {
                            sb.append(s);
                            }
                        }
                    // Unlike the object branch, progress here reports the count after the row is
                    // added.
                    n++;
                    if (progress != null) {
                       progress.setValue(n);
                       }
                    }
                }
            catch (Exception e) {
                // The preview shows the text built so far; a file is not written from it.
                Log.error("Fill data.", e);
                if (!preview) {
                   throw new IllegalStateException(e);
                   }
                }
            }
        // The ellipsis is added only in preview, and only when the 70-record cap was reached.
        if ((n >= 70) && (preview) && (n > 0)) {
            sb.append("\r\n");
            sb.append("...").append("\r\n"); 
            }
        // The totals block needs both the sum option and the inherited hasSum flag.
        if ((sum) && (hasSum)) {
            sb.append("\r\n");
            boolean br = false;
            int i = 0;
            for (IntegratedColumn col : visibleColumns) {           
                if (col.isSumEnabled()) {
                    // Without a selection the sum covers the whole table. i counts every visible
                    // column, so prepare gets the same column position as in data rows, and n is
                    // passed as the row index after the last record.
                    BigDecimal d = table.getSum(col, !isSelectionUsed());
                    if (d != null) {
                       if (!br) {
                          br = true;
                          sb.append("\r\n");
                          }
                       // Each total line is the column title, a fixed label and the formatted sum.
                       sb.append(col.getTitle()).append(" összesen: ").append(prepare(table, col, d, n, i));
                       sb.append("\r\n");
                       }
                    }
                i++;
                }
            }            
        }
    return sb.toString();
    }

/**
 * Fills viewer.
 */
@Override
public void fillViewer() {
    if (viewer != null) {
       // A null progress means the preview reports no progress.
       viewer.setText(createTXT(true, null));         
       }
    }

/** 
 * Saves txt file.
 * @param path Save path.
 * @throws Exception If any error occurs.
 */
@Override
public void write(String path) throws Exception {     
    ProgressInterface progress = StatusBar.getInstance().progress();
    progress.setMessage(TableBundle.getString("TABLE_SAVER_SAVE_FILE")+": "+path);
    try {
        // An empty encoding falls back to OutputStreamWriter's platform default charset.
        String encoding =  Database.getInstance().getSettings().get(key+".encoding", "");
        if ("".equals(encoding)) {
           try (
               FileOutputStream fileStream = new FileOutputStream(path);
               OutputStreamWriter writer = new OutputStreamWriter(fileStream);
                   ) {
               // The file is opened before the text is built, so an IllegalStateException from
               // createTXT propagates after the file has already been created.
               writer.write(createTXT(false, progress));
               }                   
           }
        else {
           try (
               FileOutputStream fileStream = new FileOutputStream(path);
               OutputStreamWriter writer = new OutputStreamWriter(fileStream, encoding);
                   ) {
               writer.write(createTXT(false, progress));
               }                   
           }
        // The success message is reached only without an exception; the finally block clears and
        // closes the progress in every case.
        progress.setMessage(TableBundle.getString("TABLE_SAVER_SAVE_FILE_SUCCESS"));
        }
    finally {
        progress.clear();
        progress.close();    
        }            
    }

@Override
public void setSelectionUsed(boolean selectionUsed) {
    super.setSelectionUsed(selectionUsed);    
    fillViewer();
    }

@Override
public void setVisibleColumns(List<IntegratedColumn> columns) {
    super.setVisibleColumns(columns);    
    // The sum option in the settings panel follows hasSum as it stands after the base class has
    // taken the new columns.
    if (settings != null) settings.setSumEnabled(hasSum);
    fillViewer();
    }

@Override
public void actionPerformed(ActionEvent e) {
    // settings is non-null here because this listener is only registered after
    // getSettingsComponent creates it. The preview is rebuilt from the stored settings.
    settings.deinitialize();
    fillViewer();
    }

}
