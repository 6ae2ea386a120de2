/*
 * A Swing dialog panel that lets the user pick which parts of a data group to save and shows their
 * zipped sizes and the total. The checkboxes write their state into the same DataGroupMeta the
 * saver reads, and in client mode only settings can be chosen. initialize starts a low-priority
 * thread that asks the saver for each zipped size. It also starts a 300 ms Swing timer that copies
 * finished sizes into the labels until all four are known, and deinitialize stops both. The four
 * volatile size fields carry values from the calculator thread to the event thread, with -1
 * meaning not yet known.
 */
package net.norvoto.ws.database.save.group;

import icon.onebit.OnebitIcon;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;

public class DataGroupSaverEditor extends DialogPanel implements Initializer {
	
	private static final ResourceBundle bundle = DatabaseBundle.getResource();
	
	private final DataGroupMeta meta;
	private final DataGroupSaver saver;
	
	/**
	 * -1 marks a size not yet computed; volatile so the event thread sees values written by the
	 * calculator thread.
	 */
	private volatile long metaSize = -1;
	private volatile long databaseSize = -1;
	private volatile long settingsSize = -1;
	private volatile long archiveSize = -1;
	
	private Timer sizeUpdaterTimer;
	private Thread sizeUpdaterThread;
	
	private JCheckBox archive;
	private JLabel archiveSizeDisplay;
	private JCheckBox database;
	private JLabel databaseSizeDisplay;
	private JCheckBox settings;
	private JLabel settingsSizeDisplay;
	private JLabel status;
	private JLabel title;
	
	public DataGroupSaverEditor(DataGroupMeta meta, DataGroupSaver saver){
		
		// Components must exist before the checkboxes are set from meta; the layout's own defaults
		// are overwritten here.
		initComponents();
		
		this.meta = meta;
		this.saver = saver;
		
		database.setSelected(meta.dbIncluded);
		settings.setSelected(meta.settingsIncluded);
		archive.setSelected(meta.archiveIncluded);
		
		// In client mode the choice is forced; updateMeta copies it into meta, since no checkbox
		// click will fire to do it.
		if(Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE){
			database.setSelected(false);
			database.setEnabled(false);
			settings.setSelected(true);
			settings.setEnabled(false);
			archive.setSelected(false);
			archive.setEnabled(false);
			updateMeta();
		}
		
		CheckActionListener checkActionListener = new CheckActionListener();
		database.addActionListener(checkActionListener);
		settings.addActionListener(checkActionListener);
		archive.addActionListener(checkActionListener);
	}
	
	@Override
	public boolean action(boolean okPressed) {
		if(okPressed){
			// Reads the meta flags, which updateMeta keeps in step with the checkboxes, so OK with
			// every box unticked is refused and the dialog stays open.
			if(!meta.dbIncluded && !meta.settingsIncluded && !meta.archiveIncluded){
				Io.showWarningMessage(bundle.getString("DB_SAVE_DATA_TO_FILE"), bundle.getString("NO_SELECTED_OPTION_WARNING"));
				return false;
			}
		}
		return true;
	}
	
	private class CheckActionListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			// The total is queued for the event thread and reads the checkboxes directly, while
			// updateMeta passes the same choice to the saver's meta.
			updateSizes();
			updateMeta();
		}
	}
	
	private void updateMeta(){
		meta.dbIncluded = database.isSelected();
		meta.settingsIncluded = settings.isSelected();
		meta.archiveIncluded = archive.isSelected();
	}
	
	public void initialize() {
		
		File settingsDir = new File(Info.getInstance().getPath() + "/" + "archive");
		// The folder is made before the first archive, so that it and the saver's sizes can be listed.
		settingsDir.mkdirs();
		// With no archive files the option is disabled and its meta flag cleared, so neither the
		// total nor the saver count the archive.
		if(settingsDir.listFiles(new DataGroupFileNameFilter()).length == 0){
			archive.setSelected(false);
			archive.setEnabled(false);
			meta.archiveIncluded = false;
		}
		
		// A first label pass runs on the event thread at once, showing blanks or any size already
		// known.
		SwingUtilities.invokeLater(new SizeUpdaterTask());
		
		// Sizes are calculated in the background and picked up by the timer.
		sizeUpdaterThread = new Thread(new SizeCalculatorTask());
		// Priority 3 is below Thread.NORM_PRIORITY (5), so sizing yields to the interface.
		sizeUpdaterThread.setPriority(3);
		sizeUpdaterThread.start();
		
		sizeUpdaterTimer = new Timer(300, new SizeUpdaterTask());
		sizeUpdaterTimer.start();
	}
	
	private class SizeCalculatorTask implements Runnable {

		public void run() {
			// Each field turns from -1 to its value as soon as its getter returns, so the labels
			// fill one by one, with the database last.
			metaSize = saver.getMetaZippedSize();
			settingsSize = saver.getSettingsZippedSize();
			archiveSize = saver.getArchiveZippedSize();
			databaseSize = saver.getDatabaseZippedSize();
		}
	}
	
	private class SizeUpdaterTask implements ActionListener, Runnable {

		public void actionPerformed(ActionEvent e){
			run();
		}

		/**
		 * A label is written only when its size is known and the label is still empty, so each
		 * value is formatted once; an unknown size keeps the label blank.
		 */
		public void run(){
			
			if(databaseSize != -1){
				if(databaseSizeDisplay.getText().isEmpty())
					databaseSizeDisplay.setText(FileUtils.sizeToString(databaseSize));
			} else {
				databaseSizeDisplay.setText("");
			}

			if(settingsSize != -1){
				if(settingsSizeDisplay.getText().isEmpty())
					settingsSizeDisplay.setText(FileUtils.sizeToString(settingsSize));
			} else {
				settingsSizeDisplay.setText("");
			}

			if(archiveSize != -1){
				if(archiveSizeDisplay.getText().isEmpty())
					archiveSizeDisplay.setText(FileUtils.sizeToString(archiveSize));
			} else {
				archiveSizeDisplay.setText("");
			}
			
			// Once all four sizes are known the timer is stopped, and this last pass still queues
			// the total below.
			if(metaSize != -1 && databaseSize != -1 && settingsSize != -1 && archiveSize != -1){
				sizeUpdaterTimer.stop();
				sizeUpdaterTimer = null;
			}

			updateSizes();
		}
	}
	
	private void updateSizes(){
		// Queued instead of run directly, so calls from the timer, the listener or initialize all
		// reach the labels on the event thread.
		SwingUtilities.invokeLater(new SizeUpdateRunner());
	}
	
	private class SizeUpdateRunner implements Runnable {
		
		public void run() {
			
			// Meta is always counted and the other parts only when ticked; with meta 1 KB,
			// database 20 MB ticked and settings 3 KB unticked, the total is 20 MB plus 1 KB. It
			// is shown only once all four sizes are known.
			long size = 0;
			
			if(metaSize != -1) size += metaSize;

			if(database.isSelected()) if(databaseSize != -1) size += databaseSize;

			if(settings.isSelected()) if(settingsSize != -1) size += settingsSize;

			if(archive.isSelected()) if(archiveSize != -1) size += archiveSize;
			
			if(metaSize != -1 && databaseSize != -1 && settingsSize != -1 && archiveSize != -1)
				status.setText(bundle.getString("DB_FILE_SIZE") + ": " + FileUtils.sizeToString(size));
			else
				status.setText("");
		}
	}
	
	public void deinitialize() {
		
		// Interrupts the calculator and stops the timer, and nulling both makes a second call do
		// nothing.
		if(sizeUpdaterThread != null){
			sizeUpdaterThread.interrupt();
			sizeUpdaterThread = null;
		}
		
		if(sizeUpdaterTimer != null){
			sizeUpdaterTimer.stop();
			sizeUpdaterTimer = null;
		}
	}
	
	public String getTitle(){
		return bundle.getString("DB_SAVE_DATA_TO_FILE");
	}
	
	public Icon getLogo(){
		return OnebitIcon.get("onebit_14", 48);
	}
	
	/**
	 * Two-column grid: the title in row 0 spans both columns, rows 1 to 3 pair a bold checkbox
	 * with a gray size label, and the status label in row 4 spans and fills the width.
	 */
	private void initComponents() {

		title = new JLabel();
		database = new JCheckBox();
		databaseSizeDisplay = new JLabel();
		settings = new JCheckBox();
		settingsSizeDisplay = new JLabel();
		archive = new JCheckBox();
		archiveSizeDisplay = new JLabel();
		status = new JLabel();

		setMinimumSize(new java.awt.Dimension(300, 200));
		setPreferredSize(new java.awt.Dimension(300, 200));
		setLayout(new java.awt.GridBagLayout());

		title.setFont(title.getFont().deriveFont(title.getFont().getSize() + 2f));
		title.setText(bundle.getString("DB_SAVE_DATA_TO_FILE") + ":");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 10, 0);
		add(title, gridBagConstraints);

		database.setFont(database.getFont().deriveFont(database.getFont().getStyle() | java.awt.Font.BOLD, database.getFont().getSize() + 3));
		database.setSelected(true);
		database.setText(bundle.getString("DB_DATABASE"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 10, 10, 20);
		add(database, gridBagConstraints);

		databaseSizeDisplay.setFont(databaseSizeDisplay.getFont().deriveFont(databaseSizeDisplay.getFont().getStyle() | java.awt.Font.BOLD));
		databaseSizeDisplay.setForeground(java.awt.Color.gray);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		add(databaseSizeDisplay, gridBagConstraints);

		settings.setFont(settings.getFont().deriveFont(settings.getFont().getStyle() | java.awt.Font.BOLD, settings.getFont().getSize() + 3));
		settings.setSelected(true);
		settings.setText(bundle.getString("DB_SETTINGS"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 10, 10, 20);
		add(settings, gridBagConstraints);

		settingsSizeDisplay.setFont(settingsSizeDisplay.getFont().deriveFont(settingsSizeDisplay.getFont().getStyle() | java.awt.Font.BOLD));
		settingsSizeDisplay.setForeground(java.awt.Color.gray);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		add(settingsSizeDisplay, gridBagConstraints);

		archive.setFont(archive.getFont().deriveFont(archive.getFont().getStyle() | java.awt.Font.BOLD, archive.getFont().getSize() + 3));
		archive.setText(bundle.getString("DB_ARCHIVE_OBJECT"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 10, 10, 20);
		add(archive, gridBagConstraints);

		archiveSizeDisplay.setFont(archiveSizeDisplay.getFont().deriveFont(archiveSizeDisplay.getFont().getStyle() | java.awt.Font.BOLD));
		archiveSizeDisplay.setForeground(java.awt.Color.gray);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		add(archiveSizeDisplay, gridBagConstraints);

		status.setPreferredSize(new java.awt.Dimension(0, 32));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new Insets(0, 10, 5, 0);
		add(status, gridBagConstraints);
	}
}
