/*
 * Swing table of cities built on IntegratedTable. installColumns registers the columns, adding
 * STATE only for some locales and DATA_TYPE depending on the type field. queryColumn adds the
 * SELECT expression each column needs, and the ResultSet overload of fillColumn reads that value
 * back by column name or alias. The City overload fills the same columns from an object in memory.
 * Both overloads return the shared TYPE_LABEL for DATA_TYPE, which needs no database field.
 */
package net.norvoto.ws.customer.city;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import net.norvoto.swings.ComparableLabel;
import net.norvoto.ws.customer.CustomerBundle;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.user.UserTableCellRenderer;
import net.norvoto.ws.locale.Language;
import net.norvoto.ws.system.WsConfig;
import net.norvoto.ws.table.FormattedComponentCellRenderer;
import net.norvoto.ws.table.IntegratedColumn;
import net.norvoto.ws.table.IntegratedTable;
import net.norvoto.ws.table.filter.NumberTableFilter;
import net.norvoto.ws.table.filter.StringTableFilter;
import net.norvoto.ws.table.filter.TimestampTableFilter;
import net.norvoto.ws.table.filter.UserTableFilter;
import net.norvoto.ws.table.renderer.IntegratedTableCellRenderer;

public class CityTable extends  IntegratedTable< City > {

  /**
   * One label instance is shared by every row and returned by both fillColumn overloads for
   * DATA_TYPE.
   */
  public static final JLabel TYPE_LABEL = new ComparableLabel( CustomerBundle.getString( "CUSTOMER_CITY" ), City.getIcon( 22 ),  SwingConstants.LEFT );

  /**
   * These constants serve as column identifiers. queryColumn and both fillColumn overloads cast
   * each column's identifier back to this enum, so every column added must use one of them.
   */
  public enum COLUMNS {
    ID,
    DATA_TYPE,
    STATE,
    POSTCODE,
    NAME,
    
    SYSTEM_CREATION_TIME,
    SYSTEM_CREATOR,
  }
  
  public CityTable(  ) {
    super();
    setObjectClass( City.class );
    setTitle( CustomerBundle.getString( "CUSTOMER_CITY_TABLE_TITLE" ) );
    setTableName( City.TABLE_NAME );
    setFixWidthForced( true );
  }
  
  @Override
  public void installColumns(  ) {
    IntegratedColumn c;
    
    c = new IntegratedColumn(  );
    c.setDefaultVisibility( true );
    c.setFixed( true );
    c.setIdentifier( COLUMNS.ID );
    c.setTitle( CustomerBundle.getString( "CUSTOMER_ID" ) );
    c.setCellRenderer( new IntegratedTableCellRenderer( Types.INTEGER ) );
    c.setFilterClass( NumberTableFilter.class );
    c.setWeight( -1 );
    c.setFixWidth( 100 );
    // ID filters and orders on T.CITY_ID, the same expression queryColumn selects, with INTEGER as
    // its SQL type for the number filter.
    c.setFilterOrderField( "T.CITY_ID" );
    c.setSqlType( Types.INTEGER );
    c.setSearchingEnabled( true );
    addIntegratedColumn( c );
    
    // DATA_TYPE is added for every type value except 2 and is visible by default only when
    // WsConfig.simple is set. It has no filter or query field because its value is the constant
    // TYPE_LABEL.
    if( type != 2 ) {
      c = new IntegratedColumn(  );
      c.setDefaultVisibility( WsConfig.simple );
      c.setFixed( false );
      c.setIdentifier( COLUMNS.DATA_TYPE );
      c.setTitle( CustomerBundle.getString( "CUSTOMER_DATA_TYPE" ) );
      c.setCellRenderer( new FormattedComponentCellRenderer(  ) );
      c.setFixWidth( 120 );
      addIntegratedColumn( c );
    }
    
    // STATE is added only when the default locale equals Language.US, CA, AU or IN. For example,
    // under US the fixed columns run ID, STATE, POSTCODE; under any other locale they run ID,
    // POSTCODE, and no STATE column ever reaches queryColumn or fillColumn.
    if(    Language.US.equals( Language.getDefaultLocale(  ) )
        || Language.CA.equals( Language.getDefaultLocale(  ) )
        || Language.AU.equals( Language.getDefaultLocale(  ) )
        || Language.IN.equals( Language.getDefaultLocale(  ) ) ) {
      c = new IntegratedColumn(  );
      c.setDefaultVisibility( true );
      c.setFixed( true );
      c.setIdentifier( COLUMNS.STATE );
      c.setTitle( CustomerBundle.getString( "CUSTOMER_STATE_NAME" ) );
      c.setCellRenderer( new IntegratedTableCellRenderer( Types.INTEGER ) );
      c.setWeight( -1 );
      c.setFixWidth( 100 );
      c.setFilterOrderField( "T.STATE_NAME" );
      c.setSqlType( Types.VARCHAR );
      c.setSearchingEnabled( true );
      addIntegratedColumn( c );
    }
    
    c = new IntegratedColumn(  );
    c.setDefaultVisibility( true );
    c.setFixed( true );
    c.setIdentifier( COLUMNS.POSTCODE );
    c.setTitle( CustomerBundle.getString( "CUSTOMER_ZIP" ) );
    c.setCellRenderer( new IntegratedTableCellRenderer( Types.INTEGER ) );
    c.setWeight( -1 );
    c.setFixWidth( 100 );
    c.setFilterOrderField( "T.POSTCODE" );
    c.setSqlType( Types.VARCHAR );
    c.setSearchingEnabled( true );
    addIntegratedColumn( c );
    
     c = new IntegratedColumn(  );
    c.setDefaultVisibility( true );
    c.setFixed( true );
    c.setIdentifier( COLUMNS.NAME );
    c.setTitle( CustomerBundle.getString( "CUSTOMER_NAME" ) );
    c.setCellRenderer( new IntegratedTableCellRenderer( SwingConstants.LEFT ) );
    c.setFilterClass( StringTableFilter.class );
    // NAME is the only column with a positive weight of 10 and no fixed width. Its query field
    // NAME matches the column name fillColumn reads.
    c.setWeight( 10 );
    c.setFilterOrderField( "T.NAME" );
    c.setQueryFiled( "NAME" );
    c.setSqlType( Types.VARCHAR );
    c.setSearchingEnabled( true );
    addIntegratedColumn( c );

    /* ----- ----- ----- ----- List of system columns ----- ----- ----- ----- */

    c = new IntegratedColumn(  );
    c.setDefaultVisibility( false );
    c.setIdentifier( COLUMNS.SYSTEM_CREATION_TIME );
    c.setTitle( CustomerBundle.getString( "CUSTOMER_CREATED" ) );
    c.setCellRenderer( new IntegratedTableCellRenderer( SwingConstants.CENTER ) );
    c.setFilterClass( TimestampTableFilter.class );
    c.setFilterOrderField( "T.SYSTEM_CREATION_TIME" );
    // The query field is the alias queryColumn gives this column, SYSTEM_CREATION_TIME_RESULT, and
    // fillColumn reads the timestamp back under that alias. All three places have to change
    // together.
    c.setQueryFiled( "SYSTEM_CREATION_TIME_RESULT" );
    c.setSqlType( Types.TIMESTAMP );
    c.setSearchingEnabled( true );
    c.setWeight( 5 );
    addIntegratedColumn( c );
    
    c = new IntegratedColumn(  );
    c.setDefaultVisibility( false );
    c.setIdentifier( COLUMNS.SYSTEM_CREATOR );
    c.setTitle( CustomerBundle.getString( "CUSTOMER_CREATOR" ) );
    c.setCellRenderer( new UserTableCellRenderer( 16 ) );
    c.setFilterClass( UserTableFilter.class );
    c.setFilterOrderField( "T.SYSTEM_CREATOR" );
    // The creator is stored as a SMALLINT user id under the alias SYSTEM_CREATOR_RESULT. The
    // renderer and filter then work on the user object that fillColumn builds from it.
    c.setQueryFiled( "SYSTEM_CREATOR_RESULT" );
    c.setSqlType( Types.SMALLINT );
    c.setWeight( 5 );
    addIntegratedColumn( c );

  }

  @Override
  protected void queryColumn( TableColumn col, Set< String > connections, Set< String > fields ) {
    // Adds the select expression each column needs to fields. DATA_TYPE matches no case and adds
    // nothing, and the connections set is left untouched because every value comes from T.
    switch( (COLUMNS)col.getIdentifier(  ) ) {
      case ID:
        fields.add( "T.CITY_ID" );
        break;

      case NAME:
        fields.add( "T.NAME" );
        break;

      case STATE:
        fields.add( "T.STATE_NAME" );
        break;
        
      case POSTCODE:
        fields.add( "T.POSTCODE" );
        break;
        
      case SYSTEM_CREATION_TIME:
        fields.add( "T.SYSTEM_CREATION_TIME AS SYSTEM_CREATION_TIME_RESULT" );
        break;

      case SYSTEM_CREATOR:
        fields.add( "T.SYSTEM_CREATOR AS SYSTEM_CREATOR_RESULT" );
        break;
    }
  }
  
  @Override
  public Object fillColumn( TableColumn col, ResultSet r ) throws SQLException {
    // Plain columns come back under their own names because the selected T. expressions carry no
    // alias, while the system columns use the _RESULT aliases.
    switch( (COLUMNS)col.getIdentifier(  ) ) {
      case ID:
        return r.getInt( "CITY_ID" );

      case NAME:
        return r.getString( "NAME" );

      case STATE:
        return r.getString( "STATE_NAME" );

      case POSTCODE:
        return r.getString( "POSTCODE" );
        

      case SYSTEM_CREATION_TIME:
        return r.getTimestamp( "SYSTEM_CREATION_TIME_RESULT" );

      case SYSTEM_CREATOR:
        // Turns the stored creator id into a user object through the user handler, so the cell
        // holds a user rather than a number.
        return Database.getInstance(  ).getUserHandler(  ).getUser( (Integer)r.getObject( "SYSTEM_CREATOR_RESULT" ) );

      case DATA_TYPE:
        return TYPE_LABEL;
    }
    return null;
  }

  @Override
  public Object fillColumn( TableColumn col, City x ) {
    Object id = col.getIdentifier(  );
    switch( (COLUMNS)id ) {
      case ID:
        return x.getId();

      case NAME:
        return x.getCityName();

      case STATE:
        return x.getState();

      case POSTCODE:
        return x.getPostcode();

      case SYSTEM_CREATION_TIME:
        return x.getCreationTime();

      case SYSTEM_CREATOR:
        return x.getCreator();

      case DATA_TYPE:
        return TYPE_LABEL;
    }
    return null;
  }

  /**
   * CityTable keeps no temporary data of its own, so this override does nothing.
   */
  @Override
  public void clearTemporaryData(  ) {
  }

}
