package net.norvoto.ws.table.deadline;

/**
 * A date column of a record type that holds deadlines, such as the payment deadline of invoices.
 */
public class DeadlineField {

    /**
     * Name shown in the deadline list.
     */
    public String name;
    /**
     * Column of the date.
     */
    public String dateField;
    /**
     * Condition a record must meet for its date to count as a deadline, or null.
     */
    public String condition;
}
