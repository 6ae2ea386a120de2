/*
 * Feeds a disk space gauge for the directory currently shown in a file chooser, with the estimated
 * zipped size of the data group as the amount to allocate. initialize starts one thread that
 * computes that size once and another that measures the chooser's directory. Every later chooser
 * property change, whatever the property, starts a new measuring thread. Results are handed to the
 * Swing event thread, and deinitialize interrupts both threads.
 */
package net.norvoto.ws.database.save.group;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.swings.DiskSpaceMonitor;
import net.norvoto.ws.system.Initializer;

public class DataGroupDiskSpaceMonitor extends DiskSpaceMonitor implements PropertyChangeListener, Initializer {
	
	private final JFileChooser chooser;
	private final DataGroupSaver saver;
	
	/**
	 * Directory whose space was last applied; a task that finds the same directory skips the space
	 * queries.
	 */
	private volatile File lastDir;
	
	private Thread sizeThread;
	/**
	 * The newest measuring thread; volatile because the event thread compares against it to drop
	 * results of replaced tasks.
	 */
	private volatile Thread updaterThread;

	/**
	 * Constructor by a {@link JFileChooser} and 
	 * related {@link DataGroupSaver}.
	 * 
	 * @param chooser The related file chooser.
	 * @param saver The data group saver to get estimated group size from.
	 */
	public DataGroupDiskSpaceMonitor(JFileChooser chooser, DataGroupSaver saver) {
		this.chooser = chooser;
		this.saver = saver;
		
		chooser.addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		update(chooser.getCurrentDirectory());
	}
	
	/**
	 * Updates the total size and used size properties
	 * in a background thread.
	 * 
	 * @param file New file selected.
	 */
	private void update(File file) {
		if(file == null) {
			return;
		}
		
		// The older thread is interrupted, but its result is actually discarded by the identity
		// check in InfoUpdaterTask, since the task never tests the interrupt flag.
		if(updaterThread != null) {
			updaterThread.interrupt();
			updaterThread = null;
		}
		
		updaterThread = new Thread(new InfoUpdaterTask(file));
		updaterThread.start();
	}

	public void initialize() {
		sizeThread = new Thread(new SizeUpdaterTask());
		sizeThread.start();
		
		update(chooser.getCurrentDirectory());
	}

	public void deinitialize() {
		if(sizeThread != null) {
			sizeThread.interrupt();
			sizeThread = null;
		}
		
		if(updaterThread != null) {
			updaterThread.interrupt();
			updaterThread = null;
		}
	}
	
	private class SizeUpdaterTask implements Runnable {

		@Override
		public void run() {
			final long size = saver.getZippedGroupSize();
			
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					setToAllocate(size);
				}
			});
		}
		
	}
	
	private class InfoUpdaterTask implements Runnable {
		private final File file;
		
		public InfoUpdaterTask(File file) {
			this.file = file;
		}

		@Override
		public void run() {
			// A selected file is reduced to its directory before measuring.
			final File dir = file.isDirectory() ? file : new File(FileUtils.extractDirectoryFromPath(file.getPath()));
			final Thread self = Thread.currentThread();
			
			if(dir.exists()) {
				if(!Objects.equals(dir, lastDir)) {
					final long total = dir.getTotalSpace();
					// Used space is derived as total minus free; for example 500 GB total and 120
					// GB free gives 380 GB used.
					final long used = total - dir.getFreeSpace();
					
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							// Only the task that is still the current updater may apply its
							// values, so an older, slower task cannot overwrite a newer directory;
							// lastDir is updated only here.
							if(self != updaterThread) {
								return;
							}
							lastDir = dir;
							setTotal(total);
							setUsed(used);
						}
					});
				}
			}
		}
		
	}
}
