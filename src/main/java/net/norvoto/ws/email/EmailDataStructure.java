/*
 * Declares the e-mail storage schema and keeps existing databases in step with it. build registers
 * two attachment sub-structures and describes the EMAIL_TEMPLATE, EMAIL and EMAIL_ADDRESS tables.
 * convert upgrades data stored under an older version, and afterRepair adds indexes.
 * clearTransactionalData deletes sent e-mails that match an SQL condition given by the caller. The
 * column widths declared here (1024, 256, 32672) are the limits EmailEntityHandler truncates to
 * when storing, so a width changed here must also change there.
 */
package net.norvoto.ws.email;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.Transaction;
import net.norvoto.ws.database.query.DatabaseQueryExecutor;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.system.Log;

public final class EmailDataStructure extends AbstractDataStructure
{
    /**
     * Equals the highest threshold tested in convert, so a database already stored as 3.27 runs no
     * conversion step.
     */
    public static final BigDecimal VERSION = new BigDecimal("3.27");

    @Override
    public void build()
    {
        registerSubStructure(EmailAttachementDataStructure.class);
        registerSubStructure(EmailTemplateAttachementDataStructure.class);
        // Each table is an anonymous Table whose initialize adds the fields. The first field of
        // each table is an identity primary key filled by the database, so rows are inserted
        // without an id and the generated key is read back afterwards.
        this.addTable(new Table("EMAIL_TEMPLATE", null, EmailBundle.getString("EMAIL_TEMPLATE"))
        {
            @Override
            public void initialize()
            {
                this.addField(new Field("EMAIL_TEMPLATE_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                this.addField(new Field("DATABASE_TABLE", "VARCHAR(32)"));
                this.addField(new Field("SENDER", "VARCHAR(1024)"));
                this.addField(new Field("REPLY_TO", "LONG VARCHAR"));
                this.addField(new Field("SUBJECT", "VARCHAR(256)"));
                this.addField(new Field("CONTENT", "VARCHAR(32672)"));
            }
        });
        this.addTable(new Table("EMAIL", null, EmailBundle.getString("EMAIL"))
        {
            @Override
            public void initialize()
            {
                this.addField(new Field("EMAIL_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                this.addField(new Field("TYPE", "SMALLINT", "NOT NULL DEFAULT 0"));
                this.addField(new Field("DATABASE_TABLE", "VARCHAR(32)"));
                this.addField(new Field("TRANSFER_DATE", "TIMESTAMP"));
                this.addField(new Field("SENDER", "VARCHAR(1024)"));
                this.addField(new Field("REPLY_TO", "VARCHAR(1024)"));
                this.addField(new Field("CONTACT_COUNT", "INTEGER", "NOT NULL DEFAULT 0"));
                this.addField(new Field("CONTACTS", "VARCHAR(1024)"));
                this.addField(new Field("RECIPIENTS", "VARCHAR(1024)"));
                this.addField(new Field("COPY", "VARCHAR(1024)"));
                this.addField(new Field("BLIND_COPY", "VARCHAR(1024)"));
                this.addField(new Field("SUBJECT", "VARCHAR(256)"));
                this.addField(new Field("CONTENT", "VARCHAR(32672)"));
            }
        });
        this.addTable(new Table("EMAIL_ADDRESS", null, EmailBundle.getString("EMAIL_ADDRESS"))
        {
            @Override
            public void initialize()
            {
                this.addField(new Field("EMAIL_ADDRESS_ID", "INTEGER", "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"));
                // ADDRESS is unique, so the database rejects a second row with the same address.
                this.addField(new Field("ADDRESS", "VARCHAR(64)", "NOT NULL UNIQUE"));
                this.addField(new Field("NAME", "VARCHAR(96)"));
            }
        });
    }

    @Override
    public boolean convert(Connection connection, BigDecimal version)
    {
        boolean success = true;
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.21")) < 0)
        {
            try (Statement s = connection.createStatement())
            {
                s.executeUpdate("CREATE INDEX EMAIL_DATABASE_TABLE ON EMAIL (DATABASE_TABLE)");
                s.executeUpdate("CREATE INDEX EMAIL_DATABASE_TABLE_DESC ON EMAIL (DATABASE_TABLE DESC)");
            }
            catch (Exception e)
            {
                logError(e, version, EmailDataStructure.VERSION, "Index email database table.");
                success = false;
            }
        }
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.23")) < 0)
        {
            // Moves TYPE=0 rows into EMAIL_TEMPLATE. All rows are read, and the result set is
            // closed, before any store begins. The delete runs only after every copy is stored: an
            // exception from any store jumps to the catch and leaves the original rows in place.
            try
            {
                ArrayList<Email> list = new ArrayList<>();
                try (Statement s = connection.createStatement())
                {
                    try (ResultSet r = s.executeQuery("SELECT * FROM EMAIL WHERE TYPE=0"))
                    {
                        while (r.next())
                        {
                            Email email = new Email();
                            Database.getInstance().getEntityHandler().load(r, email);
                            list.add(email);
                        }
                    }
                }
                for (Email x : list)
                {
                    EmailTemplate t = new EmailTemplate();
                    t.set(x);
                    // set(x) copies from the e-mail, and the id is cleared afterwards so the
                    // EMAIL_ID value is not carried into the template.
                    t.setId(null);
                    Database.getInstance().getEntityHandler().store(t);
                }
                try (Statement s = connection.createStatement())
                {
                    s.executeUpdate("DELETE FROM EMAIL WHERE TYPE=0");
                }
            }
            catch (Exception e)
            {
                logError(e, version, EmailDataStructure.VERSION, "Convert templates.");
                success = false;
            }
        }
        // Stores every e-mail again so that store recomputes CONTACT_COUNT and CONTACTS, then
        // narrows the three address columns to VARCHAR(1024).
        if (version.compareTo(BigDecimal.ZERO) != 0 && version.compareTo(new BigDecimal("3.27")) < 0)
        {
            System.out.println("Start email conversion.");
            List<Integer> list = new ArrayList<>();
            // The first pass runs in a transaction that holds an update lock on EMAIL and collects
            // each EMAIL_ID into list. If it fails partway, list holds only the ids read so far,
            // and the second pass covers just those.
            try (Transaction t = Database.getInstance().createTransaction())
            {
                t.addLockForUpdate("EMAIL");
                connection.setAutoCommit(false);
                try (Statement s = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE))
                {
                    try (ResultSet r = s.executeQuery("SELECT EMAIL_ID FROM EMAIL"))
                    {
                        while (r.next())
                        {
                            list.add(r.getInt(1));
                            Email x = new Email();
                            Database.getInstance().getEntityHandler().load(r, x);
                            Database.getInstance().getEntityHandler().store(x);
                        }
                    }
                }
                t.commit();
            }
            catch (Exception e)
            {
                logError(e, version, EmailDataStructure.VERSION, "Fill address count field.");
                success = false;
            }

            Exception ex = null;
            Email email = new Email();
            // Each id is reloaded and stored, reusing one Email object. A failure on one id does
            // not stop the loop. Only the last exception is kept and logged once afterwards, and
            // it does not set success to false.
            for (Integer id : list)
            {
                try
                {
                    email.id = id;
                    Database.getInstance().getEntityHandler().load(email);
                    Database.getInstance().getEntityHandler().store(email);
                }
                catch (Exception e)
                {
                    ex = e;
                }
            }
            if (ex != null)
            {
                Log.error("Convert e-mails.", ex);
            }
            // The new columns are added and filled with at most the first 1024 characters of the
            // old values before the old columns are dropped. The renames come last, so the final
            // names match the Field declarations in build. Statements run one at a time, so a
            // failure midway leaves whatever columns the earlier statements produced.
            try (Statement s = connection.createStatement())
            {
                s.executeUpdate("ALTER TABLE EMAIL ADD RECIPIENTS_NEW VARCHAR(1024)");
                s.executeUpdate("ALTER TABLE EMAIL ADD COPY_NEW VARCHAR(1024)");
                s.executeUpdate("ALTER TABLE EMAIL ADD BLIND_COPY_NEW VARCHAR(1024)");
                s.executeUpdate("UPDATE EMAIL SET RECIPIENTS_NEW = SUBSTR(RECIPIENTS,1,1024)");
                s.executeUpdate("UPDATE EMAIL SET COPY_NEW = SUBSTR(COPY,1,1024)");
                s.executeUpdate("UPDATE EMAIL SET BLIND_COPY_NEW = SUBSTR(BLIND_COPY,1,1024)");
                s.executeUpdate("ALTER TABLE EMAIL DROP COLUMN RECIPIENTS");
                s.executeUpdate("ALTER TABLE EMAIL DROP COLUMN COPY");
                s.executeUpdate("ALTER TABLE EMAIL DROP COLUMN BLIND_COPY");
                s.executeUpdate("DROP TRIGGER TRIGGER_TABLE_INSERT_EMAIL");
                s.executeUpdate("RENAME COLUMN EMAIL.RECIPIENTS_NEW TO RECIPIENTS");
                s.executeUpdate("RENAME COLUMN EMAIL.COPY_NEW TO COPY");
                s.executeUpdate("RENAME COLUMN EMAIL.BLIND_COPY_NEW TO BLIND_COPY");
            }
            catch (Exception e)
            {
                logError(e, version, EmailDataStructure.VERSION, "Convert address fields.");
                success = false;
            }
        }
        return success;
    }

    @Override
    public void afterRepair() throws Exception
    {
        DatabaseQueryExecutor executor = Database.getInstance().getQueryExecutor();
        executor.executeUpdate("CREATE INDEX EMAIL_TEMPLATE_DATABASE_TABLE ON EMAIL_TEMPLATE (DATABASE_TABLE)");
        executor.executeUpdate("CREATE INDEX EMAIL_TEMPLATE_DATABASE_TABLE_DESC ON EMAIL_TEMPLATE (DATABASE_TABLE DESC)");
        executor.executeUpdate("CREATE INDEX EMAIL_TYPE_INDEX ON EMAIL (TYPE)");
        executor.executeUpdate("CREATE INDEX EMAIL_TYPE_INDEX_DESC ON EMAIL (TYPE DESC)");
        executor.executeUpdate("CREATE INDEX EMAIL_TRANSFER_DATE_INDEX ON EMAIL (TRANSFER_DATE)");
        executor.executeUpdate("CREATE INDEX EMAIL_TRANSFER_DATE_INDEX_DESC ON EMAIL (TRANSFER_DATE DESC)");
        executor.executeUpdate("CREATE INDEX EMAIL_DATABASE_TABLE ON EMAIL (DATABASE_TABLE)");
        executor.executeUpdate("CREATE INDEX EMAIL_DATABASE_TABLE_DESC ON EMAIL (DATABASE_TABLE DESC)");
        executor.executeUpdate("CREATE INDEX EMAIL_ADDRESS_INDEX ON EMAIL_ADDRESS (ADDRESS)");
        executor.executeUpdate("CREATE INDEX EMAIL_ADDRESS_INDEX_DESC ON EMAIL_ADDRESS (ADDRESS DESC)");
    }

    @Override
    public String getKey()
    {
        return "email";
    }

    @Override
    public BigDecimal getVersion()
    {
        return EmailDataStructure.VERSION;
    }

    @Override
    public void clearTransactionalData(String condition) throws Exception
    {
        // Ids go into a set because the query runs inside updateWithRetry: if the block runs
        // again, ids added by the earlier attempt are not duplicated.
        Set<Integer> set = new HashSet<>();
        Database.getInstance().updateWithRetry("Attachement existence.", () ->
        {
            try (Statement s = Database.getInstance().createStatement())
            {
                try (ResultSet r = s.executeQuery("SELECT EMAIL_ID FROM EMAIL WHERE " + condition + " AND TYPE=" + EmailType.SENT_TYPE.getId()))
                {
                    while (r.next())
                    {
                        set.add(r.getInt(1));
                    }
                }
            }
            return true;
        });
        // Deletion starts only after the query has finished and goes one e-mail at a time. Each
        // e-mail is loaded first so the delete receives a populated entity.
        Email email = new Email();
        for (Integer id : set)
        {
            email.setId(id);
            Database.getInstance().getEntityHandler().load(email);
            Database.getInstance().getUserEntityHandler().delete(false, email);
        }
    }
}
