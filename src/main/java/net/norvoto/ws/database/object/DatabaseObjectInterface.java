package net.norvoto.ws.database.object;

import java.util.Date;

import javax.swing.Icon;

import net.norvoto.ws.database.user.User;

/**
 * A record of a database table together with its system data (creator, lock, creation time).
 */
public interface DatabaseObjectInterface {

    Integer getId();

    void setId(Integer id);

    /**
     * Name of the table holding the record.
     */
    String getTableName();

    /**
     * Resets every value, the id included.
     */
    void clear();

    /**
     * Localized name of the record kind, e.g. "Customer".
     */
    String getObjectName();

    Icon getObjectIcon(int size);

    User getCreator();

    void setCreator(User creator);

    User getLocker();

    void setLocker(User locker);

    void setLockSessionId(Long lockSessionId);

    Date getCreationTime();

    void setCreationTime(Date creationTime);
}
