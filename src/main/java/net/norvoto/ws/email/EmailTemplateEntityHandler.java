/*
 * Maps rows of the EMAIL_TEMPLATE table to template objects and back. load fills an object from
 * the current result-set row and then hands over to the base class. store chooses insert or update
 * by whether the id is null, cuts texts to their column lengths and reloads system data after the
 * write. The query methods narrow a class or an iterator provider down to a template object and
 * read the matching rows, skipping rows whose addresses can't be parsed; all database access goes
 * through the retry helpers.
 */
package net.norvoto.ws.email;

import jakarta.mail.internet.AddressException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.norvoto.commons.AutoCloseableIteratorProvider;
import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;
import net.norvoto.ws.email.template.EmailTemplateObjectInterface;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.system.Log;

/**
 * Reads and writes rows of the EMAIL_TEMPLATE table.
 */
public class EmailTemplateEntityHandler extends EntityLogic<EmailTemplate>
{
    /**
     * The parameters are set without an index, in the order of the setString calls in store, so
     * this column order must match those calls.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO EMAIL_TEMPLATE "
            + "(DATABASE_TABLE,SENDER,REPLY_TO,SUBJECT,CONTENT) VALUES (?,?,?,?,?)";
    /**
     * Holds the same five columns in the same order as the insert, with the id as a sixth
     * parameter. This lets store set the shared fields once and append the id only for an update.
     */
    private static final String UPDATE_STATEMENT = "UPDATE EMAIL_TEMPLATE SET DATABASE_TABLE=?,"
            + "SENDER=?,REPLY_TO=?,SUBJECT=?,CONTENT=? WHERE EMAIL_TEMPLATE_ID=?";
    /**
     * Templates of no object are offered for every object.
     */
    private static final String OBJECT_QUERY = "SELECT * FROM EMAIL_TEMPLATE WHERE DATABASE_TABLE IS NULL OR DATABASE_TABLE=?";

    @Override
    public void load(ResultSet r, EmailTemplate x) throws Exception
    {
        try
        {
            // getObject with a cast keeps a SQL NULL id as null, where getInt would give 0.
            x.id = (Integer) r.getObject("EMAIL_TEMPLATE_ID");
            // The category text in DATABASE_TABLE is turned back into the object that store wrote
            // with getCategory.
            x.object = EmailTemplateObjects.getTemplateObjects().getForCategory(r.getString("DATABASE_TABLE"));
            // An unparsable address text throws AddressException, which is logged and rethrown
            // before super.load runs, so the caller decides whether to skip the row.
            x.sender = new EmailAddressSet(r.getString("SENDER"));
            x.replyTo = new EmailAddressSet(r.getString("REPLY_TO"));
            x.subject = r.getString("SUBJECT");
            x.content = r.getString("CONTENT");
            super.load(r, x);
        }
        catch (AddressException ex)
        {
            Log.error("Load email template entity.", ex);
            throw ex;
        }
    }

    @Override
    public boolean store(EmailTemplate x)
    {
        return Database.getInstance().updateWithRetry("Insert / Update email template.", () ->
        {
            // Generated keys are requested only for an insert, so that executeStore can return the
            // new id; an update passes the existing id through.
            try (PreparedStatement s = Database.getInstance().prepareStatement(x.id == null ? INSERT_STATEMENT : UPDATE_STATEMENT, x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS))
            {
                PreparedStatementExtension e = new PreparedStatementExtension(s);
                e.setString(x.object == null ? null : x.object.getCategory(), false);
                // The sender, subject and content are cut to the length constants of EmailTemplate
                // before binding.
                e.setString(StringUtils.maximizeString(x.sender == null ? null : x.sender.toString(), EmailTemplate.SENDER_LENGTH, true), false);
                e.setString(x.replyTo == null ? null : x.replyTo.toString(), false);
                e.setString(StringUtils.maximizeString(x.subject, EmailTemplate.SUBJECT_LENGTH, true), false);
                e.setString(StringUtils.maximizeString(x.content, EmailTemplate.CONTENT_LENGTH, true), false);
                if (x.id != null)
                {
                    e.setInt(x.id);
                }
                // The resulting id is written back onto the object, so storing the same object
                // again updates the row instead of inserting a second one.
                x.id = e.executeStore(x.id);
            }
            // System data is reloaded only when the write left an id.
            if (x.id != null)
            {
                loadSystemData(x);
            }
            return true;
        });
    }

    /**
     * The templates of the object and those of no object; for a null object only the latter.
     */
    public List<EmailTemplate> loadTemplatesForObject(EmailTemplateObjectInterface object)
    {
        // The list is built inside the retry callback, so each attempt starts from an empty list.
        List<EmailTemplate> list = Database.getInstance().queryWithRetry("Load email templates.", () ->
        {
            List<EmailTemplate> templates = new ArrayList<>();
            try (PreparedStatement s = Database.getInstance().prepareStatement(OBJECT_QUERY))
            {
                // For a null object the parameter is SQL NULL, and "DATABASE_TABLE=NULL" matches
                // no row, which is why only the templates of no object come back.
                s.setString(1, object == null ? null : object.getCategory());
                try (ResultSet r = s.executeQuery())
                {
                    while (r.next())
                    {
                        EmailTemplate t = new EmailTemplate();
                        try
                        {
                            load(r, t);
                        }
                        catch (AddressException ex)
                        {
                            // Logged by load; the other templates are still offered.
                            continue;
                        }
                        templates.add(t);
                    }
                }
            }
            return templates;
        });
        // A null result from the retry helper becomes an empty list, so callers always get a list.
        return list == null ? new ArrayList<>() : list;
    }

    public List<EmailTemplate> loadTemplatesForObjectClass(Class<?> objectClass)
    {
        return loadTemplatesForObject(EmailTemplateObjects.getTemplateObjects().getForObjectClass(objectClass));
    }

    /**
     * The templates for the class of the objects the provider gives.
     */
    public List<EmailTemplate> loadTemplatesForIterator(AutoCloseableIteratorProvider<?> provider)
    {
        return loadTemplatesForObjectClass(provider.getObjectClass());
    }
}
