package net.norvoto.ws.module.category;

import icon.tango.TangoIcon;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.module.ModuleBundle;

/**
 * A category of a category table. Categories form a tree: PATH holds the full path of the
 * parent ("" for a top category) and NAME the category's own name, so the full path of a
 * category is PATH + "/" + NAME, e.g. "/Partners/Suppliers".
 */
@Entity(tableName = "CATEGORY", handler = CategoryEntityHandler.class)
public class Category extends AbstractDatabaseObject<Category> {

    public static final String SEPARATOR = "/";

    public String name;
    public String path = "";

    /**
     * @param tableName the category table, e.g. "CUSTOMER_CATEGORY"
     */
    public Category(String tableName) {
        super(tableName);
    }

    /**
     * @return the first category of the table with this name, or null
     */
    public static Category getCategoryForName(String tableName, String name) {
        List<Category> list = load(tableName, " WHERE NAME = ?", name);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return every category of the table, parents before their children
     */
    public static List<Category> getCategories(String tableName) {
        return load(tableName, " ORDER BY PATH, NAME");
    }

    private static List<Category> load(String tableName, String condition, String... parameters) {
        List<Category> list = Database.getInstance().queryWithRetry("Load categories from table " + tableName, () -> {
            List<Category> result = new ArrayList<>();
            try (PreparedStatement p = Database.getInstance().prepareStatement("SELECT * FROM " + tableName + condition)) {
                for (int i = 0; i < parameters.length; i++) {
                    p.setString(i + 1, parameters[i]);
                }
                try (ResultSet r = p.executeQuery()) {
                    while (r.next()) {
                        Category category = new Category(tableName);
                        Database.getInstance().getEntityHandler().load(r, category);
                        result.add(category);
                    }
                }
            }
            return result;
        });
        return list != null ? list : new ArrayList<>();
    }

    public String getCategoryName() {
        return name;
    }

    /**
     * @param fullPath the full path, e.g. "/Partners/Suppliers"; a plain name makes a top
     * category
     */
    public void setCategoryNameAndPath(String fullPath) {
        String p = fullPath.startsWith(SEPARATOR) ? fullPath : SEPARATOR + fullPath;
        int i = p.lastIndexOf(SEPARATOR);
        path = p.substring(0, i);
        name = p.substring(i + 1);
    }

    public String getFullPathString() {
        return path + SEPARATOR + name;
    }

    @Override
    public String getObjectName() {
        return ModuleBundle.getString("CATEGORY");
    }

    @Override
    public Icon getObjectIcon(int size) {
        return TangoIcon.get("places/folder", size);
    }

    @Override
    public void clear() {
        super.clear();
        name = null;
        path = "";
    }

    @Override
    public String toString() {
        return name;
    }
}
