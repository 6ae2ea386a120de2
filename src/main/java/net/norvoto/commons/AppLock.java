package net.norvoto.commons;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Fajl lock - za osiguranje da se program ne pokrene i drugi put.
 *
 */
public class AppLock {

    /**
     * Relative name, resolved against the working directory, so instances started from different
     * directories lock different files.
     */
    private static final String FILE_NAME = "App.lock";
    private static File lockFile;
    private static FileChannel channel;
    /**
     * Kept in static fields because closing the channel releases the lock; the channel stays open
     * until the shutdown hook runs.
     */
    private static FileLock lock;

    /**
     * Provera i odluka o exit-u u zavisnosti od provere
     *
     * @param exitIfLocked
     */
    public static boolean lock(boolean exitIfLocked) {

        // With no title, message or icon, a locked start shows no dialog.
        return lock(exitIfLocked, null, null, null);

    }

    /**
     * Provera i odluka o exit-u u zavisnosti od provere
     *
     * @param exitIfLocked
     * @param message Message to be displayed in message dialog for locked
     * application case...
     * @param icon Icon for message dialog...
     */
    public static boolean lock(boolean exitIfLocked, String title, String message, Icon icon) {

        // Ako je lockovano, prijavi i eventualno exit-uj
        if (false == AppLock.lock(0)) {

            // U slucaju postojanja poruke, ispisi je
            if (false == StringUtils.isNullOrEmpty(message)) {
                // Shown only for a non-empty message; title and icon may be null. The dialog
                // blocks until dismissed, so any exit happens after it closes.
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE, icon);
            }

            // Izadji, ako je to trazeno
            if (exitIfLocked) {
                // Status 0, so a second instance ends as a normal exit.
                System.exit(0);
            }
            return false;
        }
        // Instaliraj hook za oslobadjanje lock-a pri gasenju aplikacije
        installShutdownHook();

        // Reached when the lock was taken or could not be checked.
        return true;

    }

    /**
     * Installira desktop shutdown hook
     */
    private static void installShutdownHook() {

        Runnable runner = () -> {
            // Oslobodi lock...
            AppLock.fileUnlock();
        };

        // Also installed when the lock could not be checked; fileUnlock then finds lock null and
        // does nothing.
        Runtime.getRuntime().addShutdownHook(new Thread(runner, "Application lock hook"));

    }

    /**
     * Zakljucaj aplikaciju tako da postoji samo jedna instanca. U opsegu
     * timeout-a pokusaj da preuzmes FileLock exclusive na FILE_NAME fajl.
     *
     * @param timeout Pokusaj da zakljucas tokom kog vremena.
     *
     * @return true = Aplikacija zakljucana ili je doslo do greske. False - nije
     * uspelo pribavljanje file locka
     */
    private static boolean lock(long timeout) {
        try {

            // Mode "rw" creates the file if it is missing; the file is only unlocked, never
            // deleted.
            lockFile = new File(FILE_NAME);
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            long start = System.currentTimeMillis();

            // Probaj lock u zadatom vremenu ili samo jednom (tryLock)
            if (timeout > 0) {
                // tryLock returns null while another process holds the lock; this polls every 200
                // ms until the timeout passes, e.g. a timeout of 1000 gives about five retries.
                while ((lock = channel.tryLock()) == null
                        && (System.currentTimeMillis() - start < timeout)) {
                    Thread.sleep(200);
                }
            } else {
                // A timeout of 0 or less means exactly one attempt.
                lock = channel.tryLock();
            }

            // Ako nije uspesno zakljucavanje.  false-uj
            if (lock == null) {
                // Closes the channel opened for the failed attempt, so no handle to the file stays
                // open.
                channel.close();
                return false;
            }

            return true;

        } catch (FileNotFoundException ex) {
            Logger.getLogger(AppLock.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(AppLock.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            // An interrupt during the wait is logged and also counted as success; Thread.sleep has
            // already cleared the interrupt flag.
            Logger.getLogger(AppLock.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // U slucaju bilo kakvog exception-a prepusti drugim proverama toka aplikacije
        return true;
    }

    /**
     * Oslobadja application lock u fajl modu. Uradi close na fajl channel.
     *
     */
    private static void fileUnlock() {
        try {
            // Lock je null ako zakljucavanje nije uspelo
            if (null != lock) {
                // Release comes before the close; this runs in the shutdown hook, after which the
                // operating system drops the lock anyway.
                lock.release();
                channel.close();
            }
        } catch (IOException e) {
            Logger.getLogger(AppLock.class.getName()).log(Level.SEVERE, null, e);
        }
    }
}
