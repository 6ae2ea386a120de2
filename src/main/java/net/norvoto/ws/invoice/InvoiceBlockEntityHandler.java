/*
 * Maps INVOICE_BLOCK rows onto InvoiceBlock objects and inserts new blocks. Loading reads each
 * column, turns the stored type number back into an InvoiceBlockType, then passes the row to the
 * base class. Storing only inserts: it cuts the text to the block's length limits and runs inside
 * the database retry helper. It then copies the generated key into the block and reloads its
 * system data.
 */
package net.norvoto.ws.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

public class InvoiceBlockEntityHandler extends EntityLogic<InvoiceBlock> {

    private static final String INSERT_STATEMENT = "INSERT INTO INVOICE_BLOCK ( INVOICE_ID,TYPE,TITLE,ENGLISH_TITLE,BODY) VALUES (?,?,?,?,?)";

    @Override
    public void load(ResultSet resultSet, InvoiceBlock block) throws Exception {
        block.id = (Integer) resultSet.getObject("INVOICE_BLOCK_ID");
        block.invoiceId = (Integer) resultSet.getObject("INVOICE_ID");
        Integer typeId = (Integer) resultSet.getObject("TYPE");
        // The stored TYPE value serves as an index into TYPES while store writes type.getId(), so
        // each type's id must equal its position in that list.
        block.type = typeId == null ? null : InvoiceBlockType.TYPES.get(typeId);
        block.title = resultSet.getString("TITLE");
        block.englishTitle = resultSet.getString("ENGLISH_TITLE");
        block.body = resultSet.getString("BODY");
        super.load(resultSet, block);
    }

    @Override
    public boolean store(final InvoiceBlock block) {
        // A block that already has an id is left untouched and false is returned; this handler has
        // no update path.
        if (block.id != null) {
            return false;
        }

        return Database.getInstance().updateWithRetry("Insert / Update invoice block.", () -> {
            try (PreparedStatement statement = Database.getInstance().prepareStatement(INSERT_STATEMENT, Statement.RETURN_GENERATED_KEYS)) {
                PreparedStatementExtension pse = new PreparedStatementExtension(statement);
                pse.setInt(block.invoiceId);
                pse.setInt(block.type == null ? null : block.type.getId());
                pse.setString(StringUtils.maximizeString(block.title, InvoiceBlock.TITLE_LENGTH, true), false);
                pse.setString(StringUtils.maximizeString(block.englishTitle, InvoiceBlock.TITLE_LENGTH, true), false);
                pse.setString(StringUtils.maximizeString(block.body, InvoiceBlock.BODY_LENGTH, true), false);

                statement.executeUpdate();

                // The generated key becomes the block id, and only a block with an id gets its
                // system data loaded below.
                if (block.id == null) {
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        if (keys != null && keys.next()) {
                            block.id = keys.getInt(1);
                        }
                    }
                }

                statement.close();

                if (block.id != null) {
                    loadSystemData(block);
                }
            }

            return true;
        });
    }

}
