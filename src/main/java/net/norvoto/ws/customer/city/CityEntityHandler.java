/*
 * Maps city rows to City objects and writes them back. load copies CITY_ID, NAME, POSTCODE and
 * STATE_NAME into a City before the base class reads the rest. store skips empty cities and ones
 * for which findSimilar reports true. Otherwise it runs an INSERT or an UPDATE inside
 * Database.updateWithRetry, and after an insert the generated key becomes the city's id.
 */
package net.norvoto.ws.customer.city;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

public class CityEntityHandler extends EntityLogic<City> {

  /**
   * The column order in both statements fixes the binding order in store: NAME, POSTCODE,
   * STATE_NAME, and then CITY_ID last for the update.
   */
  private static final String INSERTION_STATEMENT;
  private static final String UPDATE_STATEMENT;
  static {
    INSERTION_STATEMENT = "INSERT INTO CITY ("
        + "NAME, " + "POSTCODE," + "STATE_NAME"
        + ") VALUES ( ?,?,? )";

    UPDATE_STATEMENT = "UPDATE CITY SET "
        + "NAME = ?," + "POSTCODE = ?," + "STATE_NAME = ? "
        + "WHERE CITY_ID = ?";
  }

  @Override
  public void load(ResultSet r, City x) throws Exception {
    x.id = (Integer) r.getObject("CITY_ID");
    x.postcode = r.getString("POSTCODE");
    x.cityName = r.getString("NAME");
    x.state = r.getString("STATE_NAME");
    super.load(r, x);
  }

  @Override
  public boolean store(City x) {
    if (x.isEmpty()) {
      return false;
    }
    if (x.findSimilar()) {
      return true;
    }
    return Database.getInstance().updateWithRetry("Insert / Update city.", () -> {
      PreparedStatement p;
      // A null id selects the INSERT and asks for generated keys. A set id selects the UPDATE,
      // which needs the id as its fourth parameter.
      if (x.id == null) {
        p = Database.getInstance().prepareStatement(INSERTION_STATEMENT, Statement.RETURN_GENERATED_KEYS);
      } else {
        p = Database.getInstance().prepareStatement(UPDATE_STATEMENT);
      }

      try {
      PreparedStatementExtension pse = new PreparedStatementExtension(p);
      pse.setString(StringUtils.maximizeString(x.cityName, City.NAME_LENGTH, false), false);
      pse.setString(StringUtils.maximizeString(x.postcode, City.POST_CODE_LENGTH, false), false);
      pse.setString(StringUtils.maximizeString(x.state, City.STATE_CODE_LENGTH, false), false);

      if (x.id != null) {
        pse.setInt(x.id);
      }

      p.executeUpdate();

      // Only inserts read keys. If none come back, the id stays null, loadSystemData is skipped
      // and the lambda still returns true.
      if (x.id == null) {
        try (ResultSet keys = p.getGeneratedKeys()) {
          if (keys != null) {
            if (keys.next()) {
              x.id = keys.getInt(1);
            }
          }
        }
      }

      } finally {
        p.close();
      }

      if (x.id != null) {
        loadSystemData(x);
      }

      return true;
    });
  }

}
