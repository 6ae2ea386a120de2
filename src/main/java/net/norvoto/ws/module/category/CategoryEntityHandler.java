/*
 * Maps Category objects to rows of the table each category names, locating the key column by the
 * "<table>_ID" convention. load fills id, name and path from a result row and then runs the base
 * handler's load. store inserts when id is null and otherwise updates, then sets the id from
 * executeStore. delete removes the category's row together with every row lying under its full
 * path. Both writes run through updateWithRetry.
 */
package net.norvoto.ws.module.category;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

/**
 * Loads and stores categories in the table the category names, and deletes a category with its
 * subcategories.
 */
public class CategoryEntityHandler extends EntityLogic<Category> {

    @Override
    protected String getTableName(Category x) {
        return x.getTableName();
    }

    @Override
    public void load(ResultSet r, Category x) throws Exception {
        // getObject keeps a SQL NULL key as null instead of turning it into 0.
        x.id = (Integer) r.getObject(x.getTableName() + "_ID");
        x.name = r.getString("NAME");
        x.path = r.getString("PATH");
        super.load(r, x);
    }

    @Override
    public boolean store(Category x) {
        String table = x.getTableName();
        return Database.getInstance().updateWithRetry("Insert / Update category.", () -> {
            // A null id chooses an INSERT prepared to return generated keys; otherwise an UPDATE
            // that takes the id as its third parameter.
            try (PreparedStatement p = x.id == null
                    ? Database.getInstance().prepareStatement("INSERT INTO " + table + " (NAME,PATH) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS)
                    : Database.getInstance().prepareStatement("UPDATE " + table + " SET NAME=?,PATH=? WHERE " + table + "_ID=?")) {
                p.setString(1, x.name);
                p.setString(2, x.path);
                if (x.id != null) {
                    p.setInt(3, x.id);
                }
                // The id becomes executeStore's result for the old id; CategoryTree then selects a
                // newly added category by this id.
                x.id = new PreparedStatementExtension(p).executeStore(x.id);
            }
            return true;
        });
    }

    @Override
    public boolean delete(Category x) {
        String table = x.getTableName();
        return Database.getInstance().updateWithRetry("Delete category.", () -> {
            try (PreparedStatement p = Database.getInstance().prepareStatement(
                    "DELETE FROM " + table + " WHERE " + table + "_ID=? OR PATH=? OR PATH LIKE ?")) {
                p.setInt(1, x.id);
                p.setString(2, x.getFullPathString());
                p.setString(3, x.getFullPathString() + Category.SEPARATOR + "%");
                p.executeUpdate();
            }
            return true;
        });
    }
}
