/*
 * Declares the database layout for user groups, registered under KEY and VERSION: the USER_GROUP
 * table and the USER_GROUP_PRIVILEGE table that links group ids to privilege names. After repair
 * it creates two indexes on the privilege table's group id and then seeds four default groups
 * (manager, employee, partner, guest), each with its own privilege set, but only when USER_GROUP
 * has no rows. Group names come from DatabaseBundle, so the seeded names follow the bundle's
 * strings.
 */
package net.norvoto.ws.database.user;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.structure.Field;
import net.norvoto.ws.database.structure.Table;
import net.norvoto.ws.system.Log;

/**
 * Felhasználócsoport adatszerkezet.
 */
public final class UserGroupDataStructure extends AbstractDataStructure {

    /**
     * Adatszerekezet kulcs.
     */
    public static final String KEY = "database.userGroup" ;
    /**
     * Adatszerkezet verzió száma.
     */
    public static final BigDecimal VERSION = new BigDecimal ( "3.0" ) ;


    /**
     * Terület építése.
     */
    @Override
    public void build () {
        // Felhasználócsoport tábla.
        addTable ( new Table ( "USER_GROUP" , null , DatabaseBundle.getString ( "DB_USER_GROUP" ) ) {
            @Override
            public void initialize () {
                // The identity value is generated by the database; UserGroupEntityHandler.store
                // reads it back through generated keys.
                addField ( new Field ( "USER_GROUP_ID" , "INTEGER" , "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY" ) ) ;
                // The width 128 equals UserGroup.NAME_LENGTH, which store uses to limit the name
                // before writing.
                addField ( new Field ( "NAME" , "VARCHAR(128)" ) ) ;
            }
        } ) ;
        // Felhasználócsoport privilégiumok.
        addTable ( new Table ( "USER_GROUP_PRIVILEGE" , null , DatabaseBundle.getString ( "USER_GROUP_PRIVILEGE" ) ) {
            @Override
            public void initialize () {
                addField ( new Field ( "USER_GROUP_PRIVILEGE_ID" , "INTEGER" , "NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY" ) ) ;
                // Holds the owning group's USER_GROUP_ID; UserGroup builds its privilege queries
                // on this column.
                addField ( new Field ( "USER_GROUP_ID" , "INTEGER" ) ) ;
                // Privilege names are stored as text up to 64 characters and resolved back into
                // Privilege objects by name.
                addField ( new Field ( "PRIVILEGE_NAME" , "VARCHAR(64)" ) ) ;
            }
        } ) ;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Javítás metódus.
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Indexek elkészítése, ha szükséges.
     * @throws Exception
     */
    @Override
    public void afterRepair () throws Exception {
        // Seeding runs only after both index statements complete; if either throws, the exception
        // is logged, not rethrown, and installGroupsIfNeetded is not reached in that call.
        try {
            Database.getInstance().getQueryExecutor().executeUpdate ( "CREATE INDEX USER_GROUP_PRIVILEGE_USER_GROUP_INDEX ON USER_GROUP_PRIVILEGE (USER_GROUP_ID)" ) ;
            Database.getInstance().getQueryExecutor().executeUpdate ( "CREATE INDEX USER_GROUP_PRIVILEGE_USER_GROUP_INDEX_DESC ON USER_GROUP_PRIVILEGE (USER_GROUP_ID DESC)" ) ;
            installGroupsIfNeetded () ;
        } catch ( Exception e ) {
            Log.error ( "Create indices for UserGroup." , e ) ;
        }
    }

    /**
     * Telepíti a felhasználói csoportokat, ha szükséges.
     * @throws Exception
     */
    protected void installGroupsIfNeetded () throws Exception {
        // Seeding happens only on an empty USER_GROUP table, so once any group exists the defaults
        // are never added again.
        if ( Database.getInstance().getEngine().tableHasRecords ( "USER_GROUP" ) ) {
            return ;
        }
        // Keys are group names and values are privilege sets; a HashMap does not keep insertion
        // order, so the four groups are inserted in hash order.
        Map<String , Set<Privilege>> groups = new HashMap<>() ;

        // Menedzser.
        Set<Privilege> managerPrivileges = new HashSet<>(
                Database.getInstance().getMultiEngine().getPrivileges() ) ;
        groups.put ( DatabaseBundle.getString ( "DB_USER_GROUP_MANAGER" ) , managerPrivileges ) ;
        // Alkalmazott.
        Set<Privilege> allDefaultPrivileges = Database.getInstance().getMultiEngine().getDefaultPrivileges() ;
        groups.put ( DatabaseBundle.getString ( "DB_USER_GROUP_EMPLOYEE" ) , allDefaultPrivileges ) ;
        // Partner.
        Set<Privilege> partnerPrivileges = new HashSet<>( allDefaultPrivileges ) ;
        partnerPrivileges.remove ( Privilege.MANAGE_USERS ) ;
        partnerPrivileges.remove ( Privilege.UNLOCK_RECORDS ) ;
        partnerPrivileges.remove ( Privilege.DELETE_DATA ) ;
        partnerPrivileges.remove ( Privilege.CHANGE_SETTINGS ) ;
        groups.put ( DatabaseBundle.getString ( "DB_USER_GROUP_PARTNER" ) , partnerPrivileges ) ;
        // Látogató.
        Set<Privilege> visitorPrivileges = new HashSet<>( allDefaultPrivileges ) ;
        visitorPrivileges.remove ( Privilege.MANAGE_USERS ) ;
        visitorPrivileges.remove ( Privilege.UNLOCK_RECORDS ) ;
        visitorPrivileges.remove ( Privilege.DELETE_DATA ) ;
        visitorPrivileges.remove ( Privilege.CHANGE_SETTINGS ) ;
        visitorPrivileges.remove ( Privilege.EDIT_DATA ) ;
        visitorPrivileges.remove ( Privilege.INSERT_DATA ) ;
        groups.put ( DatabaseBundle.getString ( "DB_USER_GROUP_GUEST" ) , visitorPrivileges ) ;

        // All four groups are handled inside one updateWithRetry call, which returns TRUE when the
        // loop finishes.
        Database.getInstance().updateWithRetry ( "Install groups" , () -> {
            for ( Map.Entry<String , Set<Privilege>> group : groups.entrySet() ) {
                Connection connection = Database.getInstance().getConnection() ;
                // The name check is case-insensitive, so a group already present with the same
                // name in any letter case is not inserted again.
                if ( getRecordCount ( connection , "USER_GROUP" , "UPPER(NAME) = '" + group.getKey().toUpperCase() + "'" ) == 0 ) {
                    try ( Statement insertStatement = connection.createStatement() ) {
                        insertStatement.executeUpdate ( "INSERT INTO USER_GROUP (NAME) VALUES ('" + group.getKey() + "')" ) ;
                    }
                }
                // Reads the group id back by name; the first matching row wins, and null is
                // returned if none is found.
                Integer result = Database.getInstance().queryWithRetry ( "Has file." , () -> {
                    try ( Statement statement = connection.createStatement() ) {
                        try ( ResultSet resultSet = statement.executeQuery ( "SELECT USER_GROUP_ID FROM USER_GROUP WHERE UPPER(NAME) = '" + group.getKey().toUpperCase() + "'" ) ) {
                            while ( resultSet.next() ) {
                                return resultSet.getInt ( 1 ) ;
                            }
                        }
                    }
                    return null ;
                } ) ;
                // Privileges are written only when the group has none yet, so a group that already
                // has rows keeps its existing set.
                if ( result != null && Database.getInstance().getRecordCount ( "USER_GROUP_PRIVILEGE" , "USER_GROUP_ID = " + result ) == 0 ) {
                    try ( Statement privilegeStatement = connection.createStatement() ) {
                        // One INSERT per privilege, all run through the same statement.
                        for ( Privilege p : group.getValue() ) {
                            privilegeStatement.executeUpdate ( "INSERT INTO USER_GROUP_PRIVILEGE (USER_GROUP_ID, PRIVILEGE_NAME)VALUES (" + result + ", '" + p.getName() + "')" ) ;
                        }
                    }
                }
            }
            return Boolean.TRUE ;
        } ) ;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Getterek-setterek.
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Kulcs.
     * @return Kulcs.
     */
    @Override
    public String getKey () {
        return KEY ;
    }

    /**
     * Verzió szám.
     * @return Verzió szám.
     */
    @Override
    public BigDecimal getVersion () {
        return VERSION ;
    }

}
