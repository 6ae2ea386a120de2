package net.norvoto.ws.database;

import java.util.Timer;
import java.util.TimerTask;

import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.system.Log;

/**
 * Runs database operations. Only in client mode are connection errors retried, up to
 * QUERY_ATTEMPTS times with QUERY_ATTEMPT_DELAY between tries. In that mode a query running longer
 * than QUERY_EXECUTION_TIMEOUT also triggers the connection-lost handling. Every failure the
 * caller sees is null.
 */
public class DatabaseQueryExecutor
{
    private final DatabaseEngineInterface engine;
    private volatile boolean isDialogActive = false;
    /**
     * A single timer thread serves every watchdog task, and tasks run one after another. While one
     * task shows the dialog, it blocks that thread, so later timeouts fire late.
     */
    private final Timer timer = new Timer();

    public DatabaseQueryExecutor(DatabaseEngineInterface engine)
    {
        this.engine = engine;
    }

    /**
     * Executes SQL query and return the result.
     *
     * @param eventDescription Event description.
     * @param operation Query operation.
     * @return Query result.
     */
    public Object queryWithRetry(String eventDescription, DatabaseQueryOperation operation)
    {
        return executeWithRetry(eventDescription, operation, false);
    }

    /**
     * Executes SQL update and return whether it succeeded.
     *
     * @param eventDescription Event description.
     * @param operation Query operation.
     * @return True if successful.
     */
    public boolean updateWithRetry(String eventDescription, DatabaseQueryOperation operation)
    {
        Object result = executeWithRetry(eventDescription, operation, true);
        // Anything other than Boolean TRUE counts as failure. That includes null from an error or
        // from giving up.
        return (result instanceof Boolean) ? (Boolean) result : false;
    }

    /**
     * Executes SQL query and return the result.
     *
     * @param eventDescription Event description.
     * @param operation Query operation.
     * @return Query result.
     */
    public Object executeWithRetry(String eventDescription, DatabaseQueryOperation operation, boolean asUpdate)
    {
        // Outside client mode the operation runs exactly once, with no retry and no watchdog.
        if (engine.getMode() != DatabaseMode.CLIENT_MODE)
        {
            try
            {
                return operation.execute();
            }
            catch (Exception e)
            {
                // A missing index is an expected outcome: return null without logging.
                if (DatabaseError.indexNotFoundError(e))
                    return null;

                // An index that already exists is logged only as a warning. Either way the caller
                // gets null.
                if (DatabaseError.indexExistsError(e))
                {
                    Log.warning("Execute database query with retry " + "(task: " + eventDescription + ")", e);
                    return null;
                }

                Log.error("Execute database query with retry " + "(task: " + eventDescription + ")", e);
                return null;
            }
        }

        return executeWithRetryPrivate(eventDescription, operation, asUpdate);
    }

    /**
     * Executes SQL query and return the result.
     *
     * @param eventDescription Event description.
     * @param operation Query operation.
     * @return Query result.
     */
    public Object executeWithRetryPrivate(
            String eventDescription, DatabaseQueryOperation operation, boolean asUpdate
    )
    {
        // Attempts are counted only on connection errors.
        for (int attempts = 0; attempts < DatabaseConstants.QUERY_ATTEMPTS;)
        {
            try
            {
                // Report lost connection if the query takes too long.
                TimerTask task = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        setConnectionLostState();
                    }
                };

                try
                {
                    // Fires once, 7000 ms after scheduling, if execute has not returned. The
                    // finally block cancels it on both return and throw. cancel does not stop a
                    // run that has already started.
                    timer.schedule(task, DatabaseConstants.QUERY_EXECUTION_TIMEOUT);
                    return operation.execute(); // Execute query.
                }
                finally
                {
                    task.cancel(); // Cancel task.
                }
            }
            catch (Exception e)
            {
                // Retry the query.
                if (DatabaseError.isConnectionError(e))
                {
                    // The logged attempt number is zero-based, so the three tries log 0, 1 and 2.
                    Log.warning("Execute database query with retry "
                            + "(task: " + eventDescription + ") "
                            + "attempt " + attempts, e);

                    // Give up after the last attempt.
                    if (++attempts >= DatabaseConstants.QUERY_ATTEMPTS)
                    {
                        // Reached on the third connection error, when attempts becomes 3, after
                        // two sleeps of 700 ms each.
                        setConnectionLostState();
                        return null;
                    }

                    // Delay and continue normally.
                    try
                    {
                        Thread.sleep(DatabaseConstants.QUERY_ATTEMPT_DELAY);
                    }
                    catch (Exception e1)
                    {
                        // Retry anyway.
                    }

                    // Continue.
                    continue;
                }

                // Allowed error in certain situations? Nothing to log.
                if (DatabaseError.indexNotFoundError(e))
                {
                    return null;
                }

                // Log error.
                Log.error("Execute database query with retry " + "(task: " + eventDescription + ")", e);
                return null;
            }
        }

        // Reached only if QUERY_ATTEMPTS is zero or less. Every path inside the loop either
        // returns or continues.
        return null;
    }

    /**
     * Set connection lost state.
     */
    private void setConnectionLostState()
    {
        try
        {
            // A timeout that arrives while the dialog is showing does not start another dialog.
            synchronized (this)
            {
                if (isDialogActive()) return;

                // Check if engine was activated meanwhile.
                if (engine.hasConnection()) return;

                // Mark dialog as active.
                setDialogActive(true);
            }

            // The finally block clears the flag even when launching the dialog throws, so a later
            // timeout can try again.
            try
            {
                // Show connection lost dialog in another process.
                DatabaseUtils.showConnectionLostDialog();
            }
            finally
            {
                // Mark dialog as closed.
                setDialogActive(false);
            }
        }
        catch (Exception e)
        {
            Log.error("Show connection dialog.", e);
        }
    }

    /**
     * Mark dialog as running or set it as not running.
     *
     * @param active Dialog active flag,
     */
    public synchronized void setDialogActive(boolean active)
    {
        // The field is volatile and both accessors are synchronized, so a value written by the
        // query thread is seen by the timer thread, and the reverse.
        this.isDialogActive = active;
    }

    /**
     * Check if connection dialog is running.
     *
     * @return True if running.
     */
    public synchronized boolean isDialogActive()
    {
        return isDialogActive;
    }
}
