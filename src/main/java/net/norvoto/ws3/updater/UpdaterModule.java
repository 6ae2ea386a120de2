/*
 * Runs a background timer that moves an update through stages kept in the "updater.status"
 * setting: a pending status checks the update list, a downloading status fetches files, and an
 * installing status installs. doAfterStart and restart set the started flag and call update(),
 * which replaces any existing timer, while stop cancels it. With silent auto update on, runs are
 * daily around a configured hour; otherwise they come every 12 hours after a 1 s delay. check()
 * goes straight on to download() when Updater sets the status to downloading, and download()
 * installs when it sets installing. All state is static, and the settings dialog calls update()
 * after saving.
 */
package net.norvoto.ws3.updater;

import icon.tango.TangoIcon;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.norvoto.commons.OperatingSystem;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.general.ProgressInterface;
import net.norvoto.ws.module.ModuleAdapter;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws.system.SettingsComponent;

public class UpdaterModule extends ModuleAdapter {
    
    private static final long UPDATE_START_DELAY = 1000; // 01 s
    private static final long UPDATE_PERIOD = 1000 * 60 * 60 * 12; // 12 h
    /**
     * Polling interval used while waiting for the main window to gain focus before a manual
     * install.
     */
    private static final long UPDATE_WAITING_PERIOD = 1000 * 10; // 10 s
    
    /**
     * Only one schedule exists: update() cancels this timer before making a new one, and stop()
     * sets it to null.
     */
    private static Timer timer = null;
    /**
     * Stays empty until setUpdateListUrl runs on a supported OS; while it is empty, check() only
     * logs a warning.
     */
    private static String updateListUrl = "";
    /**
     * When true, the task ignores database state; when false, it runs only while the database is
     * running and not busy.
     */
    private static boolean updateIfDatabaseOff = true;
    /**
     * update() does nothing while this is false, so saving settings in the dialog before start or
     * after stop creates no timer.
     */
    private static boolean started = false;
    private static boolean autoUpdateInClientMode = true;
    
    public UpdaterModule() { 
        setPublic(false);
        setPrivilegeNeeded(false);
    } // UpdaterModule()

    @Override
    public void doBeforeStart() {
        super.doBeforeStart();        
        
        // Registers the settings page before start so the app.update.* keys read by update() can
        // be edited.
        SettingsComponent component = new SettingsComponent(UpdaterSettingsDialog.class, UpdaterBundle.getString("UPDATER_UPDATE"), TangoIcon.get("status/software-update-available", 22));
        Settings.getInstance().getSettingsDialog().addSystemSettingsComponent(component);
    } // doBeforeStart()
    
    @Override
    public void doAfterStart() {
        super.doAfterStart();
        // Must be set before update(), which returns without scheduling while started is false.
        started = true;
        update();
    } // doAfterStart()
    
    public void restart() {
        stop();
        // stop() cleared the flag, so it is set again before rescheduling.
        started = true;
        update();
    } // restart()
    
    @Override
    public void stop() {
        started = false;
        // Timer.cancel stops future runs, but a task already running finishes.
        if ( timer != null ) timer.cancel();
        timer = null;
        super.stop();
    } // stop()
    
    /**
     * Rebuilds the schedule from the current settings, and each call discards the previous timer.
     * Exceptions are logged, not thrown.
     */
    public static void update() {
        try {
            if ( started ) {
                if ( timer != null ) timer.cancel();
                timer = new Timer();

                boolean autoUpdate = Settings.getInstance().get("app.update.auto", false);
                if ( autoUpdate ) {
                    int updateHour = Settings.getInstance().get("app.update.hour", 2);

                    Calendar c = Calendar.getInstance();
                    long currentTime = c.getTimeInMillis();
                    // Example with hour 2: at 14:35 the target is tomorrow 02:00:00.000, and at
                    // 01:20 it is today 02:00. At 02:40 the hour is not greater, so the target is
                    // today 02:00, which has passed, and Math.max below clamps the negative delay
                    // to 1 s.
                    if ( c.get(Calendar.HOUR_OF_DAY) > updateHour ) {
                        c.add(Calendar.DATE, 1);
                        c.set(Calendar.HOUR_OF_DAY, updateHour);
                    } else {
                        c.set(Calendar.HOUR_OF_DAY, updateHour);
                    }
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);

                    long startDelay = Math.max(UPDATE_START_DELAY, c.getTimeInMillis() - currentTime);
                    long period = 1000 * 60 * 60 * 24;
                    timer.schedule(new UpdaterTask(), startDelay, period);
                } else {
                    // In manual mode the first check runs 1 s after start, then every 12 h.
                    timer.schedule(new UpdaterTask(), UPDATE_START_DELAY, UPDATE_PERIOD);
                }
            }
        } catch ( Exception e ) {
            Log.error("Update updater task.", e);
        }
    } // update()
    
    /**
     * Each run picks the stage action from the stored status. It runs on the timer's single
     * thread, so a run blocked while waiting delays later runs.
     */
    private static class UpdaterTask extends TimerTask {

        @Override
        public void run() {
            try {
                // Priority 3 is below Thread.NORM_PRIORITY (5), so update work yields to the
                // interface.
                Thread.currentThread().setPriority(3);
                boolean autoUpdate = Settings.getInstance().get("app.update.auto", false);
                if ( autoUpdate ) {
                    int updateHour = Settings.getInstance().get("app.update.hour", 2);
                    // Checks for a window of 30 minutes either side of the configured hour. With
                    // hour 2, a run at 01:45 passes because c1 is 02:15. A run at 03:31 returns,
                    // because c1 is 04:01 and c2 is 03:01.
                    Calendar c1 = Calendar.getInstance(); c1.add(Calendar.MINUTE, 30);
                    Calendar c2 = Calendar.getInstance(); c2.add(Calendar.MINUTE, -30);
                    if ( c1.get(Calendar.HOUR_OF_DAY) != updateHour && c2.get(Calendar.HOUR_OF_DAY) != updateHour ) return;
                }
                if ( updateIfDatabaseOff || ( Database.getInstance().isRunning() && !Database.getInstance().isBusy() ) ) {
                    // In client database mode, the task runs only if autoUpdateInClientMode is
                    // set.
                    if ( autoUpdateInClientMode || !DatabaseMode.CLIENT_MODE.equals(Database.getInstance().getMode()) ) {
                        if ( Info.getInstance().isDebug() ) System.out.println("RUN UPDATE");
                        // Since the stage lives in settings, a later run continues from wherever
                        // the last one stopped.
                        int status = Settings.getInstance().get("updater.status", UpdaterStatus.PENDING);
                        switch ( status ) {
                            case UpdaterStatus.PENDING:
                                check();
                                break;
                            case UpdaterStatus.DOWNLOADING:
                                download();
                                break;
                            case UpdaterStatus.INSTALLING:
                                // In manual mode, the thread polls every 10 s until the main
                                // window is focused, so installation waits for the user to be
                                // present.
                                while ( !autoUpdate && !MainWindow.getInstance().getFrame().isFocused() ) {
                                    Thread.sleep(UPDATE_WAITING_PERIOD);
                                }
                                Updater.install(autoUpdate);
                                break;
                            // An unknown status value is reset to pending, and the update list is
                            // checked again.
                            default:
                                Settings.getInstance().set("updater.status", UpdaterStatus.PENDING);
                                check();
                        }
                    }
                }
            } catch ( Exception e ) {
                Log.error("Run updater task.", e);
            }
        } // run()
        
    } // UpdaterTask
    
    /**
     * Shows an indeterminate progress message while Updater checks, then continues into download()
     * in the same run if the status became downloading. Failures are logged as warnings, and the
     * stored status is left unchanged.
     */
    private static void check() {
        ProgressInterface progress = StatusBar.getInstance().progress();
        try {
            if ( !updateListUrl.isEmpty() ) {
                progress.setMessage(UpdaterBundle.getString("UPDATER_SEARCHING_FOR_UPDATES")+"...");
                progress.setIndeterminate(true);

                Updater.checkForUpdates();
                
                progress.clear();
                int status = Settings.getInstance().get("updater.status", UpdaterStatus.PENDING);
                if ( status == UpdaterStatus.DOWNLOADING ) download();
            } else {
                Log.warning("Update list URL is empty.");
            }
        } catch ( Exception e ) {
            Log.warning("Check update list.", e);
            progress.clear();
        }
    } // check()
    
    private static void download() {
        ProgressInterface progress = StatusBar.getInstance().progress();
        try {
            boolean autoUpdate = Settings.getInstance().get("app.update.auto", false);
            progress.setMessage(UpdaterBundle.getString("UPDATER_DOWNLOADING_UPDATES")+"...");
            progress.setIndeterminate(true);

            // In manual mode (not silent), !autoUpdate passes true.
            Updater.download(!autoUpdate);

            progress.clear();
            int status = Settings.getInstance().get("updater.status", UpdaterStatus.PENDING);
            // Installing right after the download avoids waiting for the next timer run; the
            // manual-mode focus wait matches the one in run().
            if ( status == UpdaterStatus.INSTALLING ) {
                while ( !autoUpdate && !MainWindow.getInstance().getFrame().isFocused() ) {
                    Thread.sleep(UPDATE_WAITING_PERIOD);
                }
                Updater.install(autoUpdate);
            }
        } catch ( Exception e ) {
            Log.error("Download update.", e);
            // Resets the status so the next run starts over with a check instead of retrying the
            // download.
            Settings.getInstance().set("updater.status", UpdaterStatus.PENDING);
        } finally {
            progress.clear();
        }
    } // download()
    
    /**
     * Appends an OS-specific file name to the base URL, for example base + "/update-linux.txt".
     * For any other OS type the field keeps its previous value.
     */
    public static void setUpdateListUrl(String url) {
        switch ( OperatingSystem.getType() ) {
            case WINDOWS: updateListUrl = url+"/update-windows.txt"; break;
            case LINUX: updateListUrl = url+"/update-linux.txt"; break;
        }
    } // setUpdateListUrl()
    
    public static String getUpdateListUrl() {
        return updateListUrl;
    } // getUpdateListUrl()
    
    /**
     * Takes effect from the next task run and needs no reschedule.
     */
    public static void setUpdateIfDatabaseOff(boolean updateIfDatabaseOff) {
        UpdaterModule.updateIfDatabaseOff = updateIfDatabaseOff;
    } // setUpdateIfDatabaseOff()
    
    public static void setAutoUpdateInClientMode(boolean autoUpdateInClientMode) {
        UpdaterModule.autoUpdateInClientMode = autoUpdateInClientMode;
    } // setAutoUpdateInClientMode()
    
} // UpdaterModule
