/*
 * Maps NUMBER_RANGE rows to NumberRange objects and back. load copies each column into the
 * entity's fields, then passes the row to the base class. store picks INSERT or UPDATE by whether
 * the id is null and binds the seven data columns in statement order; after an insert it takes the
 * generated key as the id and reloads system data. hasPrefix and loadList are static queries
 * through the shared Database instance, and loadList hands a built condition string to the generic
 * entity handler.
 */
package net.norvoto.ws.numberrange.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.numberrange.structure.NumberRange;
import net.norvoto.ws.numberrange.structure.NumberRangeCategories;
import net.norvoto.ws.numberrange.structure.NumberRangeCategory;

public class NumberRangeEntityHandler<T extends NumberRange> extends EntityLogic<T> {

    /**
     * The placeholder order in both statements matches the bind order in store; UPDATE adds the id
     * as an eighth parameter for its WHERE clause.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO NUMBER_RANGE (ELECTRONIC,CATEGORY,SAMPLE,CLOSED,PREFIX,DIGITS,LATEST) VALUES (?,?,?,?,?,?,?)";
    private static final String UPDATE_STATEMENT = "UPDATE NUMBER_RANGE SET ELECTRONIC=?,CATEGORY=?,SAMPLE=?,CLOSED=?,PREFIX=?,DIGITS=?,LATEST=? WHERE NUMBER_RANGE_ID=?";

    @Override
    public void load(ResultSet resultSet ,T x)  throws Exception {
        x.id = resultSet.getInt("NUMBER_RANGE_ID");
        x.electronic = resultSet.getBoolean("ELECTRONIC");
        // The CATEGORY column holds a category key, mapped back to a category object here; store
        // writes category.key, so the two directions match.
        x.category = NumberRangeCategories.findCategory(resultSet.getString("CATEGORY"));
        x.sample = resultSet.getBoolean("SAMPLE");
        x.closed = resultSet.getBoolean("CLOSED");
        x.prefix = resultSet.getString("PREFIX");
        x.digits = resultSet.getInt("DIGITS");
        x.latest = resultSet.getInt("LATEST");

        super.load(resultSet, x);
    }

    @Override
    public boolean store(T x) {
        // The work is a lambda passed to updateWithRetry, and the null-id test inside it decides
        // insert or update each time it runs.
        return Database.getInstance().updateWithRetry("Insert / Update number range.",() -> {
            // A null id means a new record, so it is inserted and generated keys are requested;
            // otherwise the existing row is updated without keys.
            try (PreparedStatement statement = Database.getInstance().prepareStatement(x.id == null ? INSERT_STATEMENT : UPDATE_STATEMENT,
                    x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
                PreparedStatementExtension pse = new PreparedStatementExtension(statement);

                // Booleans are written as 0/1 shorts, which getBoolean in load reads back as
                // false/true.
                pse.setShort((short) (x.electronic ? 1 : 0));
                pse.setString(x.category == null ? null : x.category.key, false);
                pse.setShort((short) (x.sample ? 1 : 0));
                pse.setShort((short) (x.closed ? 1 : 0));
                pse.setString(x.prefix,true);
                pse.setInt(x.digits);
                pse.setInt(x.latest);

                // Only UPDATE has the eighth placeholder, so the id is bound only when it is
                // present.
                if (x.id != null) pse.setInt(x.id);

                statement.executeUpdate();

                if (x.id == null) {
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        // The first generated key becomes the id; if no key row comes back, the id
                        // stays null and the reload below is skipped.
                        if (keys != null && keys.next()) x.id = keys.getInt(1);
                    }
                }

                statement.close();

                if (x.id != null) {
                    loadSystemData(x);
                }

                return true;
            }
        });
    }

    public static boolean hasPrefix(String prefix) {
        Boolean hasPrefix = Database.getInstance().queryWithRetry("Check number range prefix existence.",() -> {
            try (PreparedStatement statement = Database.getInstance().prepareStatement("SELECT COUNT(*) FROM NUMBER_RANGE WHERE PREFIX = ?")) {
                PreparedStatementExtension pse = new PreparedStatementExtension(statement);

                pse.setString(prefix, true);

                ResultSet result = statement.executeQuery();

                return (result.next() && result.getInt(1) > 0) ? true : null;
            }
        });

        return hasPrefix != null;
    }

    public static List<NumberRange> loadList(boolean onlyOpened, NumberRangeCategory category) {
        // Both filters are optional: onlyOpened true with a category key K gives "CLOSED=0 AND
        // CATEGORY='K'", and onlyOpened false with a null category leaves the condition empty.
        String condition = "";

        if (onlyOpened) condition += "CLOSED=0";

        if (category != null) {
            // The AND joiner is added only when both filters apply.
            if (onlyOpened) condition += " AND ";
            condition += "CATEGORY='"+category.key+"'";
        }

        return Database.getInstance().getEntityHandler().loadList(NumberRange.class, condition);
    }
}
