package net.norvoto.ws.table.deadline;

import java.io.Serializable;

/**
 * What a tab of the deadline module shows, kept with the stored tabs: the simple class name of
 * the records ("deadline.all" for all types) and, for a record tab, its id.
 */
public class DeadlineTabData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String objectClass;
    public Integer id;
}
