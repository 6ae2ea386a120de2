/*
 * Static hooks that receive the previous version number for settings and database adaptation.
 */
package net.norvoto.cash.main;

public class VersionAdaptor {
    
    public static void settingsVersionAdaptation(double oldVersion) {
        
    }
    
    public static void databaseVersionAdaptation(double oldVersion) {
        
    }
    
}
