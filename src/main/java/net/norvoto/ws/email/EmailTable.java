/*
 * Describes the email list table and moves its data: installColumns registers a column descriptor
 * for each COLUMNS constant, with its renderer, filter, SQL type and query field. queryColumn adds
 * the matching SELECT expressions. One fillColumn overload turns a result row into cell values and
 * the other reads the same values from an Email held in memory. The query field names set in
 * installColumns, the aliases in queryColumn and the labels read in the ResultSet overload must
 * stay in step, because a value is found only by the label the query produced. The creator and
 * locker columns exist only when authentication is enabled.
 */
package net.norvoto.ws.email;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.email.template.EmailTemplateObjects;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.DateTableCellRenderer;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;
import net.norvoto.ws.type.IconTypeTableCellRenderer;

public class EmailTable extends IntegratedTable<Email> {
    
    /**
     * Both fillColumn overloads return this one label instance for the DATA_TYPE cell of every
     * row, so nothing may change it for a single row.
     */
    public static final JLabel TYPE_LABEL = new ComparableLabel(EmailBundle.getString( "EMAIL_EMAIL" ), Email.getIcon( 22 ), JLabel.LEFT );
    
    /**
     * Each column stores one of these as its identifier, and queryColumn and both fillColumn
     * overloads switch on it. A new constant gets no SQL field and no value until a case is added
     * in each of those methods.
     */
    public static enum COLUMNS {
        ID, DATA_TYPE, TYPE, DATABASE_TABLE, SUBJECT, SENDER, REPLY_TO, CONTACT_COUNT, CONTACTS, TRANSFER_DATE, SYSTEM_CREATION_TIME, SYSTEM_CREATOR, SYSTEM_LOCKER;
    }
    
    /**
     * Binds the table to Email objects and to the table named by Email.TABLE_NAME. No columns are
     * registered here.
     */
    public EmailTable() {
        super();
        setObjectClass( Email.class );
        setTitle( EmailBundle.getString( "EMAIL_EMAILS" ) );
        setTableName( Email.TABLE_NAME );
    }

    /**
     * Reads the type field to decide on the ID column and the authentication setting to decide on
     * the user columns, so both must be settled before this runs.
     */
    public void installColumns() {
        // the ID column is left out for the table types 2 and 3
        if ( type != 2 && type != 3 ) {
            // No query field is set for this column. The ResultSet overload reads EMAIL_ID, the
            // bare column name that the expression T.EMAIL_ID yields.
            IntegratedColumn c = new IntegratedColumn();
            c.setDefaultVisibility( true );
            c.setFixed( true );
            c.setIdentifier( COLUMNS.ID );
            c.setTitle( EmailBundle.getString( "EMAIL_ID" ) );
            c.setCellRenderer( new IntegratedTableCellRenderer( 4 ) );
            c.setFilterClass( NumberTableFilter.class );
            c.setWeight( -1 );
            c.setFixWidth( 100 );
            c.setFilterOrderField( "T.EMAIL_ID" );
            c.setSqlType( java.sql.Types.INTEGER );
            c.setSearchingEnabled(true);
            addIntegratedColumn( c );
        }
        
        // DATA_TYPE has no filter, SQL type or query field, and queryColumn selects nothing for
        // it. Its cells come from TYPE_LABEL on both paths.
        IntegratedColumn c = new IntegratedColumn();
        c.setDefaultVisibility( false );
        c.setFixed( false );
        c.setIdentifier( COLUMNS.DATA_TYPE );
        c.setTitle( EmailBundle.getString( "EMAIL_DATA_TYPE" ) );
        c.setCellRenderer( new FormattedComponentCellRenderer() );
        c.setFixWidth( 120 );
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( true );
        c.setFixed( false );
        // The type is stored as SMALLINT. The ResultSet overload maps the number to an EmailType
        // and keeps an SQL NULL as null.
        c.setIdentifier( COLUMNS.TYPE );
        c.setTitle( EmailBundle.getString( "EMAIL_TYPE" ) );
        c.setCellRenderer( new IconTypeTableCellRenderer() );
        c.setFilterClass( EmailTypeTableFilter.class );
        c.setFilterOrderField( "T.TYPE" );
        c.setQueryFiled( "TYPE" );
        c.setSqlType( java.sql.Types.SMALLINT );
        c.setWeight( 5 );
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( true );
        c.setFixed( false );
        // No filter class is set for this column. fillColumn turns the stored string into a
        // template object through EmailTemplateObjects.getForCategory.
        c.setIdentifier( COLUMNS.DATABASE_TABLE );
        c.setTitle( EmailBundle.getString( "EMAIL_MODULE" ) );
        c.setCellRenderer( new IconTypeTableCellRenderer() );
        c.setFilterOrderField( "T.DATABASE_TABLE" );
        c.setQueryFiled( "DATABASE_TABLE" );
        c.setSqlType( java.sql.Types.VARCHAR );
        c.setWeight( 5 );
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( true );
        c.setIdentifier( COLUMNS.SUBJECT );
        c.setTitle( EmailBundle.getString( "EMAIL_OBJECT" ) );
        c.setCellRenderer( new IntegratedTableCellRenderer( 2 ) );
        c.setFilterClass( StringTableFilter.class );
        c.setWeight( 10 );
        c.setFilterOrderField( "T.SUBJECT" );
        c.setQueryFiled( "SUBJECT" );
        c.setSqlType( java.sql.Types.VARCHAR );
        c.setSearchingEnabled(true);
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( false );
        c.setIdentifier( COLUMNS.SENDER );
        c.setTitle( EmailBundle.getString( "EMAIL_SENDER" ) );
        c.setCellRenderer( new IntegratedTableCellRenderer( 2 ) );
        c.setWeight( 5 );
        c.setFilterOrderField( "T.SENDER" );
        c.setQueryFiled( "SENDER" );
        c.setSqlType( java.sql.Types.VARCHAR );
        c.setSearchingEnabled(true);
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( false );
        c.setIdentifier( COLUMNS.REPLY_TO );
        c.setTitle( EmailBundle.getString( "EMAIL_REPLY_ADDRESS" ) );
        c.setCellRenderer( new IntegratedTableCellRenderer( 2 ) );
        c.setWeight( 5 );
        // Unlike most columns, this one sets only the filter field and clears the order field to
        // null. CONTACTS below does the same.
        c.setFilterField( "T.REPLY_TO" );
        c.setOrderField( null );
        c.setQueryFiled( "REPLY_TO" );
        c.setSqlType( java.sql.Types.LONGNVARCHAR );
        c.setSearchingEnabled(true);
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( true );
        // Searching is switched off and no query field is set. The ResultSet overload reads
        // CONTACT_COUNT with getInt, so an SQL NULL shows as 0.
        c.setIdentifier( COLUMNS.CONTACT_COUNT );
        c.setTitle( EmailBundle.getString( "ADDRESS_COUNT" ) );
        c.setCellRenderer( new IntegratedTableCellRenderer( 4 ) );
        c.setWeight( 5 );
        c.setFilterOrderField( "T.CONTACT_COUNT" );
        c.setSqlType( java.sql.Types.INTEGER );
        c.setSearchingEnabled(false);
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( true );
        c.setIdentifier( COLUMNS.CONTACTS );
        c.setTitle( EmailBundle.getString( "ADDRESSES" ) );
        c.setCellRenderer( new IntegratedTableCellRenderer( 2 ) );
        c.setWeight( 5 );
        c.setFilterField( "T.CONTACTS" );
        c.setOrderField( null );
        c.setQueryFiled( "CONTACTS" );
        c.setSqlType( java.sql.Types.VARCHAR );
        c.setSearchingEnabled(true);
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( true );
        c.setIdentifier( COLUMNS.TRANSFER_DATE );
        c.setTitle( EmailBundle.getString( "EMAIL_SENT_TIME" ) );
        c.setCellRenderer( new DateTableCellRenderer( Format.getDateFormat(), 0 ) );
        c.setFilterClass( TimestampTableFilter.class );
        c.setWeight( 5 );
        c.setFilterOrderField( "T.TRANSFER_DATE" );
        c.setQueryFiled( "TRANSFER_DATE" );
        c.setSqlType( java.sql.Types.TIMESTAMP );
        c.setSearchingEnabled(true);
        addIntegratedColumn( c );
        
        c = new IntegratedColumn();
        c.setDefaultVisibility( true );
        c.setIdentifier( COLUMNS.SYSTEM_CREATION_TIME );
        c.setTitle( EmailBundle.getString( "EMAIL_CREATED" ) );
        c.setCellRenderer( new IntegratedTableCellRenderer( 0 ) );
        c.setFilterClass( TimestampTableFilter.class );
        c.setFilterOrderField( "T.SYSTEM_CREATION_TIME" );
        // The query field is the alias SYSTEM_CREATION_TIME_RESULT given in queryColumn, not the
        // bare column name. The creator and locker columns follow the same pattern.
        c.setQueryFiled( "SYSTEM_CREATION_TIME_RESULT" );
        c.setSqlType( java.sql.Types.TIMESTAMP );
        c.setSearchingEnabled(true);
        c.setWeight( 5 );
        addIntegratedColumn( c );
        
        // These two columns are registered only when authentication is on. Without them, their
        // cases in queryColumn and fillColumn are not reached through this table's columns.
        if ( DatabaseConfiguration.isAuthenticationEnabled() ) {
            c = new IntegratedColumn();
            c.setDefaultVisibility( true );
            c.setIdentifier( COLUMNS.SYSTEM_CREATOR );
            c.setTitle( EmailBundle.getString( "EMAIL_CREATOR" ) );
            c.setCellRenderer( new UserTableCellRenderer( 16 ) );
            c.setFilterClass( UserTableFilter.class );
            c.setFilterOrderField( "T.SYSTEM_CREATOR" );
            c.setQueryFiled( "SYSTEM_CREATOR_RESULT" );
            c.setSqlType( java.sql.Types.SMALLINT );
            c.setWeight( 5 );
            addIntegratedColumn( c );
            
            c = new IntegratedColumn();
            c.setDefaultVisibility( false );
            c.setIdentifier( COLUMNS.SYSTEM_LOCKER );
            c.setTitle( EmailBundle.getString( "EMAIL_LOCKER" ) );
            c.setCellRenderer( new UserTableCellRenderer( 16 ) );
            c.setFilterClass( UserTableFilter.class );
            c.setFilterOrderField( "T.SYSTEM_LOCKER" );
            c.setQueryFiled( "SYSTEM_LOCKER_RESULT" );
            c.setSqlType( java.sql.Types.SMALLINT );
            c.setWeight( 5 );
            addIntegratedColumn( c );
        }
    }

    /**
     * Adds to fields the SELECT expression for one column, qualified by the alias T, and leaves
     * connections unchanged. Because fields is a Set, a column asked for twice adds one entry.
     * DATA_TYPE and identifiers that are not COLUMNS constants add nothing.
     */
    protected void queryColumn( TableColumn col, Set<String> connections, Set<String> fields ) {
        if ( col.getIdentifier() instanceof COLUMNS ) {
            switch ((COLUMNS)col.getIdentifier()) {
                case ID:
                    fields.add( "T.EMAIL_ID" );
                break;
                case TYPE:
                    fields.add( "T.TYPE" );
                break;
                case DATABASE_TABLE:
                    fields.add( "T.DATABASE_TABLE" );
                break;
                case SUBJECT:
                    fields.add( "T.SUBJECT" );
                break;
                case SENDER:
                    fields.add( "T.SENDER" );
                break;
                case REPLY_TO:
                    fields.add( "T.REPLY_TO" );
                break;
                case CONTACT_COUNT:
                    fields.add( "T.CONTACT_COUNT" );
                break;
                case CONTACTS:
                    fields.add( "T.CONTACTS" );
                break;
                case TRANSFER_DATE:
                    fields.add( "T.TRANSFER_DATE" );
                break;
                case SYSTEM_CREATION_TIME:
                    // The alias makes the value readable under SYSTEM_CREATION_TIME_RESULT, the
                    // name set as the query field in installColumns and read back by fillColumn.
                    fields.add( "T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT" );
                break;
                case SYSTEM_CREATOR:
                    fields.add( "T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT" );
                break;
                case SYSTEM_LOCKER:
                    fields.add( "T.SYSTEM_LOCKER AS SYSTEM_LOCKER_RESULT" );
                break;
            }
        }
    }
    
    /**
     * Converts one result-row value for a column, reading it by the label queryColumn produced,
     * and returns null for identifiers outside COLUMNS. ID and CONTACT_COUNT use getInt, which
     * returns 0 for SQL NULL, while the SMALLINT columns go through getObject so that null is
     * kept.
     */
    public Object fillColumn( TableColumn col, ResultSet resultSet ) throws SQLException {
        if ( col.getIdentifier() instanceof COLUMNS ) {
            switch ((COLUMNS)col.getIdentifier()) {
                case ID:
                    return( resultSet.getInt( "EMAIL_ID" ) );
                case TYPE:
                    // Cast to Integer rather than read with getInt, so a NULL type stays null
                    // instead of becoming 0 and being looked up.
                    Integer i = (Integer)resultSet.getObject( "TYPE" );
                    return( i == null ? null : EmailType.get( i ) );
                case DATABASE_TABLE:
                    return( EmailTemplateObjects.getTemplateObjects().getForCategory( resultSet.getString( "DATABASE_TABLE" ) ) );
                case SUBJECT:
                    return( resultSet.getString( "SUBJECT" ) );
                case SENDER:
                    return( resultSet.getString( "SENDER" ) );
                case REPLY_TO:
                    return( resultSet.getString( "REPLY_TO" ) );
                case CONTACT_COUNT:
                    return( resultSet.getInt( "CONTACT_COUNT" ) );
                case CONTACTS:
                    // Both overloads pass the contact string through EmailTools.preview, so a
                    // database row and an in-memory email show the same form.
                    return( EmailTools.preview( resultSet.getString( "CONTACTS" ) ) );
                case TRANSFER_DATE:
                    return( resultSet.getTimestamp( "TRANSFER_DATE" ) );
                case SYSTEM_CREATION_TIME:
                    return( resultSet.getTimestamp( "SYSTEM_CREATION_TIME_RESULT" ) );
                case SYSTEM_CREATOR:
                    // The raw user number, which may be null, is resolved to a user through the
                    // user handler for the user renderer.
                    return( Database.getInstance().getUserHandler().getUser( (Integer)resultSet.getObject( "SYSTEM_CREATOR_RESULT" ) ) );
                case SYSTEM_LOCKER:
                    return( Database.getInstance().getUserHandler().getUser( (Integer)resultSet.getObject( "SYSTEM_LOCKER_RESULT" ) ) );
                case DATA_TYPE:
                    // DATA_TYPE needs no query field, since every row gets the shared TYPE_LABEL.
                    return( TYPE_LABEL );
            }
        }
        return( null );
    }

    @Override
    public Object fillColumn( TableColumn col, Email x ) {
        if ( col.getIdentifier() instanceof COLUMNS ) {
            switch ((COLUMNS)col.getIdentifier()) {
                case ID:
                    return( x.getId() );
                case TYPE:
                    return( x.getType() );
                case DATABASE_TABLE:
                    return( x.getObject() );
                case SUBJECT:
                    return( x.getSubject() );
                case SENDER:
                    // The sender is an EmailAddressSet, and String.valueOf turns it into text to
                    // match the string the ResultSet overload reads directly. A null sender stays
                    // null; REPLY_TO below is handled the same way.
                    return( x.getSender() == null ? null : String.valueOf( x.getSender() ) );
                case REPLY_TO:
                    return( x.getReplyTo() == null ? null : String.valueOf( x.getReplyTo() ) );
                case CONTACT_COUNT:
                    return( x.getContactCount() );
                case CONTACTS:
                    return( EmailTools.preview( x.getContacts() ) );
                case TRANSFER_DATE:
                    return( x.getTransferDate() );
                case SYSTEM_CREATION_TIME:
                    return( x.getCreationTime() );
                case SYSTEM_CREATOR:
                    return( x.getCreator() );
                case SYSTEM_LOCKER:
                    return( x.getLocker() );
                case DATA_TYPE:
                    return( TYPE_LABEL );
            }
        }
        return( null );
    }

    /**
     * The table keeps no per-load data of its own, so there is nothing to clear.
     */
    @Override
    public void clearTemporaryData() {
    }
    
}
