package net.norvoto.ws.database.authorization;

import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.DatabaseManagerInterface;
import net.norvoto.ws.database.error.LockException;
import net.norvoto.ws.database.error.RecordNotFoundException;
import net.norvoto.ws.database.object.DatabaseObjectInterface;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.system.Io;

/**
 * Creates edit locks on records. A record locked by someone else can be unlocked by a user with
 * the right to unlock records.
 */
public class LockHandler {

    private final DatabaseManagerInterface database;
    private final AuthorizationHandler authorization;

    public LockHandler(DatabaseManagerInterface database, AuthorizationHandler authorization) {
        this.database = database;
        this.authorization = authorization;
    }

    /**
     * Locks the record of the object.
     *
     * @throws RecordNotFoundException The record does not exist.
     * @throws LockException Someone else holds the lock and it was not taken over, or the lock
     *         could not be made.
     */
    public RecordLock createLock(DatabaseObjectInterface object) throws RecordNotFoundException, LockException {
        String table = object.getTableName();
        Integer id = object.getId();
        if (id == null) {
            throw new RecordNotFoundException(table + ": no id");
        }
        try {
            if (!database.getEngine().lockRecord(table, id)) {
                User locker = DatabaseConfiguration.isAuthenticationEnabled() ? database.getMultiEngine().getRecordLocker(table, id) : null;
                String message = DatabaseBundle.getString("DB_RECORD_LOCKED") + (locker == null ? "" : ": " + locker.getPublicName());
                if (!Io.showQuestionDialog(DatabaseBundle.getString("DB_RECORD_LOCKED_TITLE"), message + "\n" + DatabaseBundle.getString("DB_UNLOCK_RECORD_QUESTION"))
                        || !authorization.authorize(Privilege.UNLOCK_RECORDS).isAuthorized()
                        || !database.getMultiEngine().unlockRecord(table, id, database.getUserHandler().getUser())
                        || !database.getEngine().lockRecord(table, id)) {
                    throw new LockException(message);
                }
            }
        } catch (RecordNotFoundException | LockException e) {
            throw e;
        } catch (Exception e) {
            LockException lockException = new LockException(table + ":" + id);
            lockException.initCause(e);
            throw lockException;
        }
        return new RecordLock(database.getEngine(), table, id);
    }
}
