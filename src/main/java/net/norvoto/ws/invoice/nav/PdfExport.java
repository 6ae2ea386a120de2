/*
 * Saves invoices as PDF files packed into a single zip archive. export() checks mass-export
 * permission, asks for an invoice range in a dialog and, if the user confirms, lets the user pick
 * a target file. The chosen path is forced to end in ".zip" and the last folder used is kept in
 * Settings. exportIMP renders each INVOICE row that matches the range into a temporary directory,
 * zips that directory to the path and reports success. Errors are logged and shown as messages.
 */
package net.norvoto.ws.invoice.nav;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceDataRange;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.TempDir;

public class PdfExport {
	
	public void export() {
		// Without mass-export permission the method returns at once and no dialog is shown.
		if (!Database.getInstance().getAuthorizationHandler().authorizeMassExport().isAuthorized()) return;
		
		PdfExportDialog dialog = new PdfExportDialog();
		dialog.initialize();
		SuperDialog superDialog = new SuperDialog(dialog);
		if (superDialog.showDialog()) {
			this.export(dialog.getDataRange());
		}
		// Runs whether the dialog was confirmed or cancelled.
		dialog.deinitialize();
	}

	
	/**
	 * Catches every exception itself: a FileNotFoundException gets a read-only-location message
	 * and anything else a general failure message, and both are logged.
	 */
	private void export(final InvoiceDataRange dataRange) {
		try {
			JFileChooser fileChooser = new JFileChooserWithOverwriteApprove();
			fileChooser.setPreferredSize(new Dimension(850, 500));
			fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
			fileChooser.setApproveButtonMnemonic(KeyStroke.getKeyStroke("M").getKeyCode());
			fileChooser.setApproveButtonToolTipText("Fájl mentése");
			fileChooser.setDialogTitle("Számlák tömeges mentése PDF formátumban");

			String dir = Settings.getInstance().get("export.invoice.nav.directory", fileChooser.getFileSystemView().getDefaultDirectory().getPath());
			fileChooser.setCurrentDirectory(new File(dir));
			// Suggests a name built by FileUtils.nextFileName in the remembered directory, with
			// the range text in parentheses when the range is set.
			fileChooser.setSelectedFile(new File(FileUtils.nextFileName(dir, "Számlák " + (dataRange.isSet() ? "(" + dataRange.toString() + ")" : ""), "zip")));
			
			if (fileChooser.showSaveDialog(MainWindow.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION) {
				String path = fileChooser.getSelectedFile().getPath();
				if (!path.endsWith(".zip")) {
					// only cut the extension from the file name, not from the directory part
					int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
					int dot = path.indexOf('.', separator + 1);
					path = (dot < 0 ? path : path.substring(0, dot)) + ".zip";
				}
				exportIMP(dataRange, path);
				// The directory is stored only after exportIMP returns normally. On an exception
				// it is left unchanged.
				Settings.getInstance().set("export.invoice.nav.directory", fileChooser.getCurrentDirectory().getPath());
			}
			
		} catch (FileNotFoundException e) {
			Log.error(e);
			Io.showErrorMessage("Számlák tömeges mentése PDF formátumban", "A mentés nem sikerült, a kiválasztott hely írásvédett.");
		} catch (Exception e) {
			Log.error(e);
			Io.showErrorMessage("Számlák tömeges mentése PDF formátumban", "A mentés nem sikerült.");
		}
	}

	
	private void exportIMP(final InvoiceDataRange dataRange, String simpleZipPath) throws Exception {
		try (TempDir tempDir = new TempDir("pdfexport")) {
			// A null condition exports every INVOICE row.
			final String condition = dataRange.getQueryCondition();

			// A single Invoice object is reused, and each row's load overwrites its fields before
			// it is saved as PDF.
			Invoice invoice = new Invoice();

			Database.getInstance().updateWithRetry("Export invoice PDF", () -> {
				try (Statement statement = Database.getInstance().createStatement();
						ResultSet resultSet = statement.executeQuery("SELECT * FROM INVOICE" + (condition == null ? "" : " WHERE " + condition))) {

					while (resultSet.next()) {
						Database.getInstance().getEntityHandler().load(resultSet, invoice);
						// Each PDF is named after the invoice's reference number made file-safe,
						// so two invoices whose numbers map to the same safe name share one path.
						invoice.saveAsFile(tempDir + "/" + FileUtils.createSafeFileName(invoice.getReferenceNumber()) + ".pdf");
					}
				}
				return true;
			});		
			
			// Zipping starts only after the query loop has finished without throwing.
			ZipUtils.zipDirectory(tempDir, new File(simpleZipPath));

			// Shown even when no rows matched.
			Io.showInfoMessage("Számlák tömeges mentése PDF formátumban", "A számlák mentése megtörtént.");
		}
	}
	
	
}
