package net.norvoto.ws.database.archive;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.DatabaseTools;
import net.norvoto.ws.database.save.group.DataGroupConfiguration;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

public class DatabaseArchivator {
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	private final Date date;

	/**
	 * Create archive for database.
	 * @param date Date before which archived data.
	 */
	public DatabaseArchivator(Date date) {
		this.date = date;
	}

	/**
	 * Create archive.
	 * @return <code>true</code> if operation is completed successfully.
	 */
	public boolean archive() {
		// The caller's mode is saved here so that the finally block can restore it after an early
		// return, a failure or an exception.
		boolean systemMode = Database.getInstance().isSystemMode();
		try {
			Database.getInstance().setSystemMode(true);
			if (date == null) return false;
			try (TempDir temp = new TempDir("archive")) {
				if (!Database.getInstance().getEngine().saveDatabase(temp.getPath())) return false;
				// The pattern keeps the date down to the minute, so two archives for dates within
				// the same minute get the same file name.
				File archive = new File(DatabaseConfiguration.ARCHIVE_DIR_PATH + "/" + format.format(date) + "." + DataGroupConfiguration.EXTENSION);
				if (!DatabaseTools.archive(temp, true, archive, true)) return false;
				// Data is cleared only after the archive has been written. The cut-off is midnight
				// of the given date, so records from earlier that same day are kept.
				Database.getInstance().getEngine().clearTransactionalDataBefore(setTimeToZero(date), true);
				return true;
			}
		} catch (Exception ex) {
			Log.error("Create archive.", ex);
			return false;
		} finally {
			Database.getInstance().setSystemMode(systemMode);
		}
	}

	/**
	 * Set time portion of the specified date to zero. E.g. reset hour, minute, second and millisecond to 0.
	 *
	 * @param date Date to clear time portion from.
	 * @return Same date with time portion set to 0.
	 */
	private Date setTimeToZero(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
