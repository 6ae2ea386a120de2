package net.norvoto.ws.database.structure;

/**
 * Columns added to every table on repair: who created the row and when, and who holds the edit
 * lock on it in which session.
 */
public final class DatabaseSystemFields {

    public static final String SYSTEM_CREATOR = "SYSTEM_CREATOR";
    public static final String SYSTEM_LOCKER = "SYSTEM_LOCKER";
    public static final String SYSTEM_LOCK_SESSION_ID = "SYSTEM_LOCK_SESSION_ID";
    public static final String SYSTEM_CREATION_TIME = "SYSTEM_CREATION_TIME";

    public static final Field[] FIELDS = {
        new Field(SYSTEM_CREATOR, "INTEGER"),
        new Field(SYSTEM_LOCKER, "INTEGER"),
        new Field(SYSTEM_LOCK_SESSION_ID, "BIGINT"),
        new Field(SYSTEM_CREATION_TIME, "TIMESTAMP", "DEFAULT CURRENT_TIMESTAMP")
    };

    private DatabaseSystemFields() {
    }
}
