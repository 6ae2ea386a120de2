package net.norvoto.ws3.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.database.UpdaterInterface;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;
import net.norvoto.ws3.system.App;

/**
 * Finds, downloads and installs a new version. The update list at the module's URL is a
 * properties text naming the newest version ("app.version.decimal", "app.version.public") and
 * the address of its update installer ("url"), a jar that is started in its own JVM once the
 * application has stopped. Progress is kept in the settings under "updater.status".
 */
public class Updater implements UpdaterInterface {

    private static final String UPDATE_DIR = "update";

    /**
     * Reads the update list; a newer version is remembered and the status moves to DOWNLOADING.
     *
     * @return true when a newer version is offered
     */
    public static boolean checkForUpdates() throws IOException {
        Properties list = new Properties();
        try (InputStream in = new URL(UpdaterModule.getUpdateListUrl()).openStream()) {
            list.load(in);
        }
        BigDecimal version = new BigDecimal(list.getProperty("app.version.decimal", "0").trim());
        if (version.compareTo(Info.getInstance().getVersion()) <= 0) {
            return false;
        }
        Settings.getInstance().set("updater.version", list.getProperty("app.version.public", version.toPlainString()));
        Settings.getInstance().set("updater.url", list.getProperty("url", ""));
        Settings.getInstance().set("updater.status", UpdaterStatus.DOWNLOADING);
        return true;
    }

    /**
     * Downloads the remembered update installer; the status moves to INSTALLING. A declined
     * question returns the status to PENDING.
     *
     * @param ask ask the user before downloading
     */
    public static void download(boolean ask) throws IOException {
        String version = Settings.getInstance().get("updater.version", "");
        if (ask && !Io.showQuestionDialog(UpdaterBundle.getString("UPDATER_SOFTWARE_UPDATE"),
                MessageFormat.format(UpdaterBundle.getString("UPDATER_DOWNLOAD_QUESTION"), version))) {
            Settings.getInstance().set("updater.status", UpdaterStatus.PENDING);
            return;
        }
        File dir = new File(Info.getInstance().getPath(), UPDATE_DIR);
        dir.mkdirs();
        String url = Settings.getInstance().get("updater.url", "");
        String file = FileUtils.fileDownload(url, dir.getPath());
        if (file == null) {
            throw new IOException("Download update: " + url);
        }
        Settings.getInstance().set("updater.file", file);
        Settings.getInstance().set("updater.status", UpdaterStatus.INSTALLING);
    }

    /**
     * Starts the downloaded update installer and stops the application. Declining the question
     * leaves the status at INSTALLING, so the next run asks again.
     *
     * @param silent install without asking
     * @return true when the installer was started
     */
    public static boolean install(boolean silent) throws IOException {
        if (!silent && !Io.showQuestionDialog(UpdaterBundle.getString("UPDATER_SOFTWARE_UPDATE"),
                MessageFormat.format(UpdaterBundle.getString("UPDATER_INSTALL_QUESTION"), Settings.getInstance().get("updater.version", "")))) {
            return false;
        }
        File file = new File(Settings.getInstance().get("updater.file", ""));
        Settings.getInstance().set("updater.status", UpdaterStatus.PENDING);
        Settings.getInstance().store();

        List<String> command = new ArrayList<>();
        command.add(Info.getInstance().getJavaExecutablePath());
        command.add("-jar");
        command.add(file.getPath());
        command.add(Info.getInstance().getPath());
        if (silent) {
            command.add("-silent");
        }
        if (Settings.getInstance().get("app.update.autoStart", true)) {
            command.add("-start");
        }
        new ProcessBuilder(command).directory(file.getParentFile()).start();
        App.stop();
        return true;
    }

    /**
     * Called when the database was written by a newer version: updates the program at once.
     *
     * @return true when the update installer was started
     */
    @Override
    public boolean update() {
        try {
            if (checkForUpdates()) {
                download(true);
                if (Settings.getInstance().get("updater.status", UpdaterStatus.PENDING) == UpdaterStatus.INSTALLING) {
                    return install(false);
                }
            }
        } catch (IOException e) {
            Log.error("Update for newer database.", e);
        }
        return false;
    }

    /**
     * Checks on the user's request and tells the result.
     */
    @Override
    public void checkForNewUpdates() {
        try {
            if (!checkForUpdates()) {
                Io.showInfoMessage(UpdaterBundle.getString("UPDATER_SOFTWARE_UPDATE"), UpdaterBundle.getString("UPDATER_NO_UPDATES"));
                return;
            }
            download(true);
            if (Settings.getInstance().get("updater.status", UpdaterStatus.PENDING) == UpdaterStatus.INSTALLING) {
                install(false);
            }
        } catch (IOException e) {
            Log.error("Check for new updates.", e);
            Io.showErrorMessage(UpdaterBundle.getString("UPDATER_SOFTWARE_UPDATE"), UpdaterBundle.getString("UPDATER_ERROR"));
        }
    }
}
