/*
 * Runs the online invoice background work through one single-thread executor plus a periodic
 * timer, and only when the default locale is Hungarian. start() builds the executor and timer, and
 * stop() tears both down. Every public request method checks the shared started flag, then submits
 * a task whose Future goes into the shared futures list so that stop() can cancel it. Because the
 * pool has one thread, submitted tasks run one at a time in submission order. The state-changing
 * methods synchronize on the class, so requests from the UI and from the timer thread do not
 * interleave their bookkeeping.
 */
package net.norvoto.ws.invoice.nav.onlineinvoice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.invoice.Invoice;
import net.norvoto.ws.invoice.InvoiceBundle;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

public class OnlineInvoiceManager {

    /**
     * Timer period in milliseconds: 11 * 60 * 1000 = 660000, so invoice management is queued every
     * 11 minutes.
     */
    private static final long PERIOD = 11L * 60L * 1000L;

    /**
     * The executor service.
     */
    private static ExecutorService generalExecutor;

    /**
     * The futures.
     */
    private static final List<Future> futures = new ArrayList<>();

    /**
     * The timer.
     */
    private static Timer timer;

    /**
     * The update listeners.
     */
    private static final List<OnlineInvoiceUpdateListener> updateListeners = new ArrayList<>();

    /**
     * The state of the online invoice manager.
     */
    private static boolean started = false;

    public static synchronized void start() {
        try {
            // Outside the Hungarian locale nothing is created, so started stays false and every
            // request method returns at once.
            if (!Language.getDefaultLocale().equals(Language.HU)) {
                return;
            }

            // Shuts down any previous executor and timer first, so calling start() twice restarts
            // rather than leaving two timers running.
            stop();

            // A pool of exactly one thread keeps queued tasks strictly sequential, so a later
            // request never runs alongside an earlier one.
            generalExecutor = Executors.newFixedThreadPool(1);

            timer = new Timer();
            // A delay of 0 makes the first invoice management pass happen right after start,
            // before the first 11-minute interval.
            timer.schedule(new ManageInvociesTask(), 0, PERIOD);

            futures.add(generalExecutor.submit(new CompanyUpdateTask()));
            // The flag is set after the timer is scheduled. A timer tick that arrives first blocks
            // on the class lock held by this synchronized method, and by the time it gets the lock
            // started is already true.
            started = true;

            // The setting is written before the task is queued, so the unchecked-invoice fix is
            // queued at most once per settings store, even if that task later fails.
            if (!Settings.getInstance().get("invoice.online.check.unchecked", false)) {
                Settings.getInstance().set("invoice.online.check.unchecked", true);
                checkUnchecked();
            }
        } catch (Exception ex) {
            Log.error("Start online invoice manager.", ex);;
        }
    }

    /**
     * Manage invoices task.
     */
    private static class ManageInvociesTask extends TimerTask {

        /**
         * Static, so it survives stop() and start(). Only the very first timer run since the class
         * loaded asks for a forced resend, and later restarts do not.
         */
        private static boolean first = true;

        @Override
        public void run() {
            try {
                // The timer thread only queues the work on the executor, so a slow pass never
                // delays the timer itself.
                OnlineInvoiceManager.manageInvoices(first, false);
            } finally {
                // Cleared in finally so that even a failed first call is not repeated with a
                // forced resend.
                first = false;
            }
        }
    }

    /**
     * Stops all tasks.
     */
    public static synchronized void stop() {
        try {
            // Cleared first so that requests arriving during shutdown are ignored rather than
            // submitted to an executor that is being shut down.
            started = false;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (generalExecutor != null) {
                cancelAllTasks();
                // shutdownNow interrupts the running task and drops queued ones. The dialog then
                // waits up to 10000 ms for the thread to finish before the reference is dropped.
                generalExecutor.shutdownNow();
                if (!generalExecutor.isTerminated()) {
                    new WorkingDialog(InvoiceBundle.getString("STOP_ONLINE_INVOICE_MANAGER") + "...")
                        .waitForExecutorServiceTermination(generalExecutor, 10000);
                }
                generalExecutor = null;
            }
        } catch (Exception ex) {
            Log.error("Stop online invoice manager.", ex);;
        }
    }

    /**
     * Cancels all tasks.
     */
    private static void cancelAllTasks() {
        try {
            Iterator<Future> i = futures.iterator();
            while (i.hasNext()) {
                Future future = i.next();

                // cancel(false) does not interrupt a running task. The interruption of a running
                // task comes from shutdownNow in stop().
                if (!future.isDone()) {
                    future.cancel(false);
                    if (!future.isDone()) {
                        future.get(1000, TimeUnit.MILLISECONDS);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the loop early. The remaining futures are not cancelled
            // individually, but shutdownNow still stops them.
            Log.warning("Cancel tasks for online invoice manager.", ex);
        } finally {
            // The list is emptied whether or not cancellation succeeded, so the next start begins
            // with no stale futures.
            futures.clear();
        }
    }

    /**
     * Notifies the update listeners.
     */
    public static synchronized void update() {
        try {
            if (!started) {
                return;
            }

            // The task receives the live listener list rather than a copy, so listeners added
            // before it runs are included.
            futures.add(generalExecutor.submit(new UpdateTask(updateListeners)));
        } catch (Exception ex) {
            Log.error("Add manage invoices task.", ex);;
        }
    }

    /**
     * Updates company data.
     */
    public static synchronized void updateCompanyData() {
        try {
            if (!started) {
                return;
            }

            futures.add(generalExecutor.submit(new CompanyUpdateTask()));
        } catch (Exception ex) {
            Log.error("Update company data task.", ex);;
        }
    }

    /**
     * Manage invoices.
     */
    public static synchronized void manageInvoices(boolean forceResend, boolean check) {
        try {
            if (!started) {
                return;
            }

            // Completed futures are pruned only here and in stop(). The regular timer calls keep
            // the list from growing without bound.
            futures.removeIf(Future::isDone);
            futures.add(generalExecutor.submit(new ManageInvoicesTask(forceResend, check)));
        } catch (Exception ex) {
            Log.error("Add manage invoices task.", ex);;
        }
    }

    /**
     * Manages an invoice.
     *
     * @param invoice The invoice.
     */
    public static synchronized void manageInvoice(Invoice invoice, boolean recheck, boolean update) {
        try {
            if (!started) {
                return;
            }

            // Queued before update and recheck, so on the single thread the invoice is processed
            // first, then listeners are notified, then the forced check runs.
            futures.add(generalExecutor.submit(new ManageInvoiceTask(invoice)));

            if (update) {
                // These nested calls re-enter the class lock, which Java monitors allow.
                update();
            }
            if (recheck) {
                checkInvoices(true);
            }
        } catch (Exception ex) {
            Log.error("Add manage invoice task.", ex);;
        }
    }

    /**
     * Checks invoices.
     *
     * @param force Forces the check.
     */
    public static synchronized void checkInvoices(boolean force) {
        try {
            if (!started) {
                return;
            }

            futures.add(generalExecutor.submit(new CheckInvoicesTask(force)));
        } catch (Exception ex) {
            Log.error("Add check invoice task.", ex);;
        }
    }

    /**
     * Sets invoice's online invoice data to reported.
     *
     * @param invoice The invoice.
     */
    public static synchronized void setToReported(Invoice invoice) {
        try {
            if (!started) {
                return;
            }

            // The task is queued only when the user confirms the dialog, and cancelling leaves the
            // invoice untouched.
            if (!Io.showQuestionDialog("Online számla átállítása jelentettre", "<html>Biztosan átállítja a számlát jelentettre, és vállalja a felelősséget, <br>hogy a számla jelentve van a NAV Online Számla rendszerébe?<br><br>Ha a számla mégsincs jelentve, akár bírságot is kiszabhat a hatóság,<br>ezért alaposan elenőrizze, hogy ténylegesen jelentve van-e!</html>")) {
                return;
            }

            futures.add(generalExecutor.submit(new SetToReportedTask(invoice)));
        } catch (Exception ex) {
            Log.error("Set invoice to manual.", ex);;
        }
    }

    /**
     * Sets invoice's online invoice data to manual (recorded by hand on the NAV website) state.
     *
     * @param invoice The invoice.
     */
    public static synchronized void setToManual(Invoice invoice) {
        try {
            if (!started) {
                return;
            }

            // As in setToReported, the state change is queued only after the user confirms.
            if (!Io.showQuestionDialog("Online számla kézi rögzítése", "<html>Biztosan kézzel szeretné rögízteni a számlát<br>a NAV weboldalán?</html>")) {
                return;
            }

            futures.add(generalExecutor.submit(new SetToManualTask(invoice)));
        } catch (Exception ex) {
            Log.error("Set invoice to manual.", ex);;
        }
    }

    /**
     * Resends invoice.
     *
     * @param invoice The invoice.
     */
    public static synchronized void resend(Invoice invoice) {
        try {
            if (!started) {
                return;
            }

            // Already reported invoices are never resent. A null onlineInvoice throws here, and
            // the exception is logged by the catch below.
            if (invoice.onlineInvoice.state == OnlineInvoiceState.REPORTED) {
                return;
            }

            futures.add(generalExecutor.submit(new ResendTask(invoice)));
        } catch (Exception ex) {
            Log.error("Resend invoice.", ex);;
        }
    }

    /**
     * Checks settings.
     *
     * @param tolerateEmptySettings Whether empty settings are tolerated.
     */
    public static synchronized void checkSettings(boolean tolerateEmptySettings) {
        try {
            if (!started) {
                return;
            }

            futures.add(generalExecutor.submit(new CheckSettingsTask(tolerateEmptySettings)));
        } catch (Exception ex) {
            Log.error("Add check settings task.", ex);;
        }
    }

    /**
     * Checks unchecked invoices.
     */
    public static synchronized void checkUnchecked() {
        try {
            // Unlike the other request methods this one does not test started. It relies on
            // start() calling it after the executor exists.
            futures.add(generalExecutor.submit(new UncheckedFixerTask()));
        } catch (Exception ex) {
            Log.error("Check unchecked invoices task.", ex);;
        }
    }

    /**
     * Shows technical messages.
     *
     * @param onlineInvoiceData The online invoice data.
     */
    public static void showTechnicalMesages(OnlineInvoiceData onlineInvoiceData) {
        // Not synchronized, because it only reads the given data and shares no manager state.
        StringBuilder builder = new StringBuilder();

        if (onlineInvoiceData != null) {
            // Each section is written only when its array is non-null and non-empty. With all
            // arrays empty and no request or response, an empty text is shown.
            if (onlineInvoiceData.exceptions != null && onlineInvoiceData.exceptions.length > 0) {
                builder.append("\n");
                builder.append("Kivételek:");
                builder.append("\n");
                for (String message : onlineInvoiceData.exceptions) {
                    builder.append(message);
                    builder.append("\n");
                }
                builder.append("\n");
            }

            if (onlineInvoiceData.technicalMessages != null && onlineInvoiceData.technicalMessages.length > 0) {
                builder.append("\n");
                builder.append("Séma hibák:");
                builder.append("\n");
                for (String message : onlineInvoiceData.technicalMessages) {
                    builder.append(message);
                    builder.append("\n");
                }
                builder.append("\n");
            }

            if (onlineInvoiceData.errorMessages != null && onlineInvoiceData.errorMessages.length > 0) {
                builder.append("\n");
                builder.append("Üzleti tartalom hibák:");
                builder.append("\n");
                for (String message : onlineInvoiceData.errorMessages) {
                    builder.append(message);
                    builder.append("\n");
                }
                builder.append("\n");
            }

            if (onlineInvoiceData.warningMessages != null && onlineInvoiceData.warningMessages.length > 0) {
                builder.append("\n");
                builder.append("Üzleti tartalom figyelmeztetések:");
                builder.append("\n");
                for (String message : onlineInvoiceData.warningMessages) {
                    builder.append(message);
                    builder.append("\n");
                }
                builder.append("\n");
            }

            // Request and response are printed last and without a trailing blank line, since they
            // can be long raw message bodies.
            if (!StringUtils.isNullOrEmpty(onlineInvoiceData.request)) {
                builder.append("\n");
                builder.append("Üzenet:");
                builder.append("\n");
                builder.append(onlineInvoiceData.request);
            }

            if (!StringUtils.isNullOrEmpty(onlineInvoiceData.response)) {
                builder.append("\n");
                builder.append("Válaszüzenet:");
                builder.append("\n");
                builder.append(onlineInvoiceData.response);
            }
        }

        // Called even when onlineInvoiceData is null, in which case the message text is empty.
        OnlineInvoiceUserLogic.showTechnicalErrorMessage(builder.toString());
    }

    /**
     * Adds an online invoice update listener.
     *
     * @param updateListener The update listener.
     */
    public static void addUpdateListener(OnlineInvoiceUpdateListener updateListener) {
        // Not synchronized, and the same list object is handed to queued update tasks, so adding a
        // listener can overlap with an update task running on the executor thread.
        updateListeners.add(updateListener);
    }

    /**
     * Removes an online invoice update listener.
     *
     * @param updateListener The update listener.
     */
    public static void removeUpdateListener(OnlineInvoiceUpdateListener updateListener) {
        // Removal goes by equals, so only the first matching registration is removed when a
        // listener was added twice.
        updateListeners.remove(updateListener);
    }
}
