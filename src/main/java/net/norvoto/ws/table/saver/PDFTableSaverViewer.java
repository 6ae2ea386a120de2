/*
 * Shows a preview of a table saver's rows as a PDF inside an embedded viewer panel. Callers set
 * the columns, which discards earlier rows, then add rows and a sum row, and call update. update
 * lays them out with the page format from the "table.saver.pdf.format" print settings and writes
 * the PDF into a byte array. It then opens that byte array as a PDFFile in the viewer. Saving and
 * printing from the embedded viewer are switched off in the constructor.
 */
package net.norvoto.ws.table.saver;

import com.sun.pdfview.PDFFile;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.norvoto.ws.pdfviewer.PDFViewerPanel;
import net.norvoto.ws.print.PDFStreamPrinter;
import net.norvoto.ws.print.PrintSettings;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.table.IntegratedColumn;

public class PDFTableSaverViewer extends JPanel {

	private String titles[];
	private final List<String[]> records;
	private List<IntegratedColumn> columns;
	private String sum[];
	private PDFViewerPanel pdfViewer;

	
	/**
	 * Constructor.
	 */
	public PDFTableSaverViewer() {
		records = new ArrayList<>();
		
		initComponents();
		
		pdfViewer.setSaveEnabled(false);
		pdfViewer.setPrintEnabled(false);
	}

	/**
	 * Columns.
	 * @param columns : List of IntegratedColumn
	 */
	public void setColumns(List<IntegratedColumn> columns) {
		this.columns = columns;
		// Rows are tied to the old columns, so every column change discards them and callers must
		// add rows again.
		records.clear();
		titles = null;
		
		if (columns != null) {
			titles = new String[columns.size()];
			
			for (int i = 0; i < titles.length; i++) {
				titles[i] = columns.get(i).getTitle();
			}
		}
	}
	
	/**
	 * Adds a record to viewer.
	 * @param record : String[]
	 */
	void addRow(String record[]) {
		records.add(record);
	}
	
	/**
	 * Sets sum.
	 * @param record : String[]
	 */
	void setSum(String record[]) {
		// The sum is handed to the page as it is on the next update; PDFTableSaver passes null
		// when no sum row is wanted.
		sum = record;
	}
	
	/**
	 * Updates the viewer.
	 */
	public void update() {
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// Create PDF
			TableSaverPDFPage page = new TableSaverPDFPage();
			page.setRecords(columns, records); // rows are the records
			page.setSum(sum);
			PrintSettings settings = new PrintSettings("table.saver.pdf.format");
			settings.load();
			PDFStreamPrinter.createStreamPrinter(page, settings.getPageFormat()).print(out);

			// Create file
			byte b[] = out.toByteArray();
			ByteBuffer buffer = ByteBuffer.wrap(b);
			PDFFile file = new PDFFile(buffer);
			pdfViewer.openFile(file);
		} catch (Exception ex) {
			Log.error("Create PDF.", ex);
			// On any failure the viewer is given null in place of a document.
			pdfViewer.openFile(null);
		}
	}
	
	
	private void initComponents() {
		pdfViewer = new PDFViewerPanel();
		
		setLayout(new BorderLayout());
		add(pdfViewer, BorderLayout.CENTER);
	}

	
}
