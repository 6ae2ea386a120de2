package net.norvoto.ws.attachement;

import icon.tango.TangoIcon;

import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.Objects;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.commons.Tools;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.database.structure.DatabaseSystemFields;
import net.norvoto.ws.file.FileType;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

/**
 * Objekt für einen Anhang
 *
 */
@Entity(tableName = "", handler = AttachementEntityHandler.class)
public class Attachement extends AbstractDatabaseObject<Attachement> implements Comparable<Attachement> {

    /**
     * Standardgröße des Icons, das die Datei repräsentiert
     */
    public static final int LARGE_THUMBNAIL_SIZE = 64;
    /**
     * Standardgröße des Kleinen Icons, das die Datei repräsentiert
     */
    public static final int SMALL_THUMBNAIL_SIZE = 32;
    /**
     * Maximale Länge des Dateinamens in der Datenbank
     */
    public static final int NAME_LENGTH = 256;
    /**
     * Maximale Länge der Dateierweiterung für das Dateisystem
     */
    public static final int EXTENSION_LENGTH = 32;
    /**
     * Gültigkeitsdauer der where clause für nicht gespeicherte Anhänge in
     * Millisekunden (24 Stunden)
     */
    public static final long VALIDITY_PERIOD = 24 * 60 * 60 * 1000L;

    /**
     * @return Symbol für Anhang liefern
     * @param size Größe des Symbols in px
     */
    public static ImageIcon getIcon(int size) {
        return TangoIcon.get("status/mail-attachment", size);
    }
    /**
     * Objektfelder
     */
//<editor-fold defaultstate="collapsed" desc="Objektfelder">
    /**
     * ID eines Verknüpften Objekts
     */
    public Integer connectionId;

    /**
     * File name without its extension.
     */
    public String fileName;

    /**
     * Extension without the dot, lower-cased by setFile and setExtension.
     */
    public String extension;

    /**
     * Size in bytes.
     */
    public Long size;

    public byte[] content;

    public byte[] smallThumbnail;

    public byte[] largeThumbnail;
//</editor-fold><editor-fold defaultstate="collapsed" desc="Nicht persistent">

    /**
     * Datei als Pfad beim speichern und bei ausführlicher Dateianzeige
     */
    public Path localFile;
//</editor-fold>

    /**
     * Standard Konstruktor
     *
     * @param tableName Name der Tabelle für Anhänge
     */
    public Attachement(String tableName) {
        super(tableName);
    }

    /**
     * Kopiert die Objektfelder von other in das Obekt
     *
     * @param other Objekt, das kopiert werden soll
     */
    @Override
    public void set(Attachement other) {
        // Byte arrays are shared, not copied, and localFile is not transferred.
        super.set(other);
        id = other.id;
        connectionId = other.connectionId;
        fileName = other.fileName;
        extension = other.extension;
        size = other.size;
        content = other.content;
        smallThumbnail = other.smallThumbnail;
        largeThumbnail = other.largeThumbnail;
    }

    /**
     * Bild auf Bildschirmgröße skalieren und 2 iconthumbnail erzeugen
     */
    public void processImage() {
        try {
            ImageIcon fullImageIcon = new ImageIcon(content);
            // Bild nur skalieren, wenn:
            // 1. Option gesetzt ist
            // 2. Bildbreite oder Bildhöhe größer als eingestellte Maximum
            if (Settings.getInstance().get("attachement.imageResizeEnabled", true)) {
                // The default limit is 2048 px. A 4000x3000 image is scaled down, while a
                // 2048x1000 image is left as it is.
                int maxSize = Settings.getInstance().get("attachement.maximumImageSize", 2048);
                if (fullImageIcon.getIconHeight() > maxSize || fullImageIcon.getIconWidth() > maxSize) {
                    BufferedImage fullImage = Tools.resizeImage(fullImageIcon.getImage(), maxSize, 1f);
                    try (ByteArrayOutputStream byteArrayOutputStreamForFullImage = new ByteArrayOutputStream()) {
                        // extension is passed to ImageIO as the format name, for example "png" or
                        // "jpg".
                        ImageIO.write(fullImage, extension, byteArrayOutputStreamForFullImage);
                        // Skaliertes Bild übernehmen
                        content = byteArrayOutputStreamForFullImage.toByteArray();
                    }
                }
            }
            // Both thumbnails are scaled from the original decoded image, not from the resized
            // content.
            BufferedImage smallImage = Tools.resizeImage(fullImageIcon.getImage(), LARGE_THUMBNAIL_SIZE, 1f);
            BufferedImage iconImage = Tools.resizeImage(fullImageIcon.getImage(), SMALL_THUMBNAIL_SIZE, 1f);
            try (ByteArrayOutputStream byteArrayOutputStreamForSmallImage = new ByteArrayOutputStream()) {
                ImageIO.write(smallImage, extension, byteArrayOutputStreamForSmallImage);
                largeThumbnail = byteArrayOutputStreamForSmallImage.toByteArray();
            }
            try (ByteArrayOutputStream byteArrayOutputStreamForIconImage = new ByteArrayOutputStream()) {
                ImageIO.write(iconImage, extension, byteArrayOutputStreamForIconImage);
                smallThumbnail = byteArrayOutputStreamForIconImage.toByteArray();
            }
        } catch (Exception ex) {
            // Any failure is only logged, and fields assigned before the failure keep their new
            // values.
            Log.error("Creating new picture thumbnails.", ex);
        }
    }

    public static void saveAllToDirectory(String tableName, Integer id, String path) {
        try{
        // A null path or a directory that cannot be created ends the method without a message.
        if (path == null) // Abbruch
        {
            return;
        }
        File directory = new File(path);
        if ((!directory.exists()) && (!directory.mkdirs())) // Verzeichnis konnte nicht erstellt werden
        {
            return;
        }

        // Alle Anhänge holen
        Set<Attachement> attachements = new AttachementEntityHandler().getSet(tableName, id);
        if (attachements.size() > 0) {
            for (Attachement attachement : attachements) {
                File target = new File(path + "/" + attachement.toString());
                // An entry whose name leads outside the directory is logged and skipped, and the
                // remaining entries are still written.
                if (!isInsideDirectory(directory, target)) {
                    Log.error("Attachement file name leads outside of target directory: " + attachement.getFileName());
                    continue;
                }
                byte[] data = attachement.getContent();
                try (FileOutputStream fos = new FileOutputStream(target)) {
                    fos.write(data);
                }
            }
        }
        }catch(HeadlessException | IOException ex){
            Log.error("Save all attachements to directory.", ex);
        }
    }

    /**
     * Prüft, ob die Datei innerhalb des Verzeichnisses liegt
     *
     * @param directory Verzeichnis
     * @param file Datei
     * @return <code>true</code>, wenn die Datei im Verzeichnis liegt
     * @throws IOException bei Fehlern beim Auflösen der Pfade
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before comparing. Path.startsWith
        // compares whole name elements, so "/tmp/ab" does not count as inside "/tmp/a".
        Path base = directory.getCanonicalFile().toPath();
        return file.getCanonicalFile().toPath().startsWith(base);
    }

    /**
     * Löscht das Objekt
     */
    @Override
    public void clear() {
        // size and localFile are not reset here.
        super.clear();
        id = null;
        connectionId = null;
        fileName = null;
        extension = null;
        content = null;
        smallThumbnail = null;
        largeThumbnail = null;
    }

    /**
     * @return Dateiinhalt liefern
     */
    public byte[] getContent() {
        // A set localFile takes precedence over the database, and this method never returns the
        // content field itself. A read error is logged and gives null.
        if (localFile != null) {
            try {
                return Files.readAllBytes(localFile);
            } catch (IOException ex) {
                Log.error("Load attachement content from file.", ex);
                return null;
            }
        } else {
            // Content is stored zipped in the database and unzipped here. If no row matches the
            // id, the result is null.
            return Database.getInstance().queryWithRetry("Load attachement content.", () -> {
                try (Statement st = Database.getInstance().createStatement(); ResultSet r = st.executeQuery("SELECT CONTENT FROM " + tableName + " WHERE " + tableName + "_ID =" + id)) {
                    if (r.next()) {
                        Blob blob = r.getBlob(1);
                        // JDBC Blob positions start at 1, so this reads the whole blob.
                        return ZipUtils.unzipByteArray(blob.getBytes(1, (int) blob.length()));
                    }
                }
                return null;
            });
        }
    }

    /**
     * Lädt die Datei in das Objekt
     *
     * @param f aus der Datei gelesen werden soll
     */
    public void setFile(File f) {
        // A null file or a directory leaves all fields unchanged.
        if (f != null && !f.isDirectory()) {
            try (FileChannel channel = FileChannel.open(f.toPath(), StandardOpenOption.READ)) {
                ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
                channel.read(buffer);
                buffer.flip();
                // Fields are only updated after the content was read; size is taken from the file length.
                fileName = FileUtils.extractFileNameWithoutExtension(f.getName());
                extension = FileUtils.extractFileExtension(f.getName()).toLowerCase();
                size = f.length();
                content = buffer.array();
            } catch (IOException e) {
                Log.error("Read file content.", e);
            }
        }
    }

    /**
     * Setzt Bytes als Inhalt der Datei
     *
     * @param content Byte Array
     */
    public void setContent(byte[] content) {
        // A null content gives size 0.
        size = content == null ? 0 : (long) content.length;
        this.content = content;
    }

    /**
     * Liefert extension.
     *
     * @return Dateierweiterung
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Setzt extension.
     *
     * @param extension Dateierweiterung
     */
    public void setExtension(String extension) {
        // Trimmed and lower-cased like in setFile, so extension must not be null.
        this.extension = extension.trim().toLowerCase();
    }

    /**
     * Liefert File ohne Dateiendung.
     *
     * @return Dateibezeichnung
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Setzt File (ohne Erweiterung).
     *
     * @param fileName Dateibezeichnung
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * connectionId
     *
     * @return verknüpfte ID
     */
    public Integer getConnectionId() {
        return connectionId;
    }

    /**
     * connectionId
     *
     * @param connectionId ID, mit der dieses Objekt verknüpft werden soll
     */
    public void setConnectionId(Integer connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * Liefert das große Icon
     *
     * @return icon byte array
     */
    public byte[] getLargeThumbnail() {
        return largeThumbnail;
    }

    /**
     * Setzt das grosse Icon
     *
     * @param largeThumbnail icon byte array
     */
    public void setLargeThumbnail(byte[] largeThumbnail) {
        this.largeThumbnail = largeThumbnail;
    }

    /**
     * Liefert das kleine Icon
     *
     * @return icon byte array
     */
    public byte[] getSmallThumbnail() {
        return smallThumbnail;
    }

    /**
     * Setzt das kleine Icon
     *
     * @param smallThumbnail icon byte array
     */
    public void setSmallThumbnail(byte[] smallThumbnail) {
        this.smallThumbnail = smallThumbnail;
    }

    /**
     * Liefert eine passend große ImageIcon Instanz
     *
     * @param size gewünschte Größe
     * @return ImageIcon, falls vorhanden, sonst Symbol des Dateityps
     */
    public Icon getThumbnail(int size) {
        ImageIcon icon = null;
        // The small thumbnail serves sizes up to 32 and is scaled down below 32. Larger sizes, or
        // a missing small thumbnail, use the large one, which is scaled unless the size is exactly
        // 64. For example, 16 scales the small thumbnail and 48 scales the large one.
        if ((size <= SMALL_THUMBNAIL_SIZE) && (smallThumbnail != null) && (smallThumbnail.length > 0)) {
            // Kleines Icon
            icon = new ImageIcon(smallThumbnail);
            if (size < SMALL_THUMBNAIL_SIZE) {
                icon = Tools.scaleImageIcon(icon, size);
            }
        } else if ((largeThumbnail != null) && (largeThumbnail.length > 0)) {
            // Großes Bild
            icon = new ImageIcon(largeThumbnail);

            if ((size < LARGE_THUMBNAIL_SIZE) || (size > LARGE_THUMBNAIL_SIZE)) {
                icon = Tools.scaleImageIcon(icon, size);
            }
        }
        // With neither thumbnail available, the icon of the file type for the extension is
        // returned.
        if (icon == null) {
            // Symbol des Dateityps zurückgeben
            return FileType.typeForExtension(extension).getIcon(size);
        } else {
            return icon;
        }
    }

    /**
     * equals
     *
     * @param obj other
     * @return {@link Boolean}
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses only id, fileName, extension and size, and ignores content and thumbnails.
        // hashCode uses the same four fields and must be kept in step with this method.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Attachement other = (Attachement) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        if (!Objects.equals(this.fileName, other.fileName)) {
            return false;
        }
        if (!Objects.equals(this.extension, other.extension)) {
            return false;
        }
        if (!Objects.equals(this.size, other.size)) {
            return false;
        }
        return true;
    }

    /**
     * hashCode
     *
     * @return int
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 83 * hash + Objects.hashCode(this.id);
        hash = 83 * hash + Objects.hashCode(this.fileName);
        hash = 83 * hash + Objects.hashCode(this.extension);
        hash = 83 * hash + Objects.hashCode(this.size);
        return hash;
    }

    /**
     * Liefert size.
     *
     * @return the size in bytes
     */
    public Long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return fileName + (extension == null ? "" : "." + extension);
    }

    /**
     * @return ToolTip-Text mit Datenstand Dateigröße, Typ, ...
     */
    public String getToolTipText() {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<strong>").append(toString()).append("</strong><br>");
        // Tabelle
        builder.append("<table border=0 cellpadding=0 cellspacing=1>");
        // Größe
        builder.append("<tr><td>")
                .append(AttachementBundle.getString("ATTACHEMENT_SIZE"))
                .append(":")
                .append("</td><td style=\"width: 10px;\"></td><td>")
                .append(size == null ? "" : FileUtils.sizeToString(size))
                .append("</td></tr><tr><td>");
        // Datum
        builder.append(AttachementBundle.getString("ATTACHEMENT_DATE"))
                .append(":")
                .append("</td><td style=\"width: 10px;\"></td><td>")
                .append(creationTime == null ? "" : Format.getDateFormat().format(creationTime))
                .append("</td></tr>");

        // Tabelle abschließen
        builder.append("</table>");
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Datei aus Datenbank löschen
     */
    public void delete() {
        try {
            // An attachment without an id has never been stored, so there is nothing to delete.
            if (id == null) {
                return;
            }
            Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + tableName + " WHERE " + tableName + "_ID = " + id);
            // The object is cleared only after the delete statement returned without an exception.
            clear();
        } catch (Exception e) {
            Log.error("Delete attachement.", e);
        }
    }

    /**
     * Alle temporären Anhänge eines Typs zu einer Verbindung löschen
     *
     * @param tableName Tabellenname
     * @param id referenzierte ID
     */
    public static void deleteTemporaryAttachements(String tableName, Integer id) {
        // Deletes every row connected to id, whatever the sign of id.
        Database.getInstance().getQueryExecutor().executeUpdate("DELETE FROM " + tableName + " WHERE CONNECTION_ID = " + id);
    }

    /**
     * Temporäre Anhänge mit der ID des Objektes verknüpfen
     *
     * @param tableName Name der Tabelle für die Anhänge
     * @param id ID am Objekt
     * @param newConnectionId ID des Objektes
     */
    public static void finalizeTemporaryAttachements(String tableName, Integer id, Integer newConnectionId) {
        // Without a target id, the error is only logged and the rows keep their temporary id.
        if (newConnectionId == null) {
            Log.error("New attachement connection id is null.");
        } else {
            // Moves all attachments from the temporary id to the final object id in a single
            // update.
            Database.getInstance().getQueryExecutor().executeUpdate("UPDATE " + tableName + " SET CONNECTION_ID = " + newConnectionId + " WHERE CONNECTION_ID = " + id);
        }
    }

    /**
     * Löscht alle temporären Anhänge, die älter als VALIDITY_PERIOD sind
     *
     * @param tableName Name der Tabelle für die Anhänge
     */
    public static void deleteOldAttachements(String tableName) {
        if (tableName == null) {
            Log.error("Attachement table name is null.");
        } else {
            // Only rows with a negative CONNECTION_ID count as temporary. A row is deleted once
            // its creation time is more than VALIDITY_PERIOD (86,400,000 ms, which is 24 hours) in
            // the past.
            Database.getInstance()
                    .getQueryExecutor()
                    .executeUpdate("DELETE FROM " + tableName + " WHERE CONNECTION_ID < 0 AND " + DatabaseSystemFields.SYSTEM_CREATION_TIME + " < TIMESTAMP('" + new Timestamp(System.currentTimeMillis() - VALIDITY_PERIOD) + "')");
        }
    }

    // <editor-fold defaultstate="collapsed" desc="ObjectDescription">
    @Override
    public String getObjectName() {
        return AttachementBundle.getString("ATTACHEMENT");
    }

    public Icon getObjectIcon(int size) {
        return getIcon(size);
    }
    // </editor-fold>

    @Override
    public int compareTo(Attachement o) {
        // null sorts before any attachment, and null names or extensions sort first. Names, then
        // extensions, are compared lower-cased with the default Collator. Because id and size are
        // ignored, two attachments can compare as 0 while equals is false, and a sorted set keeps
        // only one of them.
        if (o == null) {
            return 1;
        } else {
            int result = 0;
            if (fileName == null) {
                if (o.fileName == null) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (o.fileName == null) {
                result = 1;
            } else {
                Collator collator = Collator.getInstance();
                result = collator.compare(fileName.toLowerCase(), o.fileName.toLowerCase());
            }
            if (result == 0) {
                if (extension == null) {
                    if (o.extension == null) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (o.extension == null) {
                    result = 1;
                } else {
                    Collator collator = Collator.getInstance();
                    result = collator.compare(extension.toLowerCase(), o.extension.toLowerCase());
                }
            }
            return result;
        }
    }
}
