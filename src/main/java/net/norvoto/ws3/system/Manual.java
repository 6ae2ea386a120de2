/*
 * Represents one offline manual, which is a folder holding an index.html page, and lets the user
 * open it in a browser or export it as a zip archive. getManualList scans the default locale's
 * subfolder of the offline documentation folder and wraps each qualifying subfolder in a Manual.
 * open hands index.html to the browser. save shows a save dialog, then zips the folder inside a
 * WorkingDialog task while the status bar shows progress, and remembers the chosen directory in
 * Settings under "lastManualSavePath".
 */
package net.norvoto.ws3.system;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;

import net.norvoto.commons.Tools;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws3.Ws3Bundle;

public class Manual {

	//
	// Fields
	//

	private final File file;

	//
	// Instance
	//

	private Manual(File file) {
		// The folder is the manual itself; getName and getPath read straight from it.
		this.file = file;
	}

	//
	// Getting
	//

	public String getIndexPath() {
		// Appends "/index.html" to the folder path, e.g. "manuals/en/guide" gives
		// "manuals/en/guide/index.html".
		return file.getPath() + "/index.html";
	}

	public File getIndexFile() {
		return new File(getIndexPath());
	}

	public String getName() {
		return file.getName();
	}

	public String getPath() {
		return file.getPath();
	}

	//
	// Actions
	//

	public void save() {
		try {
			saveManual(file);
		}
		catch (Exception ex) {
			Log.error("Invalid documentation offline URL.", ex); //NOI18N
			Io.showWarningMessage(Ws3Bundle.getString("MAIN_MENU_SHOW_DOCUMANTATION"),
				Ws3Bundle.getString("MAIN_MENU_SHOW_DOCUMANTATION_MISSING"));
		}
	}

	public void open() {
		try {
			File index = new File(file.getPath() + "/index.html");
			// A missing index.html is skipped silently; only an exception from the browser call
			// reaches the warning below.
			if (index.exists()) {
				Tools.openFileInBrowser(index);
			}
		}
		catch (Exception ex) {
			Log.error("Invalid documentation offline URL.", ex); //NOI18N
			Io.showWarningMessage(Ws3Bundle.getString("MAIN_MENU_SHOW_DOCUMANTATION"),
				Ws3Bundle.getString("MAIN_MENU_SHOW_DOCUMANTATION_MISSING"));
		}
	}

	//
	// Private
	//

	private void saveManual(final File manual) {
		try {
			final ProgressInterface progress = StatusBar.getInstance().progress();
			final JFileChooser fc = new JFileChooserWithOverwriteApprove();
			fc.setPreferredSize(new Dimension(850, 500));
			fc.setApproveButtonToolTipText(Ws3Bundle.getString("MAIN_MENU_MANUAL_SAVE"));
			fc.setDialogTitle(Ws3Bundle.getString("MAIN_MENU_MANUAL_SAVE"));
			// Starts in the directory of the last export, or the file system view's default
			// directory when none is stored yet.
			String dir = Settings.getInstance().get("lastManualSavePath",
				fc.getFileSystemView().getDefaultDirectory().getPath());
			fc.setCurrentDirectory(new File(dir));
			// The proposed name joins the localized manual label, the application name and the
			// folder name; FileUtils.nextFileName receives the directory, this base name and
			// "zip".
			fc.setSelectedFile(new File(dir + "/" + FileUtils.nextFileName(dir, //NOI18N
				Ws3Bundle.getString("MAIN_MENU_MANUAL") + " " + Info.getInstance().getName() + " " + manual.getName(), //NOI18N
				"zip"))); //NOI18N
			// Everything below runs only on approval, so cancelling leaves Settings unchanged.
			if (fc.showSaveDialog(MainWindow.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION) {
				final WorkingDialog runner = new WorkingDialog(Ws3Bundle.getString("MAIN_MENU_MANUAL_SAVING") + "...");
				runner.setState(0);
				runner.showDialog(new Runnable() {

					@Override
					public void run() {
						try {
							String fName = fc.getSelectedFile().getName();
							// The check is case-sensitive: "manual" becomes "manual.zip", and
							// "manual.ZIP" becomes "manual.ZIP.zip".
							if (!fName.endsWith(".zip")) { //NOI18N
								fName = fName + ".zip"; //NOI18N
							}
							if (fName != null) {
								// The target path is rebuilt from the chooser's current directory
								// plus the adjusted name.
								File dir = fc.getCurrentDirectory();
								progress.setMessage(Ws3Bundle.getString("MAIN_MENU_MANUAL_SAVING") + "...");
								// zipDirectory gets no progress callback, so the bar stays
								// indeterminate until clear is called.
								progress.setIndeterminate(true);
								ZipUtils.zipDirectory(manual, new File(dir.getPath() + "/" + fName)); //NOI18N
								// State 1 is set both here and in the catch block, so the dialog
								// reaches the same final state on success or failure.
								runner.setState(1);
								progress.clear();
							}
							else {
								Log.error("Save manual: file name is null."); //NOI18N
							}
							// The directory is stored only when zipping succeeds, because an
							// exception jumps past this line.
							Settings.getInstance().set("lastManualSavePath", fc.getCurrentDirectory().getPath()); //NOI18N
						}
						catch (Exception e) {
							Log.error("Store manual.", e); //NOI18N
							progress.clear();
							runner.setState(1);
							Io.showWarningMessage(Ws3Bundle.getString("MAIN_MENU_MANUAL_SAVE"), e.toString());
						}
					}

				});
			}
		}
		catch (Exception e) {
			Log.error("Save database.", e); //NOI18N
		}
	}

	//
	// Static
	//

	public static List<Manual> getManualList() {
		List<Manual> manuals = new ArrayList();
		// The subfolder is named by the default locale's toString, e.g. "en_US".
		File main = new File(Info.getInstance().getOfflineDocumentationFolder() + "/" //NOI18N
			+ Language.getDefaultLocale().getLocale().toString());
		File[] files;
		if (main.exists()) {
			// Only subdirectories containing index.html count; a missing locale folder yields an
			// empty list.
			files = main.listFiles(f -> f.isDirectory() && new File(f.getPath() + "/index.html").exists());
		}
		else {
			files = new File[0];
		}
		// Arrays.asList is backed by the array, so it can be sorted in place. Reverse natural File
		// order compares paths lexicographically, e.g. "3.2" comes before "3.10", because '2'
		// sorts after '1'.
		List<File> orderedFiles = Arrays.asList(files);
		Collections.sort(orderedFiles, Collections.reverseOrder());
		for (File file : orderedFiles) {
			manuals.add(new Manual(file));
		}
		return manuals;
	}

}
