/*
 * Handles persistence for UserGroup: load copies the id and name columns from a result set, then
 * defers to the base logic, and store inserts a new group or updates an existing one, choosing by
 * whether the id is null.
 */
package net.norvoto.ws.database.user;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.norvoto.commons.PreparedStatementExtension;
import net.norvoto.commons.StringUtils;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.entity.EntityLogic;

/**
 * {@link UserGroup} kezelő osztály.
 */
public class UserGroupEntityHandler extends EntityLogic<UserGroup> {

    /**
     * Insert utasítás.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO USER_GROUP ( NAME) VALUES (?)" ;
    /**
     * Update utasítás.
     */
    private static final String UPDATE_STATEMENT = "UPDATE USER_GROUP SET NAME = ? WHERE USER_GROUP_ID = ?" ;

    /**
     * Betöltés
     * @param r Result set.
     * @param x Rekord.
     * @throws Exception Hibát.
     */
    @Override
    public void load ( ResultSet r , UserGroup x ) throws Exception {
        // Reads the identity column, which the table declares NOT NULL.
        x.setId ( r.getInt ( "USER_GROUP_ID" ) ) ;
        x.setName ( ( String ) r.getObject ( "NAME" ) ) ;
        super.load ( r , x ) ;
    }

    /**
     * Mentés.
     * @param x Rekord.
     * @return true / false.
     */
    @Override
    public boolean store ( UserGroup x ) {
        // A group with a null or empty name is never written, and false is returned.
        if ( x.isEmpty() ) {
            return false ;
        }
        return Database.getInstance().updateWithRetry ( "Insert / Update user group." , () -> {
            // Mentési logika.
            try ( PreparedStatement statement = Database.getInstance().prepareStatement ( x.getId() == null ? INSERT_STATEMENT : UPDATE_STATEMENT , x.id == null ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS ) ) {
                PreparedStatementExtension pse = new PreparedStatementExtension ( statement ) ;
                // The name is bound first and the id second, matching the placeholder order in
                // UPDATE_STATEMENT; the name is limited to NAME_LENGTH, the column width.
                pse.setString ( StringUtils.maximizeString ( x.getName() , UserGroup.NAME_LENGTH , true ) , false ) ;
                if ( x.getId() != null ) {
                    pse.setInt ( x.getId() ) ;
                }
                statement.executeUpdate() ;
                // After an insert, the generated identity becomes the group's id, so later calls
                // such as getPrivileges can use it.
                if ( x.getId() == null ) {
                    try ( ResultSet keys = statement.getGeneratedKeys() ) {
                        if ( keys != null && keys.next() ) {
                            x.setId ( keys.getInt ( 1 ) ) ;
                        }
                    }
                }
                statement.close() ;
                // loadSystemData runs only when an id exists, which includes a fresh insert whose
                // key was returned.
                if ( x.getId() != null ) {
                    loadSystemData ( x ) ;
                }
            }
            return Boolean.TRUE ;
        } ) ;

    }

}
