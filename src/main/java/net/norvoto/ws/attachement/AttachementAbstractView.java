package net.norvoto.ws.attachement;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import net.norvoto.commons.file.FileDrop;
import net.norvoto.swings.ActionListenerSet;

/**
 * Abstrakte Basisklasse für listenartige Ansichten des Attachementeditors
 *
 */
public abstract class AttachementAbstractView extends JPanel implements AttachementView, FileDrop.Listener {

    /**
     * {@link ActionListenerSet}, der bei allen Änderungen alle registrierten
     * Instanzen benachrichtigt
     */
    protected final ActionListenerSet actionListenerSet;

    /**
     * Alle gedropten Dateien
     */
    private final Set<File> droppedFiles = new HashSet<>();
    /**
     * {@link AttachementEditorSettings}
     */
    protected AttachementEditorSettings settings;
    /**
     * Funktionalität des Anhangseditors
     */
    protected AttachementFunctionSettings functionSettings;

    /**
     * Instanziiert einen neuen {@link AttachementAbstractView}.
     */
    public AttachementAbstractView() {
        // This view is the event source for all registered listeners.
        actionListenerSet = new ActionListenerSet(this);
    }

    /**
     * Fügt die Dateien hinzu
     *
     * @param files Dateien, die gedroppt wurden
     */
    @Override
    public void filesDropped(File[] files) {
        // Each drop replaces the files of the previous drop.
        droppedFiles.clear();
        for (File file : files) {
            // Wenn Datei >> Datei zur Liste hinzufügen
            if (file.isFile()) {
                droppedFiles.add(file);
            } // Wenn Ordner >> Inhalt des Ordners  hinzufügen
            else if (file.isDirectory()) {
                // A dropped directory adds only its direct entries, not recursively, and
                // subdirectories among them are added as they are.
                File[] dirFiles = file.listFiles();
                if (dirFiles != null) {
                    droppedFiles.addAll(Arrays.asList(dirFiles));
                }
            }
        }
        // Listeners are notified only when at least one file was collected.
        if (!droppedFiles.isEmpty()) {
            actionListenerSet.fireActionPerformed("dropped");
        }
    }

    /**
     * @return Alle gedropten Dateien
     */
    @Override
    public Set<File> getDroppedFiles() {
        // Returns the live set, which is cleared by the next drop.
        return droppedFiles;
    }

    /**
     * @return {@link ActionListenerSet} für die Anzeige
     */
    @Override
    public ActionListenerSet getActionListenerSet() {
        return actionListenerSet;
    }

    @Override
    public void setSettings(AttachementEditorSettings s) {
        this.settings = s;
    }

    @Override
    public void setFunctionSettings(AttachementFunctionSettings functionSettings) {
        this.functionSettings = functionSettings;
    }
}
