package net.norvoto.ws.attachement;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.TreeSet;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.commons.Tools;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.commons.file.ZipUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.system.Log;

/**
 * DAO responsible for the storing of attachment entities.
 */
public class AttachementEntityHandler extends EntityLogic<Attachement> {

  @Override
  protected String getTableName(Attachement x) {
    return x.getTableName();
  }

  /**
   * Gets all attachements that refer to a specific object ID from a specific
   * attachement table.
   * 
   * @param tableName An arbitrary table name following the attachement
   *   convention for building table names.
   * @param id ID of the object to which the attachements refer.
   * @return All atachements of the object.
   */
  public TreeSet<Attachement> getSet(final String tableName, final Integer id) {
    // The set is sorted by the natural ordering of Attachement. A null id returns it empty without
    // querying the database.
    final TreeSet<Attachement> set = new TreeSet<>();
    if (id == null) return set;
  
    return Database.getInstance().queryWithRetry("Load attachement set.", () -> {
        try (Statement st = Database.getInstance().createStatement();
             ResultSet r = st.executeQuery("SELECT * FROM " + tableName + " WHERE " + "CONNECTION_ID = " + id)) {
            while (r.next()) {
              Attachement a = new Attachement(tableName);
              load(r, a);
              set.add(a);
            }
        }
        return set;
    });

  }

  @Override
  public void load(ResultSet r, Attachement x) throws Exception {
    // getObject with a cast gives null for SQL NULL instead of 0. The column names must match
    // those defined in the data structure.
    x.id = (Integer) r.getObject(x.tableName+"_ID");
    x.connectionId = (Integer) r.getObject("CONNECTION_ID");
    x.fileName = (String) r.getObject("NAME");
    x.extension = (String) r.getObject("EXTENSION");
    x.size = (Long) r.getObject("SIZE");
    // Content is not loaded directly to prevent storing wrong content on object.
    x.content = null;
    Blob blob = r.getBlob("SMALL_THUMBNAIL");
    // The length is cast to int, which holds because the thumbnail columns allow at most 16384
    // bytes.
    x.smallThumbnail = blob == null ? null : blob.getBytes(1, (int) blob.length());
    blob = r.getBlob("LARGE_THUMBNAIL");
    x.largeThumbnail = blob == null ? null : blob.getBytes(1, (int) blob.length());
    super.load(r, x);
  }

  @Override
  public boolean store(final Attachement x) {
    // A null table name is logged, and nothing is stored.
    if (!checkTable(x.tableName, "store")) return false;

    Attachement.deleteOldAttachements(x.tableName);

    // load always leaves content null. A stored image missing a thumbnail therefore has its
    // content fetched first, so processImage has data to work from.
    if (Tools.getSupportedReadImageFormats().contains(x.extension)) {
      if (x.id != null && x.content == null) {
        if (x.smallThumbnail == null || x.largeThumbnail == null) {
          // Need to load content from database, to create thumbnails if they are null.
          x.content = x.getContent();
        }
      }

      x.processImage();
    }

    // The UPDATE writes the content column too, so a stored attachement needs its content.
    if (x.id != null && x.content == null) {
      x.content = x.getContent();
    }

    return Database.getInstance().updateWithRetry("Insert / Update attachement.", () -> {
        // Content is always zipped before it is written. Thumbnails are written as they are, and a
        // missing thumbnail becomes a null stream.
        try (ByteArrayInputStream contentInputStream = new ByteArrayInputStream(ZipUtils.zipByteArray(x.content));
             ByteArrayInputStream smallThumbnailInputStream = x.smallThumbnail == null ? null : new ByteArrayInputStream(x.smallThumbnail);
             ByteArrayInputStream largeThumbnailInputStream = x.largeThumbnail == null ? null : new ByteArrayInputStream(x.largeThumbnail);
             PreparedStatement p = Database.getInstance().prepareStatement(x.id == null
                     ? "INSERT INTO " + x.tableName + " ( CONNECTION_ID, NAME, EXTENSION, SIZE, CONTENT, SMALL_THUMBNAIL, LARGE_THUMBNAIL) VALUES (?,?,?,?,?,?,?)"
                     : "UPDATE " + x.tableName + " SET CONNECTION_ID=?, NAME=?, EXTENSION=?, SIZE=?, CONTENT=?, SMALL_THUMBNAIL=?, LARGE_THUMBNAIL=? WHERE " + x.tableName + "_ID=?",
                     x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);) {
          PreparedStatementExtension pse = new PreparedStatementExtension(p);

          // Only new attachements are deduplicated. If an identical row exists, nothing is
          // inserted, store returns true and x.id stays null. exists may rename the file, so the
          // check repeats until the name no longer changes.
          if (x.id == null) {
            do {
              String name = x.fileName;
              if (exists(x)) return true;
              // Repeat if the file name was changed to prevent other
              //  files from having this name previously.
              // Performs repetitive calls of the exists method until a unique
              //  name (unique for this attachement) is found.
              if (name.equals(x.fileName)) break;
            } while (true);
          }

          // Parameters follow the placeholder order shared by INSERT and UPDATE. The ID comes last
          // and is bound for UPDATE only.
          pse.setInt(x.connectionId);
          // Name and extension are cut to the column widths of 256 and 32.
          pse.setString(StringUtils.maximizeString(x.fileName, Attachement.NAME_LENGTH, false), false);
          pse.setString(StringUtils.maximizeString(x.extension, Attachement.EXTENSION_LENGTH, false), false);
          pse.setLong(x.size);
          pse.setBlob(contentInputStream);
          pse.setBlob(smallThumbnailInputStream);
          pse.setBlob(largeThumbnailInputStream);
          if (x.id != null) {
            pse.setInt(x.id);
          }

          p.executeUpdate();
          // Generated keys are requested only for INSERT, so the new ID is read back only there.
          if (x.id == null) {
            try (ResultSet keys = p.getGeneratedKeys()) {
              if (keys != null && keys.next()) {
                x.id = keys.getInt(1);
              }
            }
          }
          p.close();

          if (x.id != null) loadSystemData(x);
        }

        return true;
    });
  }

  private static boolean checkTable(final String tableName, final String method) {
    if (tableName == null) {
      Log.error("Attachement table name is null in method "+ method +".");
      return false;
    }

    return true;
  }

  /**
   * Checks if the attachement exists in the database. If an attachement with
   * the same file name already exists but is not the same as in the given
   * attachement, then the suffix of the given attachement is changed to a
   * number to prevent that it has the same name as the other attachement upon
   * storing it to the database.
   * 
   * @param x Attachement to check
   * @return <code>true</code> if attachement with same name and content
   *   exists, otherwise <code>false</code>.
   */
  private boolean exists(final Attachement x) throws Exception {
    return Database.getInstance().updateWithRetry("Attachement existence.", () -> {
        // An empty extension is treated like null and matched with IS NULL.
        boolean hasExtension = x.extension != null && !x.extension.isEmpty();
        try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT * FROM " + x.tableName + " WHERE "
                     + (x.connectionId == null ? "CONNECTION_ID IS NULL" : "CONNECTION_ID = " + x.connectionId)
                     + " AND NAME = ?"
                     + (hasExtension ? " AND EXTENSION = ?" : " AND EXTENSION IS NULL"), Statement.NO_GENERATED_KEYS)) {
            p.setString(1, x.fileName);
            if (hasExtension) {
              p.setString(2, x.extension);
            }
            try (ResultSet r = p.executeQuery()) {
              boolean has = false;
              while (r.next()) {
                Attachement a = new Attachement(x.tableName);
                load(r, a);
                // A row counts as a duplicate only if size and content bytes both equal those of
                // x.
                if (x.size.longValue() == r.getLong("SIZE") && Arrays.equals(x.content, a.getContent())) {
                  return true;
                } else {
                  has = true;
                }
              }
              // A name clash with different content moves fileName one step on via nextFileName.
              // The loop in store then checks the new name.
              if (has) x.fileName = FileUtils.nextFileName(x.fileName);
              return false;
            }
        }
    });
  }
}
