/*
 * Database entity for an invoice number range: a prefix, a padded counter width, a start value and
 * a count of numbers used, plus sample and closed flags. The last issued number is prefix + padded
 * (start + used - 1); the next one uses start + used. increment, decrement and close change the
 * stored row by SQL and then reload this object, so the fields follow the row rather than local
 * arithmetic; each returns false without an id. autoCreate stores a new sample range under the
 * first free prefix for the current year.
 */
package net.norvoto.ws.invoice;

import icon.tango.TangoIcon;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.entity.UserEntity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.system.Log;

@UserEntity(handler = InvoiceRangeUserEntityHandler.class)
@Entity(tableName = "INVOICE_RANGE", handler = InvoiceRangeEntityHandler.class)
public class InvoiceRange
extends AbstractDatabaseObject<InvoiceRangeInterface>
implements InvoiceRangeInterface {

    public static final String TABLE_NAME = "INVOICE_RANGE";
    public String prefix;
    public int digits;
    /**
     * Numbering begins at 1 unless set otherwise; clear restores this and the other defaults
     * below.
     */
    public int start = 1;
    public int used;
    public boolean sample = true;
    public boolean closed = false;

    public InvoiceRange() {
        super(TABLE_NAME);
    }

    @Override
    public void clear() {
        super.clear();
        id = null;
        prefix = null;
        digits = 0;
        start = 1;
        used = 0;
        sample = true;
        closed = false;
    }

    public static ImageIcon getIcon(int size) {
        return TangoIcon.get("categories/keywords", size);
    }

    /**
     * This checks whether an invoice already carries the last issued number. Quotes are doubled
     * for the SQL literal, and with used at 0 the number checked is start - 1.
     */
    public boolean hasInvoiceWithNumber() {
        return 0 < Database.getInstance().getRecordCount(Invoice.TABLE_NAME, "REFERENCE_NUMBER = '" + getReferenceNumber().replace("'", "''") + "'");
    }

    public boolean increment() {
        try {
            if (id == null) {
                return false;
            }
            // The database adds 1 to its stored value rather than writing the in-memory count, and
            // load then copies the result back into the fields.
            Database.getInstance().getQueryExecutor().executeUpdate("UPDATE INVOICE_RANGE SET USED=USED+1 WHERE INVOICE_RANGE_ID=" + id);
            Database.getInstance().getEntityHandler().load(this);
            return true;
        } catch (Exception e) {
            Log.error("Increment invoice range.", e);
            return false;
        }
    }

    public boolean decrement() {
        try {
            if (id == null) {
                return false;
            }
            Database.getInstance().getQueryExecutor().executeUpdate("UPDATE INVOICE_RANGE SET USED=USED-1 WHERE INVOICE_RANGE_ID=" + id);
            Database.getInstance().getEntityHandler().load(this);
            return true;
        } catch (Exception e) {
            Log.error("Deincrement invoice range.", e);
            return false;
        }
    }

    public boolean close() {
        try {
            // The flag is set before the id check, so an unsaved range is marked closed in memory
            // even though false is returned.
            closed = true;
            if (id == null) {
                return false;
            }
            Database.getInstance().getQueryExecutor().executeUpdate("UPDATE INVOICE_RANGE SET CLOSED=1 WHERE INVOICE_RANGE_ID=" + id);
            Database.getInstance().getEntityHandler().load(this);
            return true;
        } catch (Exception e) {
            Log.error("Increment invoice range.", e);
            return false;
        }
    }

    @Override
    public void set(InvoiceRangeInterface x) {
        // A null argument resets everything to the defaults through clear.
        if (x != null) {
            super.set(x);
            id = x.getId();
            prefix = x.getPrefix();
            digits = x.getDigits();
            start = x.getStart();
            used = x.getUsed();
            sample = x.isSample();
            closed = x.isClosed();
        } else {
            clear();
        }
    }

    public static void autoCreate() {
        InvoiceRange r = new InvoiceRange();
        r.used = 0;
        r.start = 1;
        r.closed = false;
        // The year is taken once and does not change across the attempts.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The prefixes tried are the upper-cased sample label + year + "/", then the same with
        // "1/", "2/" and so on appended. If all 10000 are taken, the last one tried is stored
        // anyway.
        for (int i = 0; i < 10000; i++) {
            r.prefix = InvoiceBundle.getString("INVOICE_SAMPLE_SHORT").toUpperCase() + year + "/";
            if (i > 0) {
                r.prefix += i + "/";
            }
            if (!hasPrefix(r.prefix)) {
                break;
            }
        }
        // The new range keeps sample true and closed false, and gets 4-digit numbers.
        r.digits = 4;
        Database.getInstance().getEntityHandler().store(r);
    }

    public static Collection<InvoiceRange> loadList() {
        return loadList(null);
    }

    public static List<InvoiceRange> loadList(String condition) {
        return Database.getInstance().getEntityHandler().loadList(InvoiceRange.class, condition);
    }

    public String getReferenceNumber() {
        // For example, start 1, used 41, digits 4 and prefix "A/" give n = 41, padded to "0041",
        // so "A/0041". A number longer than digits is neither padded nor cut.
        int n = start + used - 1;
        String s = String.valueOf(n);
        while (0 < digits - s.length()) {
            s = "0" + s;
        }
        return prefix + s;
    }

    public String getNextReferenceNumber() {
        // With the same values, this gives "A/0042", the number the next invoice would take.
        int n = start + used;
        String s = String.valueOf(n);
        while (0 < digits - s.length()) {
            s = "0" + s;
        }
        return prefix + s;
    }

    public static boolean hasPrefix(String prefix) {
        // Both sides are upper-cased, so prefixes differing only in letter case count as the same;
        // quotes are doubled for the literal.
        return 0 < Database.getInstance().getRecordCount(TABLE_NAME, "UPPER(PREFIX)='" + prefix.toUpperCase().replace("'", "''") + "'");
    }

    public int getDigits() {
        return digits;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public String getObjectName() {
        return InvoiceBundle.getString("INVOICE_INVOICE_RANGE");
    }

    public Icon getObjectIcon(int size) {
        return getIcon(size);
    }

    public boolean isSample() {
        return sample;
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    @Override
    public String toString() {
        // Sample ranges show the localized sample marker in parentheses after the prefix.
        return prefix + (sample ? " (" + InvoiceBundle.getString("INVOICE_SAMPLE") + ")" : "");
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public static void closeSampleRanges() {
        // This closes every sample range in one statement; already loaded InvoiceRange objects
        // keep their old closed value until reloaded.
        Database.getInstance().getQueryExecutor().executeUpdate("UPDATE INVOICE_RANGE SET CLOSED=1 WHERE SAMPLE=1");
    }
}
