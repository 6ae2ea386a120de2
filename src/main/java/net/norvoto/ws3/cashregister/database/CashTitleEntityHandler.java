/*
 * Maps CASH_TITLE rows to CashTitle objects and back, and looks up a title by type and
 * description. Inside the database retry helper, store inserts a title that has no id and reads
 * back its generated key, or updates the row with that id. findTitleForTypeAndDescription rejects
 * a missing type or an empty description with a logged error, and otherwise returns the first
 * matching row or null.
 */
package net.norvoto.ws3.cashregister.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.system.Log;
import net.norvoto.ws3.cashregister.structure.CashTitle;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

public class CashTitleEntityHandler extends EntityLogic<CashTitle> {

    /**
     * store binds these three columns in this order, and the UPDATE adds CASH_TITLE_ID as a fourth
     * parameter.
     */
    private static final String INSERTION_STATEMENT = "INSERT INTO CASH_TITLE (TITLE_TYPE,DESCRIPTION,VALUE) VALUES (?,?,?)";
    private static final String UPDATE_STATEMENT = "UPDATE CASH_TITLE SET TITLE_TYPE=?,DESCRIPTION=?,VALUE=? WHERE CASH_TITLE_ID=?";

    @Override
    public void load(ResultSet resultSet, CashTitle x) throws Exception {
        x.id = (Integer)resultSet.getObject("CASH_TITLE_ID");
        x.titleType = CashTitleType.valueOf((Integer)resultSet.getObject("TITLE_TYPE"));
        x.description = resultSet.getString("DESCRIPTION");
        // VALUE is read with getBigDecimal, which also yields null for SQL NULL.
        x.value = resultSet.getBigDecimal("VALUE");
        super.load(resultSet, x);
    }

    @Override
    public boolean store(CashTitle x) {
        return Database.getInstance().updateWithRetry("Insert / Update cash title.", () -> {
            try (PreparedStatement statement = Database.getInstance().prepareStatement(x.id == null ? INSERTION_STATEMENT : UPDATE_STATEMENT, x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
                PreparedStatementExtension extension = new PreparedStatementExtension(statement);

                // A title without a type is stored with a NULL TITLE_TYPE.
                extension.setInt(x.titleType == null ? null : x.titleType.id);
                extension.setString(StringUtils.maximizeString(x.description, 128, true), true);
                extension.setBigDecimal(x.value);

                if (x.id != null) {
                    extension.setInt(x.id);
                }

                statement.executeUpdate();

                if (x.id == null) {
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        if (keys != null && keys.next()) {
                            x.id = keys.getInt(1);
                        }
                    }
                }

                if (x.id != null) {
                    loadSystemData(x);
                }
            }

            return true;
        });
    }
    
    public static CashTitle findTitleForTypeAndDescription(CashTitleType type, String description) {
        if (type == null) {
            Log.error("Title searching type is null.");
            return null;
        }
        
        if (StringUtils.isNullOrEmpty(description)) {
            Log.error("Title searching name is null.");
            return null;
        }
        
        return Database.getInstance().queryWithRetry("Get title for description.", () -> {
            // A title matches when its type is either the requested one or BY_TAKE_IN_AND_OUT, so
            // titles of that type are found for every requested type.
            try (PreparedStatement statement = Database.getInstance().prepareStatement("SELECT * FROM CASH_TITLE WHERE (TITLE_TYPE=? OR TITLE_TYPE=?) AND DESCRIPTION LIKE ?")) {
                PreparedStatementExtension extension = new PreparedStatementExtension(statement);
                extension.setInt(CashTitleType.BY_TAKE_IN_AND_OUT.id);
                extension.setInt(type.id);
                // The description is used unchanged as the LIKE pattern, so any % or _ inside it
                // acts as a wildcard.
                extension.setString(description, false);
                
                ResultSet results = statement.executeQuery();
                // Only the first row read is returned, even when several titles match, and with no
                // match the result is null.
                if (results.next()) {
                    CashTitle title = new CashTitle();
                    Database.getInstance().getEntityHandler().load(results, title);
                    return title;
                }
            }
            
            return null;
        });
    }

}
