/*
 * Maps Email objects to and from rows of the EMAIL table. load copies one result-set row into an
 * Email and parses the stored address strings back into EmailAddressSet values. store inserts a
 * row or updates one inside updateWithRetry, depending on whether the e-mail already has an id. It
 * sets parameters in the column order of the two SQL strings.
 */
package net.norvoto.ws.email;

import jakarta.mail.internet.AddressException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.system.Log;

public class EmailEntityHandler extends EntityLogic<Email>
{
    /**
     * Twelve placeholders, in the order store sets them. UPDATE_STATEMENT uses the same order plus
     * EMAIL_ID as the thirteenth, which is why store sets the id last.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO EMAIL "
            + "( TYPE, DATABASE_TABLE, TRANSFER_DATE, SENDER,REPLY_TO,CONTACT_COUNT,CONTACTS,"
            + "RECIPIENTS,COPY,BLIND_COPY,SUBJECT,CONTENT) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String UPDATE_STATEMENT = "UPDATE EMAIL SET TYPE =?,DATABASE_TABLE =?,"
            + "TRANSFER_DATE=?,SENDER=?,REPLY_TO=?,CONTACT_COUNT=?,CONTACTS=?,"
            + "RECIPIENTS=?,COPY=?,BLIND_COPY=?,SUBJECT=?,CONTENT=? WHERE EMAIL_ID = ?";

    @Override
    public void load(ResultSet r, Email x) throws Exception
    {
        try
        {
            x.id = (Integer) r.getObject("EMAIL_ID");
            Integer t = (Integer) r.getObject("TYPE");
            x.type = EmailType.get(t);
            x.object = EmailTemplateObjects.getTemplateObjects().getForCategory(r.getString("DATABASE_TABLE"));
            x.transferDate = (java.util.Date) r.getObject("TRANSFER_DATE");
            x.sender = new EmailAddressSet(r.getString("SENDER"));
            x.replyTo = new EmailAddressSet(r.getString("REPLY_TO"));
            x.contactCount = r.getInt("CONTACT_COUNT");
            x.contacts = r.getString("CONTACTS");
            x.to = new EmailAddressSet(r.getString("RECIPIENTS"));
            x.copy = new EmailAddressSet(r.getString("COPY"));
            x.blindCopy = new EmailAddressSet(r.getString("BLIND_COPY"));
            x.subject = r.getString("SUBJECT");
            x.content = r.getString("CONTENT");
            super.load(r, x);
        }
        catch (AddressException ex)
        {
            Log.error("Load email entity.", ex);
            throw ex;
        }
    }

    @Override
    public boolean store(Email x)
    {
        return Database.getInstance().updateWithRetry("Insert / Update email.", () ->
        {
            try (PreparedStatement s = Database.getInstance().prepareStatement(x.id == null ? EmailEntityHandler.INSERT_STATEMENT : EmailEntityHandler.UPDATE_STATEMENT, x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS))
            {
                PreparedStatementExtension e = new PreparedStatementExtension(s);
                // A missing type is stored as a draft.
                e.setInt(x.type == null ? EmailType.DRAFT_TYPE.getId() : x.type.getId());
                e.setString(x.object == null ? null : x.object.getCategory(), false);
                // A sent e-mail without a transfer date is stamped with the current time. Other
                // types keep their value, including null.
                e.setDate(EmailType.SENT_TYPE.equals(x.type) ? (x.transferDate == null ? new java.util.Date() : x.transferDate) : x.transferDate);
                e.setString(StringUtils.maximizeString(x.sender == null ? null : x.sender.toString(), 1024, true), false);
                e.setString(StringUtils.maximizeString(x.replyTo == null ? null : x.replyTo.toString(), 1024, true), false);
                // CONTACT_COUNT is the sum of the three set sizes, and a missing set counts as
                // zero. For example, two recipients, one copy and no blind copy give 3.
                e.setInt((x.to == null ? 0 : x.to.size()) + (x.copy == null ? 0 : x.copy.size()) + (x.blindCopy == null ? 0 : x.blindCopy.size()));
                e.setString(EmailTools.mergeAddresses(x.to, x.copy, x.blindCopy, 1024), true);
                e.setString(x.to == null ? null : StringUtils.maximizeString(x.to.toString(), 1024, true), false);
                e.setString(x.copy == null ? null : StringUtils.maximizeString(x.copy.toString(), 1024, true), false);
                e.setString(x.blindCopy == null ? null : StringUtils.maximizeString(x.blindCopy.toString(), 1024, true), false);
                // Text values are cut to the column widths declared in EmailDataStructure, so an
                // oversized value does not make the statement fail.
                e.setString(StringUtils.maximizeString(x.subject, 256, true), false);
                e.setString(StringUtils.maximizeString(x.content, 32672, true), false);
                if (x.id != null)
                {
                    e.setInt(x.id);
                }
                s.executeUpdate();
                if (x.id == null)
                {
                    try (ResultSet r = s.getGeneratedKeys())
                    {
                        if (r != null && r.next())
                        {
                            x.id = r.getInt(1);
                        }
                    }
                }
                s.close();
                // loadSystemData runs only once an id is known, so it is skipped after an insert
                // that returned no key.
                if (x.id != null)
                {
                    loadSystemData(x);
                }
            }
            return true;
        });
    }

}
