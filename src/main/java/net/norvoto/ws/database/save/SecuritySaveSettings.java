/*
 * Holds the database backup options and copies them to and from the shared Settings store. The
 * constructor sets an AT_STARTUP save time and then calls load, which overwrites all eight fields
 * from Settings, so the field initializers only matter until load returns. store writes the same
 * eight keys back, so a load after a store reads the values just written. equals and hashCode let
 * a caller compare two instances, for example the loaded settings against ones built from the
 * dialog.
 */
package net.norvoto.ws.database.save;

import java.util.Objects;

import net.norvoto.ws.system.Settings;

public class SecuritySaveSettings {
  
  private boolean autoEnabled = true;
  private int autoPeriod = 3;
  private boolean extraEnabled = true;
  private int extraPeriod = 7;
  private String dir = "";
  private boolean deleteOld = true;
  private AutoSaveTime saveTime;
  private int saveHour = 1;

  /**
   * load runs last, so the values from Settings win over both the initializers and the save time
   * assigned just above.
   */
  public SecuritySaveSettings() {
    saveTime = AutoSaveTime.AT_STARTUP;
    load();
  }
  
  public boolean isExtraEnabled() { return extraEnabled; }
  public void setExtraEnabled(boolean securitySaveEnabled) { this.extraEnabled = securitySaveEnabled; }
  public int getExtraPeriod() { return extraPeriod; }
  public void setExtraPeriod(int securitySavePeriod) { this.extraPeriod = securitySavePeriod; }
  public String getDir() { return dir; }
  public void setDir(String dir) { this.dir = dir; }
  public boolean isDeleteOld() { return deleteOld; }
  public void setDeleteOld(boolean deleteOld) { this.deleteOld = deleteOld; }
  public boolean isAutoEnabled() { return autoEnabled; }
  public void setAutoEnabled(boolean autoEnabled) { this.autoEnabled = autoEnabled; }
  public int getAutoPeriod() { return autoPeriod; }
  public void setAutoPeriod(int autoPeriod) { this.autoPeriod = autoPeriod; }
  public AutoSaveTime getSaveTime() { return saveTime; }
  public void setSaveTime(AutoSaveTime saveTime) { this.saveTime = saveTime; }
  public int getSaveHour() { return saveHour; }
  public void setSaveHour(int saveHour) { this.saveHour = saveHour; }
  
  /**
   * Passes a default alongside each key; the defaults here differ from the initializers in places
   * (extra save false, save time AT_SHUTDOWN), so these are the values a fresh instance actually
   * starts with. final keeps a subclass from changing what the constructor calls.
   */
  public final void load() {
    autoEnabled = Settings.getInstance().get("database.autoSaveEnabled", true);
    autoPeriod = Settings.getInstance().get("database.autoSavePeriod", 3);
    extraEnabled = Settings.getInstance().get("database.securitySaveEnabled", false);
    extraPeriod = Settings.getInstance().get("database.securitySavePeriod", 7);
    dir = Settings.getInstance().get("database.securitySaveDir", "");
    deleteOld = Settings.getInstance().get("database.deleteOldBackups", true);
    // The save time is kept as the enum's code and turned back into a constant by
    // AutoSaveTime.forCode.
    saveTime = AutoSaveTime.forCode(Settings.getInstance().get("database.securitySave.atStartup", AutoSaveTime.AT_SHUTDOWN.code));
    saveHour = Settings.getInstance().get("database.securitySave.hour", 1);
  }
  
  public void store() {
    Settings.getInstance().set("database.autoSaveEnabled", autoEnabled);
    Settings.getInstance().set("database.autoSavePeriod", autoPeriod);
    Settings.getInstance().set("database.securitySaveEnabled", extraEnabled);
    Settings.getInstance().set("database.securitySavePeriod", extraPeriod);
    Settings.getInstance().set("database.securitySaveDir", dir);
    Settings.getInstance().set("database.deleteOldBackups", deleteOld);
    // Writes the enum's code, the same form load reads back with forCode.
    Settings.getInstance().set("database.securitySave.atStartup", saveTime.code);
    Settings.getInstance().set("database.securitySave.hour", saveHour);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final SecuritySaveSettings other = (SecuritySaveSettings) obj;
    if (this.autoEnabled != other.autoEnabled) return false;
    if (this.autoPeriod != other.autoPeriod) return false;
    if (this.extraEnabled != other.extraEnabled) return false;
    if (this.extraPeriod != other.extraPeriod) return false;
    if (!Objects.equals(this.dir, other.dir)) return false;
    if (this.deleteOld != other.deleteOld) return false;
    if (this.saveTime != other.saveTime) return false;
    return true;
  }

  /**
   * Folds the fields in with multiplier 79 from a seed of 7; with autoEnabled true the first step
   * gives 7 * 79 + 1 = 554.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 79 * hash + (this.autoEnabled ? 1 : 0);
    hash = 79 * hash + this.autoPeriod;
    hash = 79 * hash + (this.extraEnabled ? 1 : 0);
    hash = 79 * hash + this.extraPeriod;
    hash = 79 * hash + Objects.hashCode(this.dir);
    hash = 79 * hash + Objects.hashCode(this.saveTime);
    hash = 79 * hash + (this.deleteOld ? 1 : 0);
    return hash;
  }
  
}
