/*
 * Schedules and runs internal and external security saves of the database. start stops any earlier
 * executor, saves at once if the setting is AT_STARTUP, and schedules a controller task every ten
 * minutes; stop shuts the executor down and saves if the setting is AT_SHUTDOWN. Each tick checks
 * the database mode, the hour and the days elapsed since the last save, whose times are kept in
 * Settings. A tick runs at most one kind of save. Two enable flags can block saving, and
 * SecuritySaver does the actual work.
 */
package net.norvoto.ws.database.save;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.StartStop;

public class SecuritySaveHandler implements StartStop {

    /**
     * 600000 ms, ten minutes. This is also the delay before the first tick.
     */
    private static final long CONTROLLER_PERIOD = 1000 * 60 * 10;
    /**
     * 30000 ms, the longest stopExecutor waits for a running tick.
     */
    private static final long SECURITY_SAVE_TERMINATION_PERIOD = 1000 * 30;

    /**
     * Hour window used outside AT_TIME mode. HOUR_OF_DAY runs from 0 to 23, so at hour 3 the tick
     * proceeds and at hour 10 it returns.
     */
    private static final int STARTING_HOUR = 24;
    private static final int ENDING_HOUR = 4;

    private ScheduledExecutorService securitySaveExecutor;
    private boolean securitySaveEnabled = true;
    private boolean externalSaveEnabled = true;

    /**
     * Synchronized with stop. A second start shuts down and replaces the previous executor.
     */
    public synchronized void start() {
        try {
            stopExecutor();
            SecuritySaveSettings settings = new SecuritySaveSettings();
            if (settings.getSaveTime() == AutoSaveTime.AT_STARTUP) {
                doImmediateSecuritySave();
            }
            securitySaveExecutor = Executors.newScheduledThreadPool(1);
            securitySaveExecutor.scheduleAtFixedRate(new SecuritySaveControllerTask(),
                    CONTROLLER_PERIOD, CONTROLLER_PERIOD, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.error("Start security save controller.", e);
        }
    }

    @Override
    public synchronized void stop() {
        try {
            stopExecutor();
            SecuritySaveSettings settings = new SecuritySaveSettings();
            if (settings.getSaveTime() == AutoSaveTime.AT_SHUTDOWN) {
                doImmediateSecuritySave();
            }
        } catch (Exception e) {
            Log.error("Stop security save controller.", e);
        }
    }

    /**
     * shutdown lets a running tick finish. The dialog waits for it up to the termination period,
     * and the null field makes later calls do nothing.
     */
    private void stopExecutor() {
        if (securitySaveExecutor != null) {
            securitySaveExecutor.shutdown();
            if (!securitySaveExecutor.isTerminated()) {
                WorkingDialog workingDialog = new WorkingDialog("Biztonsági mentés...");
                workingDialog.waitForExecutorServiceTermination(securitySaveExecutor,
                        SECURITY_SAVE_TERMINATION_PERIOD);
            }
            securitySaveExecutor = null;
        }
    }

    /**
     * Checks only the elapsed time. The internal save here does not consult isAutoEnabled.
     */
    private void doImmediateSecuritySave() {
        if (!securitySaveEnabled) {
            return;
        }
        SecuritySaveSettings settings = new SecuritySaveSettings();
        if (isTimeForInternalSave(settings)) {
            securitySaveWithDialog(true, false);
        }
        if (settings.isExtraEnabled()) {
            if (isTimeForExternalSave(settings)) {
                extraSecuritySaveWithDialog(settings, true, false);
            }
        }
    }

    private class SecuritySaveControllerTask implements Runnable {

        @Override
        public void run() {
            try {
                // Kliens módban nem kell mentés
                if (Database.getInstance().getMode() == DatabaseMode.CLIENT_MODE) {
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                SecuritySaveSettings settings = new SecuritySaveSettings();
                if (settings.getSaveTime() == AutoSaveTime.AT_TIME) {
                    // Returns unless the hour equals the configured save hour. With hour 2, ticks
                    // between 02:00 and 02:59 may save. After one save, the elapsed-time check
                    // holds off the rest, unless the period is 0.
                    if ((settings.getSaveHour() > hour) || (settings.getSaveHour() < hour)) {
                        return;
                    }
                } else if ((hour < STARTING_HOUR) && (hour > ENDING_HOUR)) {
                    return;
                }

                // lowered priority for the background save
                Thread.currentThread().setPriority(3);

                // The internal save takes precedence and returns, leaving any due external save to
                // a later tick.
                if (settings.isAutoEnabled()) {
                    if (isTimeForInternalSave(settings)) {
                        securitySaveWithDialog(true, false);
                        return;
                    }
                }
                if (settings.isExtraEnabled()) {
                    if (isTimeForExternalSave(settings)) {
                        extraSecuritySaveWithDialog(settings, true, false);
                    }
                }
            } catch (Exception e) {
                Log.error("Internal security save.", e);
            }
        }
    }

    /**
     * The period is in days: 7 gives 604800000 ms. A missing timestamp defaults to 0, so the first
     * check is true. The comparison is strict.
     */
    private boolean isTimeForInternalSave(SecuritySaveSettings settings) {
        long currentTime = System.currentTimeMillis();
        long lastInternalSave = Settings.getInstance().get("database.lastInternalSecuritySave", 0L);
        return ((currentTime - lastInternalSave) > (settings.getAutoPeriod() * (1000L * 60 * 60 * 24)));
    }

    private boolean isTimeForExternalSave(SecuritySaveSettings settings) {
        long currentTime = System.currentTimeMillis();
        long lastExternalSave = Settings.getInstance().get("database.lastExternalSecuritySave", 0L);
        return ((currentTime - lastExternalSave) > (settings.getExtraPeriod() * (1000L * 60 * 60 * 24)));
    }

    public void securitySaveWithDialog(boolean checkFreshBackup, boolean questionByFresh) {
        if (!securitySaveEnabled) {
            return;
        }
        WorkingDialog d = new WorkingDialog(DatabaseBundle.getString("DB_BACKUP_DB") + "...");
        // The period is read fresh when the dialog runs the save.
        d.showDialog(() -> securitySave(new SecuritySaveSettings().getAutoPeriod(),
                checkFreshBackup, questionByFresh));
    }

    public void extraSecuritySaveWithDialog(SecuritySaveSettings settings, boolean checkFreshBackup, boolean questionByFresh) {
        if (!securitySaveEnabled) {
            return;
        }
        if (!externalSaveEnabled) {
            return;
        }
        // Stored before the save runs, so even a failed save pushes the next one back a full
        // period.
        Settings.getInstance().set("database.lastExternalSecuritySave", System.currentTimeMillis());
        WorkingDialog d = new WorkingDialog(DatabaseBundle.getString("DB_EXTRA_SAVE") + "...");
        d.showDialog(() -> {
            SecuritySaver saver = new SecuritySaver(settings.getDir(), false);
            saver.securitySave(settings.isDeleteOld(), settings.getExtraPeriod(), checkFreshBackup, questionByFresh);
        });
    }

    /**
     * Saves on the caller's thread without a dialog, and never asks the question about a fresh
     * backup.
     */
    public void securitySave(boolean checkFreshBackup) {
        if (!securitySaveEnabled) {
            return;
        }
        securitySave(new SecuritySaveSettings().getAutoPeriod(), checkFreshBackup, false);
    }

    private void securitySave(long period, boolean checkFreshBackup, boolean questionByFresh) {
        try {
            if (!securitySaveEnabled) {
                return;
            }
            // Stored before saving, so a failed save is not retried until the period passes again.
            Settings.getInstance().set("database.lastInternalSecuritySave", System.currentTimeMillis());
            SecuritySaver internalSaver = new SecuritySaver();
            internalSaver.securitySave(true, period, checkFreshBackup, questionByFresh);
        } catch (Exception e) {
            Log.error("Internal security save.", e);
        }
    }

    public void setSecuritySaveEnabled(boolean securitySaveEnabled) {
        this.securitySaveEnabled = securitySaveEnabled;
    }

    public void setExternalSaveEnabled(boolean externalSaveEnabled) {
        this.externalSaveEnabled = externalSaveEnabled;
    }
}
