/*
 * Represents one row of USER_GROUP, and through USER_GROUP_PRIVILEGE the set of privilege names
 * granted to that group; the @Entity annotation points persistence at UserGroupEntityHandler.
 * loadList builds a SELECT with an optional WHERE fragment and fills a new instance per row
 * through the database's entity handler. delete, getPrivileges and addPrivilege all key their SQL
 * on the inherited id, and each does nothing (or returns false or an empty set) while the group is
 * unsaved. Equality, hashing and ordering look only at the name, never at the id.
 */
package net.norvoto.ws.database.user;

import icon.onebit.OnebitIcon;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.entity.Entity;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.system.Log;

/**
 * A felhasználók csoportosítására szolgál.
 */
@Entity ( tableName = "USER_GROUP" , handler = UserGroupEntityHandler.class )
public class UserGroup extends AbstractDatabaseObject<UserGroup> implements Comparable<UserGroup> {
    /**
     * Név hossza.
     */
    public static final int NAME_LENGTH = 128 ;
    /**
     * Felhasználó csoport neve.
     */
    private String name ;

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Konstruktorok és verem SQL utasítások.
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Lekérdező utasítás.
     */
    private static final String SELECT_STATEMENT = "SELECT * FROM USER_GROUP " ;

    /**
     * Konstruktor.
     */
    public UserGroup () {
        // The table name given to the superclass is the same one used by @Entity and by every SQL
        // string in this class.
        super ( "USER_GROUP" ) ;
    }

    /**
     * Lekéri az ikont.
     * @param size Ikon magassága / szélessége.
     * @return Ikon.
     */
    public static Icon getIcon ( int size ) {
        // Static so the group icon can be fetched without an instance; getObjectIcon delegates
        // here.
        return OnebitIcon.get ( "onebit_17" , size ) ;
    }

    /**
     * Lekéri az objektum nevét.
     * @return Objektum neve.
     */
    @Override
    public String getObjectName () {
        return "Felhasználócsoport" ;
    }

    /**
     * Lekéri az objektum ikonját.
     * @param size Ikon magassága / szélessége.
     * @return Megadott méretű ikon.
     */
    @Override
    public Icon getObjectIcon ( int size ) {
        return getIcon ( size ) ;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Rekord szintű műveletek.
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Üresnek számít?
     * @return true / false.
     */
    public boolean isEmpty () {
        // A null or zero-length name counts as empty, and UserGroupEntityHandler.store refuses to
        // save such a group; a name of only spaces is not empty here.
        return this.name == null || this.name.isEmpty() ;
    }

    /**
     * Betölt egy listát a feltételnek megfelelő rekordokból. NULL nincsen, inkább lista kerül vissza.
     * @param condition Feltétel.
     * @return Betöltött lista.
     */
    public static ArrayList<UserGroup> loadList ( String condition ) {
        // condition is a raw SQL fragment placed after WHERE. Null, empty or whitespace-only means
        // no filter, so all groups load; for example, "NAME = 'X'" yields "SELECT * FROM
        // USER_GROUP  WHERE NAME = 'X'".
        ArrayList<UserGroup> result = Database.getInstance().queryWithRetry ( "Load user groups from table." ,
                () -> {
                    ArrayList<UserGroup> list = new ArrayList<>() ;
                    // Both the statement and the result set are closed by try-with-resources, even
                    // when loading a row throws.
                    try ( Statement statement = Database.getInstance().createStatement() ) {
                        try ( ResultSet resultSet = statement.executeQuery (
                                SELECT_STATEMENT
                                        + ( condition == null || condition.trim().length() <= 0
                                        ? ""
                                        : " WHERE " + condition ) ) ) {
                            while ( resultSet.next() ) {
                                UserGroup group = new UserGroup() ;
                                // A fresh instance per row, so no state leaks between rows; the
                                // handler copies the row's columns into it.
                                Database.getInstance().getEntityHandler().load ( resultSet , group ) ;
                                list.add ( group ) ;
                            }
                        }
                    }
                    return list ;
                }
        ) ;
        // When queryWithRetry yields null the caller still gets an empty list, so callers never
        // need a null check.
        return result != null ? result : new ArrayList<>() ;
    }

    /**
     * Törli a rekordot.
     * @return true / false.
     */
    public boolean delete () {
        // An unsaved group has no row, so false is returned without touching the database.
        if ( this.id == null ) {
            return false ;
        }
        // Only the USER_GROUP row is removed; this statement leaves USER_GROUP_PRIVILEGE rows for
        // the same id alone.
        return Database.getInstance().getQueryExecutor().executeUpdate ( "DELETE FROM USER_GROUP WHERE USER_GROUP_ID = " + this.id ) ;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Getterek, setterek.
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Lekéri a felhasználócsoport nevét.
     * @return Felhasználócsoport neve.
     */
    public String getName () {
        return name ;
    }

    /**
     * Beállítja a felhasználócsoport nevét
     * @param name Felhasználócsoport neve.
     */
    public void setName ( String name ) {
        this.name = name ;
    }

    /**
     * Név lekérése.
     * @return Név.
     */
    @Override
    public String toString () {
        // Never returns null, so a group with no name displays as an empty string.
        return this.name == null ? "" : this.name ;
    }



    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Utility metódusok.
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Egyenlőség vizsgálata / esetünkben kizárólag a név mező számít egyenlőségnek.
     * @param obj Összehasonlítandó objektum.
     * @return Egyenlőség. true / false.
     */
    @Override
    public boolean equals ( Object obj ) {
        // Two groups with different ids but the same name are equal, and so are two groups whose
        // names are both null; the getClass check keeps subclass instances unequal to this class.
        if ( obj == null ) {
            return false ;
        }
        if ( getClass() != obj.getClass() ) {
            return false ;
        }
        final UserGroup other = ( UserGroup ) obj ;
        if ( !Objects.equals ( this.name , other.name ) ) {
            return false ;
        }
        return true ;
    }

    /**
     * Hash kód lekérése.
     * @return Hash kód.
     */
    @Override
    public int hashCode () {
        // Uses only the name, matching equals; a null name hashes as 67 * 5 + 0 = 335.
        int hash = 5 ;
        hash = 67 * hash + Objects.hashCode ( this.name ) ;
        return hash ;
    }




    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Overridable metódusok.
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Összehasonlítja a két objektumot.
     * @param t Összehasonlítandó objektum.
     * @return !0 -> nem egyenlő. 0 -> egyenlő.
     */
    @Override
    public int compareTo ( UserGroup t ) {
        // Null arguments and null names sort after named groups: comparing a group named "A" with
        // one whose name is null returns -1, so "A" comes first. Otherwise String order is used,
        // which is case-sensitive, so "Z" sorts before "a".
        if ( t == null ) {
            return -1 ;
        }
        if ( this.name == null && t.getName() == null ) {
            return 0 ;
        }
        if ( this.name == null ) {
            return 1 ;
        }
        if ( t.getName() == null ) {
            return -1 ;
        }
        return this.name.compareTo ( t.getName() ) ;
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Privilégiumok kezelése.
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Lekéri a privilégiumokat a felhasználócsoporthoz.
     * @return Privilégiumok.
     */
    public Set<Privilege> getPrivileges () {
        // An unsaved group has no privilege rows, so a new empty set is returned without a query.
        if ( this.id == null ) {
            return new HashSet<>() ;
        }
        Set<Privilege> results = Database.getInstance().queryWithRetry ( "Load privileges." ,
                () -> {
                    Set<Privilege> privileges = new HashSet<>() ;
                    try ( Statement statement = Database.getInstance().createStatement() ) {
                        try ( ResultSet resultSet = statement.executeQuery ( "SELECT PRIVILEGE_NAME FROM USER_GROUP_PRIVILEGE WHERE USER_GROUP_ID = " + this.id ) ) {
                            while ( resultSet.next() ) {
                                String p = resultSet.getString ( 1 ) ;
                                // Each stored name is resolved through the multi-engine; names it
                                // cannot resolve come back null and are skipped, and the set drops
                                // duplicates.
                                Privilege privilege = Database.getInstance().getMultiEngine().getPrivilege ( p ) ;
                                if ( privilege != null ) {
                                    privileges.add ( privilege ) ;
                                }
                            }
                            return privileges ;
                        }
                    }
                }
        ) ;
        // Falls back to an empty set when queryWithRetry yields null, so the result is never null.
        return results != null ? results : new HashSet<>() ;
    }

    /**
     * Hozzáad egy jogot a rekordhoz.
     * @param p Jog.
     */
    public void addPrivilege ( Privilege p ) {
        // p must be non-null, since its name is read before the String overload runs.
        this.addPrivilege ( p.getName() ) ;
    }


    /**
     * Hozzáad egy jogot a rekordhoz.
     * @param p Jog.
     */
    public void addPrivilege ( String p ) {
        // Every exception inside is logged and swallowed, so the caller gets no signal that the
        // insert failed.
        try {
            // Nothing is written for an unsaved group, because there is no id to link the
            // privilege to.
            if ( this.id == null ) {
                return ;
            }
            // Az aposztrófok duplázása az SQL literálban.
            String escaped = p == null ? null : p.replace ( "'" , "''" ) ;
            // The count check keeps each privilege name at most once per group, so repeated calls
            // do not add duplicate rows.
            if ( 0 < Database.getInstance().getRecordCount ( "USER_GROUP_PRIVILEGE" , "USER_GROUP_ID = " + this.id + " AND PRIVILEGE_NAME='" + escaped + "'" ) ) {
                // Már szerepel.
                return ;
            }
            // The boolean result of executeUpdate is ignored.
            Database.getInstance().getQueryExecutor().executeUpdate ( "INSERT INTO USER_GROUP_PRIVILEGE (USER_GROUP_ID, PRIVILEGE_NAME)VALUES (" + this.id + ", '" + escaped + "')" ) ;
        } catch ( Exception e ) {
            Log.error ( "Add privilege." , e ) ;
        }
    }


}
