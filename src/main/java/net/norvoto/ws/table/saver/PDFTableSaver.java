/*
 * Builds a PDF from an integrated table's visible columns, as an on-screen preview, as a file, or
 * for printing. Rows come from one of two sources. When the table is database-backed and no
 * selection is used, they come from an SQL query on the shared connection. Otherwise they come
 * from the table's objects or its selected objects. Every cell passes through prepare, and a sum
 * row is added only when the stored "<key>.sum" setting and hasSum are both true. fillViewer gives
 * the lazily created viewer at most 70 rows, write collects every row into a file, and print
 * writes a temporary file and prints it on a separate thread.
 */
package net.norvoto.ws.table.saver;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPrintPage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.print.PDFStreamPrinter;
import net.norvoto.ws.print.PrintSettings;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.TableBundle;

/**
 * Produces for given integrated table a PDF.
 */
public class PDFTableSaver extends TableSaver implements Initializer, ActionListener, TableSaverPrinterInterface {

	private PDFTableSaverViewer viewer;
	private PDFTableSaverSettings settings;

	
	/**
	 * Constructor.
	 */
	public PDFTableSaver() {
		super(TableSaverType.PDF);
	}

	
	/**
	 * Returns a settings component.
	 * @return Component
	 */
	public Component getSettingsComponent() {
		// Settings are created on first request, and this saver registers as their listener so
		// that settings events reach actionPerformed and rebuild the preview.
		if (settings == null) {
			settings = new PDFTableSaverSettings();
			settings.initialize();
			settings.getActionListenerSet().addActionListener(this);
		}
		return settings;
	}
	
	/**
	 * Returns a viewer component.
	 * @return Component
	 */
	@Override
	public Component getViewerComponent() {
		// Until this is called, viewer stays null and fillViewer does nothing.
		if (viewer == null) {
			viewer = new PDFTableSaverViewer();
		}
		return viewer;
	}
	
	@Override
	public void initialize() {}
	
	/**
	 * Deinitialize
	 */
	@Override
	public void deinitialize() {
		if (settings != null) settings.deinitialize();
	}

	/**
	 * Sets the integrated table.
	 * @param table : IntegratedTable
	 */
	@Override
	public void setTable(IntegratedTable table) {
		super.setTable(table);
		
		if (table != null) {
			// A null table skips storing the title and leaves the preview untouched.
			Database.getInstance().getSettings().set(key + ".title", table.getTitle());
			
			if (settings != null) {
				settings.initialize();
			}
			
			fillViewer();
		}
	}
	
	@Override
	public void fillViewer() {
		Object o;
		int n;
		int i;
		boolean sum;
		String row[];
		
		// The sum row defaults to on when no "<key>.sum" value has been stored.
		sum = Database.getInstance().getSettings().get(key + ".sum", true);
		
		if (viewer != null) {
			
			if (visibleColumns != null) {
				viewer.setColumns(visibleColumns);
				
				if (table != null) {
					// Rows
					n = 0;
					
					// In-memory objects are used unless the table is database-backed and the whole
					// table, not a selection, is wanted.
					if (!table.isDatabaseSource() || isSelectionUsed()) {
						for (DatabaseObjectInterface obj : ((isSelectionUsed()) ? table.getSelectedObjects() : table.getObjects())) {
							// Preview cap: the loop stops once 70 rows have been added, leaving n
							// at 70.
							if (n >= 70) break;
							i = 0;
							row = new String[visibleColumns.size()];
							
							for (IntegratedColumn c : visibleColumns) {
								o = table.fillColumn(c, obj);
								row[i] = prepare(table, c, o, n, i);
								i++;
							}
							
							viewer.addRow(row);
							n++;
						}
					} else {
						try (Statement statement = Database.getInstance().getConnection().createStatement()) {
							// The query selects all table columns but only visible ones are read,
							// and the FETCH FIRST clause limits the result to 70 rows on the
							// database side.
							try (ResultSet resultSet = statement.executeQuery(table.getQueryString(false, table.getColumns()) + " FETCH FIRST " + 70 + " ROWS ONLY")) {
								while (resultSet.next()) {
									i = 0;
									row = new String[visibleColumns.size()];
									
									for (IntegratedColumn c : visibleColumns) {
										o = table.fillColumn(c, resultSet);
										row[i] = prepare(table, c, o, n, i);
										i++;
									}
									viewer.addRow(row);
									n++;
								}
							}
						} catch (Exception ex) {
							// Query failures are only logged, so the preview keeps whatever rows
							// were added before the error.
							Log.error("Fill viewer panel.", ex);
						}
					}

						
					// Whenever the 70-row cap is reached, an extra row with "..." in the first
					// cell and nulls elsewhere is appended.
					if ((n >= 70) && (n > 0)) {
						// More rows
						i = 0;
						row = new String[visibleColumns.size()];
						
						for (IntegratedColumn c : visibleColumns) {
							if (i == 0) row[i] = "...";
							i++;
						}
						
						viewer.addRow(row);
					}
					
					if (sum && hasSum) {
						// Sum row
						i = 0;
						row = new String[visibleColumns.size()];
						
						for (IntegratedColumn c : visibleColumns) {
							// The label goes in the first cell only when that column has no sum of
							// its own. Every other cell gets its column's sum formatted by
							// prepare, with getSum told to cover the whole table when no selection
							// is used.
							if ((i == 0) && (!c.isSumEnabled())) {
								row[i] = TableBundle.getString("TABLE_SAVER_SUM_LABEL") + ":";
							} else {
								row[i] = prepare(table, c, table.getSum(c, !isSelectionUsed()), n, i);
							}
							i++;
						}

						viewer.setSum(row);
					} else {
						viewer.setSum(null);
					}
				}
			} else {
				// With null columns the viewer clears its rows and titles before update renders
				// it.
				viewer.setColumns(visibleColumns);
			}
			
			viewer.update();
		}
	}
	
	@Override
	public void setSelectionUsed(boolean selectionUsed) {
		super.setSelectionUsed(selectionUsed);
		// Switching between selection and whole table changes the row source, so the preview is
		// rebuilt.
		fillViewer();
	}
	
	/**
	 * Defines the visible columns.
	 * @param columns : List of IntegratedColumn
	 */
	@Override
	public void setVisibleColumns(List<IntegratedColumn> columns) {
		super.setVisibleColumns(columns);		
		// hasSum is read after the superclass has taken the new columns.
		if (settings != null) settings.setSumEnabled(hasSum);
		fillViewer();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only getSettingsComponent registers this listener, so settings is non-null whenever this
		// runs.
		settings.deinitialize();
		fillViewer();
	}
	
	/**
	 * Writes.
	 */
	@Override
	public void write(String path) throws Exception {
		String record[];
		boolean sum;
		List<String[]> records;
		String sumRecord[];
		int i;
		int n;
		PrintSettings printSettings;
		PageFormat pageFormat;
		TableSaverPDFPage page;
		PDFStreamPrinter pdfStreamPrinter;
		
		// Unlike the preview, write has no row limit, and its database query selects only the
		// visible columns.
		sum = Database.getInstance().getSettings().get(key + ".sum", true);

		// Progress
		ProgressInterface p = StatusBar.getInstance().progress();
		p.setMessage(TableBundle.getString("TABLE_SAVER_SAVE_FILE") + ": " + path);
		// The finally block clears and closes this progress whether writing succeeds or throws.
		p.setIndeterminate(true);
		
		try {
			// Write PDF
			File file = new File(path);
			
			// Records
			records = new ArrayList<>();
			sumRecord = null;
			n = 0;
			
			// A null table produces a PDF with no records and no sum row.
			if (table != null) {				
				try {
					if (table.isDatabaseSource() && !isSelectionUsed()) {
						// Database
						try (Statement statement = Database.getInstance().getConnection().createStatement()) {
							try (ResultSet resultSet = statement.executeQuery(table.getQueryString(false, visibleColumns))) {
								while (resultSet.next()) {
									i = 0;
									record = new String[visibleColumns.size()];
									
									for (IntegratedColumn c : visibleColumns) {
										Object o = table.fillColumn(c, resultSet);
										record[i] = prepare(table, c, o, n, i);
										i++;
									}
									
									records.add(record);
									n++;
								}
							}
						}
					} else {
						// Record
						for (DatabaseObjectInterface obj : ((isSelectionUsed()) ? table.getSelectedObjects() : table.getObjects())) {
							i = 0;
							record = new String[visibleColumns.size()];
							
							for (IntegratedColumn c : visibleColumns) {
								Object o = table.fillColumn(c, obj);
								record[i] = prepare(table, c, o, n, i);
								i++;
							}
							
							records.add(record);
							n++;
						}
					}
					
					// Sum
					if (sum && hasSum) {
						i = 0;
						record = new String[visibleColumns.size()];
						
						for (IntegratedColumn c : visibleColumns) {
							if ((i == 0) && (!c.isSumEnabled())) {
								record[i] = TableBundle.getString("TABLE_SAVER_SUM_LABEL") + ":";
							} else {
								record[i] = prepare(table, c, table.getSum(c, !isSelectionUsed()), n, i);
							}
							i++;
						}
						
						sumRecord = record;
						// This only stores the sum in the viewer; the preview shows it after its
						// next update.
						if (viewer != null) viewer.setSum(record);
					} else {
						if (viewer != null) viewer.setSum(null);
					}
				} catch (Exception ex) {
					// Load failures are logged and rethrown, so no PDF is written from the rows
					// collected so far.
					Log.error("Load pdf rows.", ex);
					throw ex;
				}
			}

			page = new TableSaverPDFPage();
			page.setRecords(visibleColumns, records);
			page.setSum(sumRecord);
			
			// Print settings
			printSettings = new PrintSettings(key + ".format");
			// The page format comes from print settings stored under "<key>.format", the same key
			// prefix as the sum and title settings.
			printSettings.load();
			pageFormat = printSettings.getPageFormat();
			
			// Create PDF
			pdfStreamPrinter = PDFStreamPrinter.createStreamPrinter(page, pageFormat);
			
			// Write PDF
			try (FileOutputStream out = new FileOutputStream(file)) {
				pdfStreamPrinter.print(out);
			}
			
			p.setMessage(TableBundle.getString("TABLE_SAVER_SAVE_FILE_SUCCESS"));
		} finally {
			p.clear();
			p.close();	
		}
	}

	/**
	 * Prints the table.
	 */
	@Override
	public void print() {
		String path;
		
		try (TempDir tempDir = new TempDir("printpdf")) {
			// The current time in milliseconds makes the file name distinct within the temporary
			// directory.
			path = tempDir + "/pdf-saver-print-" + System.currentTimeMillis() + ".pdf";
			
			write(path);

			ByteBuffer buffer;
			try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
				FileChannel inChannel = file.getChannel();
				long fileSize = inChannel.size();
				// The whole PDF is loaded into memory because PDFFile parses from a ByteBuffer;
				// the printing thread then uses only this in-memory copy, not the temporary file.
				buffer = ByteBuffer.allocate((int) fileSize);
				inChannel.read(buffer);
			}
			PDFFile pdfFile = new PDFFile(buffer);
			final PDFPrintPage p = new PDFPrintPage(pdfFile);
			
			// Printing runs on its own thread so the print dialog and job do not block the caller.
			// Its errors are logged there and never reach print.
			Thread t = new Thread() {
				
				@Override
				public void run() {
					ProgressInterface progress = StatusBar.getInstance().progress();
					try {
						progress.setIndeterminate(true);
						progress.setMessage(TableBundle.getString("TABLE_PRINTING_IN_PROGRESS") + "...");
						
						PrinterJob job = PrinterJob.getPrinterJob();
						job.setJobName(table.getTitle());
						job.setPrintable(p);
						// Nothing is printed unless the user confirms the print dialog.
						if (job.printDialog()) job.print();
						
					} catch (Exception pe) {
						Log.error("Printing PDF saver page.", pe);
					} finally {
						progress.clear();
						progress.close();
					}
				}

			};
			
			t.start();
		} catch (Exception ex) {
			// Failures in writing or reading the temporary PDF are logged, so print never throws.
			Log.error("Print PDF saver page.", ex);
		}
	}

}
