package net.norvoto.ws.table.deadline;

import java.util.Date;

import javax.swing.Icon;

/**
 * One deadline of one record, as listed in a deadline table.
 */
public class DeadlineObject {

    /**
     * Class and id of the record.
     */
    public Class objectClass;
    public Integer id;
    public Icon icon;
    /**
     * Name of the record type.
     */
    public String type;
    public DeadlineField field;
    public Date date;
    /**
     * Milliseconds left until the deadline, negative when it has passed.
     */
    public long left;
    public String customer;
    public String address;
}
