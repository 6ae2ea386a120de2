/*
 * Maps CASH_ITEM rows to CashItem objects and back. load copies the columns into the object and
 * then lets the base class read its own data. store chooses an INSERT or an UPDATE by whether the
 * item already has an id, runs it through the database's retry helper and writes a newly generated
 * key back into the item. loadListForCertificate fetches the items of one stored certificate.
 */
package net.norvoto.ws3.cashregister.database;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws3.cashregister.structure.CashCertificate;
import net.norvoto.ws3.cashregister.structure.CashItem;
import net.norvoto.ws3.cashregister.structure.CashTitleType;

public class CashItemEntityHandler extends EntityLogic<CashItem> {

    /**
     * The column order in both statements matches the order of the binding calls in store, and the
     * UPDATE adds the id as its last parameter.
     */
    private static final String INSERTION_STATEMENT =
        "INSERT INTO CASH_ITEM (CERTIFICATE_ID,MASTER_ITEM_ID,TITLE_TYPE,DOCUMENT_NUMBER,DESCRIPTION,VALUE) VALUES (?,?,?,?,?,?)";
    private static final String UPDATE_STATEMENT =
        "UPDATE CASH_ITEM SET CERTIFICATE_ID=?,MASTER_ITEM_ID=?,TITLE_TYPE=?,DOCUMENT_NUMBER=?,DESCRIPTION=?,VALUE=? WHERE CASH_ITEM_ID=?";

    @Override
    public void load(ResultSet resultSet, CashItem x) throws Exception {
        // getObject with an Integer cast keeps SQL NULL as null, where getInt would give 0.
        x.id = (Integer)resultSet.getObject("CASH_ITEM_ID");
        x.certificateId = (Integer)resultSet.getObject("CERTIFICATE_ID");
        x.titleId = (Integer)resultSet.getObject("MASTER_ITEM_ID");
        x.titleType = CashTitleType.valueOf((Integer)resultSet.getObject("TITLE_TYPE"));
        x.documentNumber = resultSet.getString("DOCUMENT_NUMBER");
        x.description = resultSet.getString("DESCRIPTION");
        x.value = (BigDecimal)resultSet.getObject("VALUE");
        super.load(resultSet, x);
    }

    @Override
    public boolean store(CashItem x) {
        return Database.getInstance().updateWithRetry("Insert / Update cash item.", () -> {
            try (PreparedStatement statement = Database.getInstance().prepareStatement(x.id == null ? INSERTION_STATEMENT : UPDATE_STATEMENT, x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS)) {
                PreparedStatementExtension extension = new PreparedStatementExtension(statement);

                extension.setInt(x.certificateId);
                extension.setInt(x.titleId);
                // A missing title type is stored as NULL.
                extension.setInt(x.titleType == null ? null : x.titleType.id);
                // Text is length-limited through maximizeString before binding: 64 here and 128
                // for the description.
                extension.setString(StringUtils.maximizeString(x.documentNumber, 64, true), true);
                extension.setString(StringUtils.maximizeString(x.description, 128, true), true);
                extension.setBigDecimal(x.value);

                if (x.id != null) {
                    extension.setInt(x.id);
                }

                statement.executeUpdate();

                // Only an insert asks for generated keys, so only then is the new id read back
                // into the item.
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

    /**
     * Returns an empty list when the certificate is null or has no id yet, and no query is run
     * then. Otherwise the filter is built from the integer id, for example CERTIFICATE_ID=5.
     */
    public static List<CashItem> loadListForCertificate(CashCertificate certificate) {
        List<CashItem> items = new ArrayList<>();

        if (certificate != null && certificate.id != null) {
            items = Database.getInstance().getEntityHandler().loadList(CashItem.class, "CERTIFICATE_ID=" + certificate.id);
        }

        return items;
    }

}
