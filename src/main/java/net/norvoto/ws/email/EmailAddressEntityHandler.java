/*
 * Maps EMAIL_ADDRESS rows to EmailAddress objects. load fills the id, address and name from a
 * result row and then passes the row on to the base logic. store runs a lookup and a write as one
 * retried database update. It first looks up a row with the same address, then inserts or updates,
 * and finally reloads the system data.
 */
package net.norvoto.ws.email;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

/**
 * Reads and writes rows of the EMAIL_ADDRESS table.
 */
public class EmailAddressEntityHandler extends EntityLogic<EmailAddress>
{
    private static final String FIND_STATEMENT = "SELECT EMAIL_ADDRESS_ID FROM EMAIL_ADDRESS WHERE ADDRESS=?";
    private static final String INSERT_STATEMENT = "INSERT INTO EMAIL_ADDRESS (ADDRESS,NAME) VALUES (?,?)";
    private static final String UPDATE_STATEMENT = "UPDATE EMAIL_ADDRESS SET ADDRESS=?,NAME=? WHERE EMAIL_ADDRESS_ID=?";

    @Override
    public void load(ResultSet r, EmailAddress x) throws Exception
    {
        // Read through getObject so a NULL column leaves the id null instead of 0.
        x.id = (Integer) r.getObject("EMAIL_ADDRESS_ID");
        x.address = r.getString("ADDRESS");
        x.name = r.getString("NAME");
        super.load(r, x);
    }

    /**
     * An address without id that is already stored takes the id of that row, so each address is
     * stored once.
     */
    @Override
    public boolean store(EmailAddress x)
    {
        // The lambda may run again on retry; an id set by an earlier attempt persists, so a
        // repeated run updates instead of inserting twice.
        return Database.getInstance().updateWithRetry("Insert / Update e-mail address.", () ->
        {
            if (x.id == null)
            {
                try (PreparedStatement s = Database.getInstance().prepareStatement(FIND_STATEMENT))
                {
                    s.setString(1, x.address);
                    try (ResultSet r = s.executeQuery())
                    {
                        if (r.next())
                        {
                            x.id = r.getInt(1);
                        }
                    }
                }
            }
            // With no id, the row is inserted and its generated key requested; otherwise the id
            // becomes the third parameter of the UPDATE.
            try (PreparedStatement s = Database.getInstance().prepareStatement(x.id == null ? INSERT_STATEMENT : UPDATE_STATEMENT, x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS))
            {
                PreparedStatementExtension e = new PreparedStatementExtension(s);
                // The lengths match the columns in EmailDataStructure.
                e.setString(StringUtils.maximizeString(x.address, 64, true), false);
                // The address is cut to 64 characters and the name to 96 before binding.
                e.setString(StringUtils.maximizeString(x.name, 96, true), false);
                if (x.id != null)
                {
                    e.setInt(x.id);
                }
                // x.id is replaced by what executeStore returns for the current id, which is null
                // for an insert.
                x.id = e.executeStore(x.id);
            }
            if (x.id != null)
            {
                // The system data is reloaded only when the write produced an id.
                loadSystemData(x);
            }
            return true;
        });
    }
}
