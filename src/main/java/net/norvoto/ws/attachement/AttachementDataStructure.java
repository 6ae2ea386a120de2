/*
 * Declares the attachement table under a table name supplied by the subclass and upgrades data
 * written by older schema versions. build registers one table whose primary key column is named
 * after the table plus "_ID". afterRepair adds an index on the connection column. convert runs
 * version-gated steps and reports false if any step failed. clearTransactionalData deletes rows by
 * a caller-supplied condition. Every SQL string here is built from the same tableName field.
 */
package net.norvoto.ws.attachement;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.norvoto.commons.Tools;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.query.DatabaseQueryExecutor;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;

/**
 * Data structure for the <code>Attachement</code>. Contains all necessary database
 * tables and also converter methods to maintain upward compatibility.
 */
public abstract class AttachementDataStructure extends AbstractDataStructure {

  private final String tableName;
  /**
   * Target schema version that convert upgrades toward: a stored version of 3.05 runs both steps
   * in convert, 3.1 runs only the privilege step, and 3.11 runs neither.
   */
  public static final BigDecimal VERSION = new BigDecimal("3.11");

  public AttachementDataStructure(String name) {
    tableName = name;
  }

  @Override
  public final void build() {
    addTable(
      new Table(tableName, null, AttachementBundle.getString("ATTACHEMENT")) {

      @Override
      public void initialize() {
        // The key column takes the table's own name, e.g. table "X_ATTACHEMENT" gives
        // "X_ATTACHEMENT_ID", and the entity handler reads and updates rows through that same
        // name.
        addField(new Field(AttachementDataStructure.this.tableName + "_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
        addField(new Field("CONNECTION_ID", "INTEGER"));
        addField(new Field("NAME", "VARCHAR(256)"));
        addField(new Field("EXTENSION", "VARCHAR(32)"));
        addField(new Field("SIZE", "BIGINT"));
        addField(new Field("CONTENT", "BLOB(16M)"));
        addField(new Field("LARGE_THUMBNAIL", "BLOB(16384)"));
        addField(new Field("SMALL_THUMBNAIL", "BLOB(4096)"));
      }

    });
  }

  @Override
  public void afterRepair() throws Exception {
    DatabaseQueryExecutor executor = Database.getInstance().getQueryExecutor();

    // CONNECTION_ID is the column that the per-object attachement lookup filters on, so this index
    // serves that query.
    executor.executeUpdate("CREATE INDEX " +tableName+ "_CONNECTION_INDEX" +
      " ON " +tableName+ " (CONNECTION_ID)");
  }

  @Override
  public String getKey() {
    return "attachement";
  }

  @Override
  public BigDecimal getVersion() {
    return VERSION;
  }

  @Override
  public boolean convert(Connection connection, BigDecimal version) {
    boolean result = true;

    // A version of zero skips conversion; otherwise schemas older than 3.1 get their missing
    // thumbnails regenerated.
    if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.1")) < 0) {
      try {
        // The query is read completely and its statement closed before any attachement is loaded
        // or stored, so no store runs while this cursor is still open.
        Map<Integer, String> extensions = new HashMap<>();
        try (
          Statement statement = connection.createStatement();
          ResultSet resultSet = statement.executeQuery(
            "SELECT " +tableName+ "_ID, EXTENSION FROM " +tableName+
            " WHERE LARGE_THUMBNAIL IS NULL OR SMALL_THUMBNAIL IS NULL")) {
          while (resultSet.next()) {
            extensions.put(resultSet.getInt(1), resultSet.getString(2));
          }
        }

        Set<Map.Entry<Integer, String>> entrySet = extensions.entrySet();
        // One instance is reused for every row: setting the id and loading overwrites all its
        // fields before each store.
        Attachement attachement = new Attachement(tableName);
        for (Map.Entry<Integer, String> e : entrySet) {
          // Only rows whose extension is a readable image format are touched, because storing an
          // image loads its content and builds the missing thumbnails.
          if (Tools.getSupportedReadImageFormats().contains(e.getValue())) {
            attachement.setId(e.getKey());
            Database.getInstance().getEntityHandler().load(attachement);
            Database.getInstance().getEntityHandler().store(attachement);
          }
        }
      } catch (Exception e) {
        logError(e, version, VERSION, "Set new privileges.");
        // A failure here marks the conversion as failed but still lets the privilege step below
        // run.
        result = false;
      }
    }

    // Upgrades from below 3.11 register the attachement privileges as defaults.
    if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.11")) < 0) {
      try {
        Privilege.addDefaultPrivileges(new Privilege[] {
          AttachementPrivilege.CREATE_ATTACHEMENT,
          AttachementPrivilege.DELETE_ATTACHEMENT,
          AttachementPrivilege.DELETE_OTHERS_ATTACHEMENT,
          AttachementPrivilege.MODIFY_SETTINGS,
          AttachementPrivilege.OPEN_ATTACHEMENT,
          AttachementPrivilege.SAVE_ATTACHEMENT
        });
      } catch (Exception e) {
        logError(e, version, VERSION, "Set new privileges.");
        result = false;
      }
    }

    return result;
  }

  /**
   * Deletes all attachements of the table that match the given SQL condition.
   */
  @Override
  public void clearTransactionalData(String condition) throws Exception {
    // The condition is appended as given, so it must be a complete SQL predicate over this table's
    // columns.
    Database.getInstance().getQueryExecutor().executeUpdate(
      "DELETE FROM " +tableName+ " WHERE " +condition);
  }

}
