/*
 * Holds the current user's data privileges in a static list shared by all callers and turns them
 * into column definitions for a given table set. The list is loaded from the database on first use
 * and reloaded when the database session id changes. After start(), a timer also forces a reload
 * every thirty minutes. All methods that touch the list or the session are synchronized on the
 * class.
 */
package net.norvoto.ws.datatable;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.system.Log;

public class DataPrivilegePool
{
	private final static List<DataPrivilege> privileges = new ArrayList<>();
	/**
	 * Session id that the list was last loaded for; 0 makes the next lazy call reload unless the
	 * engine's id is also 0.
	 */
	private static long session;
	private static Timer timer;

	private static final long PERIOD = 30*60*1000L;

	static synchronized void start()
	{
		try
		{
			if (timer == null)
			{
				timer = new Timer();
				// First run comes after 15 to 22.5 minutes (a random half of 15 minutes plus 15
				// minutes), then repeats every 30 minutes.
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
						lazyInitialization(true);
					}
				}, (long)(Math.random() *PERIOD *0.5) +PERIOD /2, PERIOD);
			}
		}
		catch (Exception e)
		{
			Log.error("Start data privilege updater timer.", e);
		}
	}

	static synchronized void stop()
	{
		try
		{
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
			// Cleared so the next lookup reloads even with the timer gone.
			session = 0;
		}
		catch (Exception e)
		{
			Log.error("Stop data privilege updater timer.", e);
		}
	}

	static synchronized void reset()
	{
		session = 0;
		privileges.clear();
	}

	/**
	 * Reloads when forced or when the session changed; with the database down it stops the timer
	 * and empties the list instead.
	 */
	private static synchronized void lazyInitialization(boolean force)
	{
		if (Database.getInstance().isRunning())
		{
			if (force || session != Database.getInstance().getMultiEngine().getSessionId())
			{
				try
				{
					privileges.clear();
					Database.getInstance().updateWithRetry("Getting privileges.", () -> {
						// Cleared again on each retry so rows from a failed attempt are not kept.
						privileges.clear();
						try (Statement s = Database.getInstance().createStatement();
								ResultSet r = s.executeQuery("SELECT * FROM (DATA_PRIVILEGE LEFT OUTER JOIN DATA_COLUMN ON DATA_PRIVILEGE.DATA_COLUMN_ID=DATA_COLUMN.DATA_COLUMN_ID) WHERE USER_ID="+Database.getInstance().getUserHandler().getUser().getId()+" ORDER BY COLUMN_ORDER"))
						{
							while (r.next())
							{
								DataPrivilege privilege = new DataPrivilege("");
								Database.getInstance().getEntityHandler().load(r, privilege);
								privileges.add(privilege);
							}
						}
						return true;
					});
				}
				finally
				{
					// Recorded even when loading fails, so a failed load is not retried until the
					// session changes or the timer forces it.
					session = Database.getInstance().getMultiEngine().getSessionId();
				}
			}
		}
		else
		{
			stop();
			privileges.clear();
		}
	}

	private static synchronized List<DataPrivilege> getPrivileges(DataTableSet tables)
	{
		lazyInitialization(false);
		List<DataPrivilege> list = new ArrayList<>();
		for (DataPrivilege p : privileges)
		{
			// Privileges without a column are skipped; returns a new list, so callers never
			// iterate the shared one.
			if (p.getDataColumn() != null && Objects.equals(p.getDataColumn().getTable(), tables))
				list.add(p);
		}
		return list;
	}

	public static List<DataColumn> getColumns(DataTableSet tables)
	{
		List<DataColumn> dataColumns = new ArrayList<>();
		List<DataPrivilege> list = getPrivileges(tables);
		for (DataPrivilege p : list)
		{
			if (p.isColumnVisible())
			{
				DataColumn col = new DataColumn(p.getDataColumn());
				col.setEditable(p.isColumnEditable());
				// A privilege can only add a requirement: a column that is already required stays
				// required.
				col.setRequired(col.isRequired() || p.isColumnMandatory());
				col.setEmail(p.isEmail());
				dataColumns.add(col);
			}
		}
		return dataColumns;
	}
}
