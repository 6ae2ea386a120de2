package net.norvoto.ws.attachement;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.Icon;
import javax.swing.JButton;

import net.norvoto.commons.ObjectFileActionInterface;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.TempDir;

/**
 * Dateianhang an ein Objekt zuordnen
 *
 */
public class AttachObjectFileAction implements ObjectFileActionInterface, ActionListener {

    /**
     * Name der Tabelle für die Anhänge
     */
    private final String tableName;
    /**
     * ActionListener
     */
    private ActionListener actionListener;

    /**
     * Konstruktor
     *
     * @param tableName Name der Tabelle für die Anhänge
     */
    public AttachObjectFileAction(String tableName) {
        // Every Attachement created by this action is stored in this table.
        this.tableName = tableName;
    }

    /**
     * Gibt eine Komponente zurück, die die Aktion ausführen kann
     *
     * @param type darf <code>null</code> sein
     * @param listener {@link ActionListener}, der nach erfolgter Aktion
     * benachrichtigt wird
     * @return Komponente
     */
    @Override
    public Component getComponent(Class type, ActionListener listener) {
        // Only the listener from the latest call is kept, and buttons from earlier calls forward
        // to it as well.
        this.actionListener = listener;
        JButton button = new JButton();
        button.setText(getActionText());
        button.setIcon(getIcon(22));
        button.setToolTipText(getTooltip());
        button.addActionListener(this);
        return button;
    }

    /**
     * Dateiinhalt an Objekt anfügen
     *
     * @param o Objekt, zu dem die Datei gespeichert werden soll
     * @param subject Dateibezeichnung
     * @param extension Dateierweiterung
     * @param bytes Dateiinhalt
     */
    @Override
    public void action(Object o, String subject, String extension, byte[] bytes) {
        // A missing target only shows a message and returns before any temporary directory is
        // created.
        if (o == null) {
            Io.showInfoMessage(AttachementBundle.getString("ATTACH_TO_OBJECT"), AttachementBundle.getString("ATTACH_TO_OBJECT_NO_TARGET"));
            return;
        }
        // The file is attached inside the same try block, while the TempDir is still open; any
        // failure in writing or attaching ends in one logged error and one error message.
        try (TempDir tempDir = new TempDir("objectaction")) {
            File file = createFileInDir(subject, extension, tempDir);
            // The stream is closed before attaching, so every byte is on disk when setFile reads
            // the file and takes its length.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
            }
            action(o, subject, extension, file);
        } catch (Exception e) {
            Log.error("Attach to object (bytes).", e);
            Io.showErrorMessage(AttachementBundle.getString("ATTACH_TO_OBJECT"), AttachementBundle.getString("ERROR_BY_CREATING_FILE"));
        }
    }

    /**
     * Dateiinhalt an Objekt anfügen
     *
     * @param o Objekt, zu dem die Datei gespeichert werden soll
     * @param subject Dateibezeichnung
     * @param extension Dateierweiterung
     * @param text Dateiinhalt
     */
    @Override
    public void action(Object o, String subject, String extension, String text) {
        // Unlike the byte variant, a null target is ignored here without a message.
        try (TempDir tempDir = new TempDir("objectaction")) {
            if (o != null) {
                File file = createFileInDir(subject, extension, tempDir);
                // Text is always written as UTF-8, independent of the platform default charset.
                try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                    out.write(text);
                }
                action(o, subject, extension, file);
            }
        } catch (Exception e) {
            Log.error("Attach to object (text).", e);
            Io.showErrorMessage(AttachementBundle.getString("ATTACH_TO_OBJECT"), AttachementBundle.getString("ERROR_BY_CREATING_FILE"));
        }
    }

    /**
     * Dateiinhalt an Objekt anfügen
     *
     * @param o Objekt, zu dem die Datei gespeichert werden soll
     * @param subject Dateibezeichnung
     * @param extension Dateierweiterung
     * @param file Datei
     */
    @Override
    public void action(Object o, String subject, String extension, File file) {
        try {
            // temporäre Datei anhängen
            if ((file != null) && file.exists()) {
                Attachement attachement = new Attachement(tableName);
                // Anhang mit Dokument verknüpfen
                attachement.setConnectionId(((AbstractDatabaseObject) o).getId());
                // Dateiinhalt und Dateibezeichnung setzen
                attachement.setFile(file);

                // Anhang speichern
                Database.getInstance().getEntityHandler().store(attachement);

                // The success message is shown only after store returned without an exception.
                Io.showInfoMessage(AttachementBundle.getString("ATTACH_TO_OBJECT"), AttachementBundle.getString("ATTACH_TO_OBJECT_SUCCESS"));
            }
        } catch (Exception e) {
            Log.error("Attach to object (file).", e);
            Io.showErrorMessage(AttachementBundle.getString("ATTACH_TO_OBJECT"), AttachementBundle.getString("ERROR_BY_CREATING_FILE"));
        }
    }

    /**
     * Datei mit Bezeichnung subject erstellen
     *
     * @param subject Dateibezeichnung
     * @param extension Dateierweiterung
     * @param dir Verzeichnis, in dem die Datei erstellt wird
     * @return File
     */
    private File createFileInDir(String subject, String extension, File dir) {
        // For example, subject "report" and extension "pdf" give "report.pdf".
        String fileName = subject + "." + extension;
        String path = dir + "/" + fileName;
        File file = new File(path);
        // Both paths are made absolute and normalized before comparing, so a subject such as
        // "../x" with extension "pdf" resolves to the parent of dir and is rejected. The exception
        // reaches the caller's catch and shows the file creation error.
        if (!file.toPath().toAbsolutePath().normalize().startsWith(dir.toPath().toAbsolutePath().normalize())) {
            throw new IllegalArgumentException("File name leads outside of directory: " + fileName);
        }
        return file;
    }

    /**
     * Liefert den Text, der als Beschriftung des Buttons verwendet wird
     *
     * @return {@link String} mit der Bezeichnung der Aktion
     */
    @Override
    public String getActionText() {
        return AttachementBundle.getString("ATTACH_BUTTON_TITLE");
    }

    /**
     * Liefert das Symbol, das als Grafik des Buttons verwendet wird
     *
     * @param size Größe der Grafik
     * @return Grafik der Aktion
     */
    @Override
    public Icon getIcon(int size) {
        return Attachement.getIcon(size);
    }

    /**
     * Liefert einen kurzen Text, der als Tooltip des Buttons verwendet wird
     *
     * @return {@link String} mit dem Tooltip der Aktion
     */
    @Override
    public String getTooltip() {
        return AttachementBundle.getString("ATTACH_TO_OBJECT");
    }

    /**
     * Leitet das Ereignis an den registrierten ActionListener weiter
     *
     * @param e the action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Requires getComponent to have been called first, because the listener is set only there.
        actionListener.actionPerformed(e);
    }
}
