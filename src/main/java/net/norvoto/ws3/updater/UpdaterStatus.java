/*
 * Integer codes for the update stage kept in the updater.status setting.
 */
package net.norvoto.ws3.updater;

public class UpdaterStatus {
    
    public static final int PENDING = 0;
    public static final int DOWNLOADING = 1;
    public static final int INSTALLING = 2;
    
}
