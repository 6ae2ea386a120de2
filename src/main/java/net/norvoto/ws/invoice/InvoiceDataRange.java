/*
 * Immutable filter on invoices by creation time and reference number, turned either into an SQL
 * condition or into a short display label. Each non-null bound adds one condition, joined with
 * AND. getTableQueryCondition qualifies columns with the alias T, while getQueryCondition uses
 * bare column names. Both return null when no bound is set, which isSet reports in advance. String
 * bounds pass through quote, and dates through timestamp, before being placed inside SQL literals.
 */
package net.norvoto.ws.invoice;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.norvoto.commons.StringUtils;

public class InvoiceDataRange
{
    private final Date startDate;
    private final Date endDate;
    private final String prefix;
    private final String firstNumber;
    private final String lastNumber;
    
    public InvoiceDataRange(Date startDate, Date endDate, String prefix, String firstNumber, String lastNumber)
    {
        this.startDate = startDate;
        this.endDate = endDate;
        this.prefix = prefix;
        this.firstNumber = firstNumber;
        this.lastNumber = lastNumber;
    }
            
    /**
     * The date bounds are inclusive on both ends. The prefix becomes a LIKE pattern with a
     * trailing %, so a prefix of O'B yields T.REFERENCE_NUMBER LIKE 'O''B%'. The first and last
     * numbers are compared to the reference number as strings.
     */
    public String getTableQueryCondition()
    {
        StringBuilder condition = new StringBuilder();
        
        if (startDate != null)
            condition.append("T.CREATION_TIME >= TIMESTAMP('").append(timestamp(startDate)).append("')");
        
        if (endDate != null)
            StringUtils.appendToStringBuilder(condition, "T.CREATION_TIME <= TIMESTAMP('"+timestamp(endDate)+"')", " AND ");
        
        if (prefix != null)
            StringUtils.appendToStringBuilder(condition, "T.REFERENCE_NUMBER LIKE '"+quote(prefix)+"%'", " AND ");
        
        if (firstNumber != null)
            StringUtils.appendToStringBuilder(condition, "T.REFERENCE_NUMBER >= '"+quote(firstNumber)+"' ", " AND ");
        
        if (lastNumber != null)
            StringUtils.appendToStringBuilder(condition, "T.REFERENCE_NUMBER <= '"+quote(lastNumber)+"'", " AND ");

        // Returns null instead of an empty string, which matches isSet() being false.
        return (condition.length() == 0 ? null : condition.toString());
    }
    
    /**
     * Same conditions as getTableQueryCondition, but with unqualified columns for queries that do
     * not alias the table as T.
     */
    public String getQueryCondition()
    {
        StringBuilder condition = new StringBuilder();
        
        if (startDate != null)
            condition.append("CREATION_TIME >= TIMESTAMP('").append(timestamp(startDate)).append("')");
        
        if (endDate != null)
            StringUtils.appendToStringBuilder(condition, "CREATION_TIME <= TIMESTAMP('"+timestamp(endDate)+"')", " AND ");
        
        if (prefix != null)
            StringUtils.appendToStringBuilder(condition, "REFERENCE_NUMBER LIKE '"+quote(prefix)+"%'", " AND ");
        
        if (firstNumber != null)
            StringUtils.appendToStringBuilder(condition, "REFERENCE_NUMBER >= '"+quote(firstNumber)+"' ", " AND ");
        
        if (lastNumber != null)
            StringUtils.appendToStringBuilder(condition, "REFERENCE_NUMBER <= '"+quote(lastNumber)+"'", " AND ");

        return (condition.length() == 0 ? null : condition.toString());
    }

    /** Escapes single quotes for use inside an SQL string literal. */
    private static String quote(String s)
    {
        return s.replace("'", "''");
    }

    /** Formats a date as a timestamp literal value. */
    private static String timestamp(Date d)
    {
        // A new formatter is built per call, because SimpleDateFormat instances are not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d);
    }
    
    public boolean isSet()
    {
        return (startDate != null || endDate != null || prefix != null || firstNumber != null || lastNumber != null);
    }

    public Date getStartDate()
    {
        return startDate;
    }
    
    public Date getEndDate()
    {
        return endDate;
    }

    public String getFirstNumber()
    {
        return firstNumber;
    }

    public String getLastNumber()
    {
        return lastNumber;
    }

    public String getPrefix()
    {
        return prefix;
    }
    
    /**
     * The label has a date part start-end and a number part first-last, joined by a comma, with
     * either side of a dash left empty when that bound is null. The prefix appears only when
     * neither number bound is set. For example, firstNumber A1 and lastNumber A9 alone give A1-A9.
     * With nothing set, the method returns null.
     */
    @Override
    public String toString()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        StringBuilder sb = new StringBuilder();

        if (startDate != null || endDate != null)
        {
            if (startDate != null)
                sb.append(dateFormat.format(startDate));

            sb.append("-");

            if (endDate != null)
                sb.append(dateFormat.format(endDate));
        }

        if (firstNumber == null && lastNumber == null)
        {
            if (prefix != null)
                StringUtils.appendToStringBuilder(sb, prefix, ",");
        }
        else
        {
            if (sb.length() > 0)
                sb.append(",");

            if (firstNumber != null)
                sb.append(firstNumber);

            sb.append("-");

            if (lastNumber != null)
                sb.append(lastNumber);
        }

        return (sb.length() == 0 ? null : sb.toString());
    }
}
