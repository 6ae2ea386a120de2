package net.norvoto.ws.database.object;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.norvoto.ws.database.user.User;

/**
 * Base of the record classes. The id, table name and system data are public fields because the
 * entity handlers and records use them directly.
 *
 * @param <T> Type the record can be copied from with {@link #set(Object)}.
 */
public abstract class AbstractDatabaseObject<T> implements DatabaseObjectInterface {

    public Integer id;
    public String tableName;
    public User creator;
    public User locker;
    public Long lockSessionId;
    public Date creationTime;

    protected AbstractDatabaseObject(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Code of the record kind used in barcodes; null for kinds without barcodes.
     */
    public Integer getObjectCode() {
        return null;
    }

    /**
     * Records loaded with this one that belong to it (e.g. its addresses); none by default.
     */
    public Set getRelatedObjects() {
        return new HashSet();
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public void clear() {
        id = null;
        creator = null;
        locker = null;
        lockSessionId = null;
        creationTime = null;
    }

    /**
     * Copies the system data of another record; subclasses copy their own values.
     */
    public void set(T other) {
        if (other instanceof AbstractDatabaseObject) {
            AbstractDatabaseObject<?> o = (AbstractDatabaseObject<?>) other;
            creator = o.creator;
            locker = o.locker;
            lockSessionId = o.lockSessionId;
            creationTime = o.creationTime;
        }
    }

    @Override
    public User getCreator() {
        return creator;
    }

    @Override
    public void setCreator(User creator) {
        this.creator = creator;
    }

    @Override
    public User getLocker() {
        return locker;
    }

    @Override
    public void setLocker(User locker) {
        this.locker = locker;
    }

    @Override
    public void setLockSessionId(Long lockSessionId) {
        this.lockSessionId = lockSessionId;
    }

    @Override
    public Date getCreationTime() {
        return creationTime;
    }

    @Override
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
