/*
 * Keeps the application's settings as one set of typed key/value properties that the rest of the
 * program reads and writes through a single shared instance, and persists them to a per-locale
 * properties file in the application directory. start() loads the file, adjusts version data,
 * counts the run and starts a background saver; stop() halts that saver and writes the file one
 * last time. Writes go to a temporary file, are checked by reloading, and are then moved over the
 * real file; a failed write or an elapsed interval triggers a copy into the backup directory.
 * Dialog-driven save and open let the user export the file or replace it with another file or
 * directory of files.
 */
package net.norvoto.ws.system;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.WsBundle;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.file.JFileChooserWithOverwriteApprove;
import net.norvoto.ws.general.ExtendedProperties;
import net.norvoto.ws.general.ExtendedPropertiesInterface;
import net.norvoto.ws.general.SettingsConverterInterface;
import net.norvoto.ws.general.SimpleSettingsInterface;
import net.norvoto.ws.locale.ExtendedLocale;
import net.norvoto.ws.locale.Language;

/**
 * Shared single instance; the get/set overloads are the typed access that other code uses, and
 * every one of them goes straight to the current properties object.
 */
public final class Settings implements SimpleSettingsInterface, StartStop {

  public static final String SETTINGS_FILE_BASE = "Settings";
  public static final String SETTINGS_FILE_EXTENSION = "properties";
  public static final String CHECKSUM_FILE_EXTENSION = "checksum";
  /**
   * Read by the saver thread without a lock, so it is volatile; while false, scheduled saves do
   * nothing.
   */
  private volatile boolean running = false;
  private SettingsConverterInterface converter;
  private ExtendedProperties properties;
  private SettingsDialogInterface settingsDialog = null;
  /**
   * 600000 ms is 10 minutes, both the delay before the first auto-save and the time between later
   * ones.
   */
  private static final long SETTINGS_SAVE_PERIOD = 600000; // milliseconds(10 minutes)
  /**
   * 4 × 3600000 = 14,400,000 ms, the least time that must pass since the last backup before an
   * auto-save also backs up.
   */
  private static final long BACKUP_SAVE_PERIOD = 4*3600000; // milliseconds(4 hours)
  /**
   * Static and only swapped under the instance lock, so stopExecutors and startExecutors always
   * see a consistent reference.
   */
  private static ScheduledExecutorService executor;
  private long runCycle = 0;
  /**
   * Checksum seen by the last auto-save; starting at 0 makes the first tick store unless the
   * checksum happens to be 0.
   */
  private long lastCheckSum = 0;

  private final static Settings instance = new Settings();

  /**
   * Package-private so that other code uses getInstance; properties are empty until start() loads
   * the file.
   */
  Settings() {
    properties = new ExtendedProperties();
  }

  public static Settings getInstance() {
    return instance;
  }

  @Override
  public synchronized void start() {
    // Load first so the stored run counter is read before it is incremented; for example a stored
    // 5 becomes 6 in both the field and the properties.
    try {
      load();
      runCycle = get("settings.runCycle", 0L);
      set("settings.runCycle", ++runCycle);
      startExecutors();
    } catch (Exception e) {
      Log.error("Start settings module.", e);
    } finally {
      // Set in finally, so the module counts as running and auto-saves are allowed even when
      // loading or scheduling threw.
      running = true;
    }
  }

  @Override
  public void stop() {
    // Cleared first so a saver tick that fires during shutdown skips its store, leaving the final
    // store() below as the last write.
    running = false;
    try {
      stopExecutors();
      store();
    } catch (Exception e) {
      Log.error("Stop settings module.", e);
    }
  }

  private void startExecutors() {
    try {
      // Stopping any earlier executor first keeps at most one saver scheduled, even if start() is
      // called twice.
      stopExecutors();
      synchronized (this) {
        executor = Executors.newScheduledThreadPool(1);
        // Fixed rate with an initial delay equal to the period, so nothing is auto-saved during
        // the first 10 minutes.
        executor.scheduleAtFixedRate(new SaverTask(), SETTINGS_SAVE_PERIOD, SETTINGS_SAVE_PERIOD, TimeUnit.MILLISECONDS);
      }
    } catch (Exception e) {
      Log.error("Start settings executor.", e);
    }
  }

  private void stopExecutors() {
    try {
      ScheduledExecutorService old;
      // The reference is taken and cleared under the lock, but shutdown and the wait happen
      // outside it, because a running SaverTask calls synchronized store() and would otherwise
      // block on this lock.
      synchronized (this) {
        old = executor;
        executor = null;
      }
      if (old != null) {
        // shutdown() lets a save already in progress finish; if it has not, a working dialog waits
        // up to 60000 ms for the executor to terminate.
        old.shutdown();
        if (!old.isTerminated()) {
          new WorkingDialog("Biztonsági mentés...").waitForExecutorServiceTermination(old, 60000);
        }
      }
    } catch (Exception e) {
      Log.error("Stop settings executor.", e);
    }
  }

  public ExtendedPropertiesInterface getProperties() {
    return properties;
  }

  public void setProperties(ExtendedProperties props) {
    // Null is rejected because every accessor and the saver dereference the field without
    // checking.
    if (props == null) {
      throw new NullPointerException();
    }
    properties = props;
  }

  public synchronized void save() {
    try {
      // The suggested file name carries the current time in the format from "fileDateFormat", by
      // default such as 2024-03-05-14-30.
      SimpleDateFormat dateFormat = new SimpleDateFormat(properties.get("fileDateFormat", "yyyy-MM-dd-HH-mm"));
      JFileChooser fc = new JFileChooserWithOverwriteApprove();
      fc.setPreferredSize(new Dimension(850, 500));
      fc.setApproveButtonToolTipText(WsBundle.getString("SETTINGS_SAVE_TO_FILE"));
      fc.setDialogTitle(WsBundle.getString("SETTINGS_SAVE"));
      String dir = properties.get("lastSettingsSavePath", fc.getFileSystemView().getDefaultDirectory().getPath());
      fc.setCurrentDirectory(new File(dir));
      fc.setSelectedFile(new File(dir + "/" + FileUtils.nextFileName(dir, Info.getInstance().getName() + " " + WsBundle.getString("SETTINGS_FILE_NAME") + " - " + dateFormat.format(Calendar.getInstance().getTime()), SETTINGS_FILE_EXTENSION)));
      if (fc.showSaveDialog(MainWindow.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION) {
        String directory = fc.getCurrentDirectory().getPath();
        String name = fc.getSelectedFile().getName();
        // Whatever extension the user typed is replaced by ".properties"; the live file is stored
        // first so the copy holds the in-memory values, not the last auto-save.
        if (name.length() > 0) {
          name = FileUtils.extractFileNameWithoutExtension(name) + ".properties";
          store();
          FileUtils.copyFile(getSettingsFilePath(), directory + "/" + name);
        } else {
          Io.showErrorMessage(WsBundle.getString("SETTINGS_SAVE"), WsBundle.getString("SETTINGS_SAVE_BAD_FILENAME"));
        }
        // The chosen directory is remembered even when the name was rejected, so the next dialog
        // opens there.
        properties.set("lastSettingsSavePath", fc.getCurrentDirectory().getPath());
      }
    } catch (Exception ex) {
      Log.error("Save text", ex);
    }
  }

  public synchronized void open() {
    JFileChooser fc = new JFileChooser();
    fc.setPreferredSize(new Dimension(850, 500));
    fc.setApproveButtonText(WsBundle.getString("SETTINGS_LOAD"));
    fc.setApproveButtonToolTipText(WsBundle.getString("SETTINGS_LOAD_FROM_FILE"));
    fc.setDialogTitle(WsBundle.getString("SETTINGS_LOAD"));
    final String description = WsBundle.getString("SETTINGS_FILE_FILTER_DESCRIPTION");
    fc.setFileFilter(
            new FileFilter() {
      @Override
      public boolean accept(File f) {
        // Accepts directories, so the user can browse, and files whose lower-cased name ends with
        // "properties".
        return f.isDirectory() || f.getName().toLowerCase().endsWith(SETTINGS_FILE_EXTENSION);
      }

      @Override
      public String getDescription() {
        return description;
      }
    });
    fc.setCurrentDirectory(new File(properties.get("lastSettingsSavePath", fc.getFileSystemView().getDefaultDirectory().getPath())));
    if (fc.showOpenDialog(MainWindow.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION) {
      if (fc.getSelectedFile().exists()) {
        File source = fc.getSelectedFile();
        // Picking the live settings file itself does nothing; openFile would delete it before
        // copying it onto itself. The last directory is not recorded in this case.
        if (source.getPath().equals(getSettingsFilePath())) {
          return;
        }
        if (open(source)) {
          Io.showInfoMessage(WsBundle.getString("SETTINGS_LOAD"), WsBundle.getString("SETTINGS_LOAD_SUCCESS"));
        }
      } else {
        Log.error("Load database: file does not exist.");
        Io.showErrorMessage(WsBundle.getString("SETTINGS_LOAD"), WsBundle.getString("SETTINGS_LOAD_ERROR"));
      }
      // Recorded after both a successful load and a missing-file error.
      properties.set("lastSettingsSavePath", fc.getCurrentDirectory().getPath());
    }
  }

  /**
   * A directory is read as a set of per-locale files, any other path as one properties file.
   */
  public boolean open(File file) {
    if (file.isDirectory()) {
      return openDirectory(file);
    }
    return openFile(file);
  }

  private boolean openDirectory(File dir) {
    // Stays true only while every copy attempted so far has succeeded; locales with no matching
    // file in the directory are skipped and do not count as failures.
    boolean success = true;
    for (ExtendedLocale locale : Language.getAllInstalledLocales()) {
      File file = new File(dir + "/" + getSettingsFileName(locale));
      if (file.exists()) {
        File settingsFile = new File(getSettingsFilePath(locale));
        settingsFile.delete();
        success = success && FileUtils.copyFile(file, settingsFile);
      }
    }
    // Only the default locale's file is loaded into memory; the store that follows rewrites it
    // with the current app name and versions.
    load();
    store();
    return success;
  }

  private boolean openFile(File source) {
    // The file is first parsed on its own as UTF-8 to validate it before the live settings file is
    // touched.
    try (FileInputStream fis = new FileInputStream(source)) {
      try (InputStreamReader reader = new InputStreamReader(fis, "UTF8")) {
        Properties props = new Properties();
        props.load(reader);
        reader.close();
        fis.close();
        // ha ez a kis propertyfájl is jó, nekiügyszünk a beolvasásán
        if (props.getProperty("app.name", "").isEmpty()) {
          Io.showErrorMessage(WsBundle.getString("SETTINGS_LOAD"), WsBundle.getString("SETTINGS_LOAD_ERROR_WRONG_APP_NAME"));
          return false;
        }
      }
    } catch (IOException | IllegalArgumentException e) {
      Log.info("Faliled loading properties.");
      Io.showErrorMessage(WsBundle.getString("SETTINGS_LOAD"), WsBundle.getString("SETTINGS_LOAD_ERROR"));
      return false;
    }

    // a settings et átmásoljuk a settingsdba, majd load
    File settingsFile = new File(getSettingsFilePath());
    // The live file is deleted and replaced by a byte copy of the source, then loaded and stored
    // so version conversion and the app name are applied to it.
    settingsFile.delete();
    FileUtils.copyFile(source, settingsFile);
    load();
    store();
    return true;
  }

  private synchronized void load() {
    Log.info("Load settings.");
    // Cleared before reading, so keys absent from the file do not survive; a missing file leaves
    // the settings empty, and updateBaseProperties then writes a fresh file.
    properties.clear();
    try {
      loadFromPath(getSettingsFilePath());
      updateBaseProperties();
    } catch (Exception e) {
      Log.info("Faliled loading properties.", e);
    }
  }

  private boolean loadFromPath(String path) {
    try {
      properties.clear();
      if (new File(path).exists()) {
        // A load that reports failure, a missing file and an IOException all return false;
        // properties stay cleared in each case.
        if (!properties.load(path, "UTF-8")) {
          return false;
        }
      } else {
        return false;
      }
    } catch (IOException ex) {
      Log.error("Load properties from path: " + path, ex);
      return false;
    }
    return true;
  }

  private boolean checkSum(String path) {
    boolean result;
    try (FileInputStream stream = new FileInputStream(path);
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));) {
      String sx = br.readLine().trim();
      long checkSumReaded = Long.parseLong(sx);
      result = properties.getCheckSum() == checkSumReaded;
    } catch (Exception e) {
      Log.error("Read checksum: " + path, e);
      return true;
    }
    return result;
  }

  private void updateBaseProperties() {
    BigDecimal currentVersion = Info.getInstance().getVersion();
    String currentPublicVersion = Info.getInstance().getPublicVersion();
    // Defaults are ZERO and "", so a file without version keys looks like an older version and
    // still reaches the converter.
    BigDecimal vs = properties.get("app.version", BigDecimal.ZERO);
    String pvs = properties.get("app.publicVersion", "");
    // The converter gets the stored, old versions; for example stored 1.2 with current 1.3 calls
    // convert(1.2, stored public version) before the new numbers are written.
    if (currentVersion.compareTo(vs) != 0 ||
            currentPublicVersion.compareTo(pvs) != 0) {
      if (converter != null) {
        converter.convert(vs, pvs);
      }
    }
    boolean storeNeeded = false;
    if (vs.compareTo(BigDecimal.ZERO) == 0 ||
            currentVersion.compareTo(vs) != 0) {
      properties.set("app.version", currentVersion);
      storeNeeded = true;
    }
    if (pvs.isEmpty() ||
            currentPublicVersion.compareTo(pvs) != 0) {
      properties.set("app.publicVersion", currentPublicVersion);
      storeNeeded = true;
    }
    // A differing or missing name forces a store, because storeAs always writes the current
    // application name into the file.
    String name = properties.get("app.name", "");
    if (!Info.getInstance().getName().equals(name)) {
      storeNeeded = true;
    }
    if (storeNeeded) {
      store();
    }
  }

  public synchronized boolean store() {
    // Written first to a temporary file and only moved over the real one after it reloads equal,
    // so a failed write leaves the previous settings file in place.
    try (TempDir tempDir = new TempDir("storesettings")) {
      String tempSettingsPath = tempDir + "/settings_" + System.currentTimeMillis() + ".properties";
      String settingsPath = getSettingsFilePath();
      // A failed or mismatching temporary write returns false without a backup; only an exception
      // below leads to one.
      if (!storeAs(tempSettingsPath)) {
        return false;
      }
      
      String settingsFileName = settingsPath;
      File destinationSettingsFile = new File(settingsFileName);
      Files.move(new File(tempSettingsPath).toPath(), destinationSettingsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      
    } catch (Exception e) {
      Log.error("Store settings.", e);
      // On an exception the in-memory settings are also written to the backup directory so they
      // are not lost.
      backup();
      return false;
    }
    return true;
  }

  private synchronized boolean storeAs(String path) {
    try {
      Log.info("Store settings.");
      // The app name is set on the object returned by createCopy, and that object is written; the
      // properties field is left as it was.
      ExtendedProperties copy = properties.createCopy();
      copy.set("app.name", Info.getInstance().getName());
      copy.store(path, "UTF8", "System properties");
      ExtendedProperties stored = new ExtendedProperties();
      stored.load(path, "UTF8");
      // Success means the file as read back equals what was written, so an encoding or write
      // problem gives false even without an exception.
      return stored.equals(copy);
    } catch (IOException e) {
      Log.error("Faliled saving properties.", e);
      return false;
    }
  }

  public void showSettings() {
    showSettings(null);
  }

  @SuppressWarnings("unchecked")
  public void showSettings(Class c) {
    try {
      // Nothing is shown unless a dialog has been set and it is a Component; an Initializer dialog
      // is initialized before showing and deinitialized afterwards.
      if (settingsDialog instanceof Component) {
        if (settingsDialog instanceof Initializer) {
          ((Initializer) settingsDialog).initialize();
        }
        if (c != null) {
          // A non-null class asks the dialog to select its matching part before it opens.
          settingsDialog.selectComponent(c);
        }
        SuperDialog sd = new SuperDialog((Component) settingsDialog);
        // Shown full size with no cancel button.
        sd.setCancelButtonVisible(false);
        sd.setFullSize(true);
        sd.showDialog();
        if (settingsDialog instanceof Initializer) {
          ((Initializer) settingsDialog).deinitialize();
        }
      }
    } catch (Exception ex) {
      Log.error("Show settings.", ex);
    }
  }

  public void setSettingsDialog(SettingsDialogInterface settingsDialog) {
    this.settingsDialog = settingsDialog;
  }

  public SettingsDialogInterface getSettingsDialog() {
    return settingsDialog;
  }

  /**
   * Runs on the executor thread every 10 minutes; it stores only when the checksum shows a change
   * since the previous tick.
   */
  private final class SaverTask implements Runnable {

    @Override
    public void run() {
      if (running) {
        try {
          long checkSum = properties.getCheckSum();
          if (lastCheckSum != checkSum) {
            lastCheckSum = checkSum;
            store();
            long last = get("settings.lastSecuritySave", 0L);
            // Backups are only considered on ticks that stored; for example a last backup 5 hours
            // ago gives 18,000,000 > 14,400,000 and triggers one.
            if (System.currentTimeMillis() - last > BACKUP_SAVE_PERIOD) {
              backup();
            }
          }
        } catch (Exception e) {
          Log.error("Auto save settings.", e);
        }
      }
    }
  }

  private synchronized void backup() {
    try {
      set("settings.lastSecuritySave", System.currentTimeMillis());
      new File(getBackupDirPath()).mkdirs();
      // Written straight from the properties field, not through storeAs, so there is no temporary
      // file or read-back check.
      properties.store(getBackupSettingsFilePath(), "UTF8", "System properties");
    } catch (Exception e) {
      Log.error("Backup settings.", e);
    }
  }

  public void setConverter(SettingsConverterInterface converter) {
    this.converter = converter;
  }

  public long getRunCycle() {
    return runCycle;
  }
  
  private String getSettingsFilePath(ExtendedLocale locale) {
    return Info.getInstance().getPath() + "/" + getSettingsFileName(locale);
  }
  
  private String getSettingsFilePath() {
    return getSettingsFilePath(Language.getDefaultLocale());
  }
  
  private String getChecksumFilePath() {
    return Info.getInstance().getPath() + "/" + getCheckSumFileName();
  }
  
  private String getBackupSettingsFilePath() {
    return getBackupDirPath() + "/" + getSettingsFileName();
  }
  
  private String getSettingsFileName() {
    return getSettingsFileName(Language.getDefaultLocale());
  }
  
  private String getSettingsFileName(ExtendedLocale locale) {
    // Names take the form Settings_<language tag>.properties, for example Settings_hu.properties
    // for a locale whose tag is "hu".
    return SETTINGS_FILE_BASE + "_" + locale.toLanguageTag() + "." + SETTINGS_FILE_EXTENSION;
  }
  
  private String getCheckSumFileName() {
    return SETTINGS_FILE_BASE + "_" + Language.getDefaultLocale().toLanguageTag() + "." + CHECKSUM_FILE_EXTENSION;
  }

  private String getBackupDirPath() {
    // The backup directory sits under the application path; backup() creates it when it is
    // missing.
    return Info.getInstance().getPath() + "/" + Info.getInstance().getBackupDir();
  }

  @Override
  public String get(String key, String defaultValue) {
    return properties.get(key, defaultValue);
  }

  @Override
  public Enum get(String key, Enum defaultValue, Class<? extends Enum> type) {
    return properties.get(key, defaultValue, type);
  }

  @Override
  public byte get(String name, byte defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public Byte get(String name, Byte defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public int get(String name, int defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public Integer get(String name, Integer defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public short get(String name, short defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public Short get(String name, Short defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public long get(String name, long defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public Long get(String name, Long defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public float get(String name, float defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public Float get(String name, Float defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public double get(String name, double defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public Double get(String name, Double defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public boolean get(String name, boolean defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public Boolean get(String name, Boolean defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public BigDecimal get(String name, BigDecimal defaultValue) {
    return properties.get(name, defaultValue);
  }

  @Override
  public void set(String name, String value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, Enum value, Class<? extends Enum> type) {
    properties.set(name, value, type);
  }

  @Override
  public void set(String name, byte value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, Byte value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, int value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, Integer value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, long value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, Long value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, short value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, Short value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, float value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, Float value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, double value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, Double value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, boolean value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, Boolean value) {
    properties.set(name, value);
  }

  @Override
  public void set(String name, BigDecimal value) {
    properties.set(name, value);
  }

  @Override
  public void remove(String key) {
    properties.remove(key);
  }
}
