/*
 * Holds one record's values for the columns of a table set, moves them between the in-memory
 * columns and the database, and turns them into text, maps, HTML and deadline notifications. The
 * column list comes from DataColumnPool in reset, chosen by the table set and the privilege flag.
 * Each column also holds a copy of recordId. Call setRecordId before load or store: load reads the
 * row whose ID column equals recordId into each column's value and original value, and store
 * writes the values back with an UPDATE and adds new list values to DATA_ELEMENT. update needs an
 * earlier load(String) to have recorded lastTable, and it reloads while keeping the current
 * in-memory values.
 */
package net.norvoto.ws.datatable;

import icon.tango.TangoIcon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.object.AbstractDatabaseObject;
import net.norvoto.ws.format.Format;
import net.norvoto.ws.format.GpsCoordinates;
import net.norvoto.ws.general.ExtendedProperties;
import net.norvoto.ws.status.Notification;
import net.norvoto.ws.status.NotificationActionListener;
import net.norvoto.ws.status.NotificationInfoInterface;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Settings;

public final class DataTable {
	
	/**
	 * Replaced as a whole on every reset, so any reference to the old list keeps the old values.
	 */
	private List<DataColumn> columns = new ArrayList<DataColumn>();
	private DataTableSet tableSet;
	/**
	 * Set by every load that is given a table name, and read only by update, which reloads from
	 * it.
	 */
	private String lastTable;
	/**
	 * When null, load(String, String) only clears the columns; store unboxes it into the WHERE
	 * parameter.
	 */
	private Integer recordId;
	/**
	 * Passed to DataColumnPool only on reset, so changing it through the setter has no effect
	 * until the next reset.
	 */
	private boolean enablePrivilegeHandling = false;
	
	/**
	 * Copy constructor.
	 */
	public DataTable( DataTable t ) {
		// recordId, tableSet and the privilege flag are assigned before reset because reset reads
		// tableSet and the flag to fetch a fresh column list from the pool; lastTable is not
		// copied, so update does nothing on the copy until it is loaded.
		recordId = t.recordId;
		tableSet = t.tableSet;
		enablePrivilegeHandling = t.enablePrivilegeHandling;
		reset();
		if ( t.getColumns() != null ) {
			// Copy values from other.
			for ( DataColumn c1 : columns ) {
				for ( DataColumn c2 : t.getColumns() ) {
					// Columns are matched by ID, not by list position; a column whose ID is null,
					// or that has no match in the source, keeps whatever value the pool gave it.
					if ( c1.getId() != null && c1.getId().equals( c2.getId() ) ) {
						c1.setValue( c2.getValue() );
						c1.setDeadline( c2.isDeadline() );
					}
				}
			}			
		}
	}
	
	/**
	 * Constructor without privilege handling.
	 * @param table
	 */
	public DataTable( String table ) {
		tableSet = new DataTableSet( table );
		reset();
	}
	
	public DataTable( DataTableSet tableSet ) {
		this.tableSet = tableSet;
		reset();
	}
	
	public DataTable( String table, boolean enablePrivilegeHandling ) {
		tableSet = new DataTableSet( table );
		this.enablePrivilegeHandling = enablePrivilegeHandling;
		reset();
	}
	
	public DataTable( DataTableSet tableSet, boolean enablePrivilegeHandling ) {
		this.tableSet = tableSet;
		this.enablePrivilegeHandling = enablePrivilegeHandling;
		reset();
	}
	
	public DataTableSet getTables() {
		return tableSet;
	}

	public static ImageIcon getIcon( int size ) {
		return TangoIcon.get( "actions/table", size );
	}
	
	/**
	 * Builds a Properties text keyed by each column's display name; columns whose string value is
	 * null are left out, and a later column with the same name overwrites an earlier one.
	 */
	public String serialize() {
		try {
			final Properties properties = new Properties();
			for ( final DataColumn column : columns ) {
				final String value = column.getStringValue();
				if ( value != null ) {
					properties.setProperty( column.getColumnName(), value );
				}
			}
			try ( final ByteArrayOutputStream stream = new ByteArrayOutputStream() ) {
				// An empty comment is passed, so the text starts with comment lines that
				// deserialize's Properties.load ignores.
				properties.store( stream, "" );
				return stream.toString();				
			}
		} catch ( final Exception e ) {
			Log.error( "Serialize column data.", e );
			// Any failure is logged and reported as null rather than thrown.
			return null;
		}
	}
	
	/**
	 * Keys are resolved with findColumnForName, the same display name serialize writes, so
	 * serialize output reads back into matching columns; unknown keys are skipped and columns not
	 * in the text keep their values.
	 */
	public void deserialize( final String data ) {
		final Properties properties = new Properties();
		// A null data string fails inside the resource initializer, which this try's catch clause
		// also covers, so it is only logged.
		try ( final ByteArrayInputStream inputStream = new ByteArrayInputStream( data.getBytes() ) ) {
			properties.load( inputStream );
			final Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
			for ( final Map.Entry<Object, Object> entry : entrySet ) {
				final DataColumn column = findColumnForName( (String) entry.getKey() );
				if ( column != null ) {					
					column.setStringValue( (String) entry.getValue() );
				}
			}
		} catch ( final Exception e ) {
			Log.error( "Deserialize column data.", e );
		}
	}	
	
	/**
	 * A column with a default gets it back; date columns take the separate date default and
	 * default deadline flag, and columns without a default become null with their deadline flag
	 * left unchanged.
	 */
	public void clear() {
		// Apply default values.
		for ( DataColumn col : columns ) {
			if ( col.getDefaultValue() != null ) {
				if ( DataColumnType.DATE_TYPE.equals( col.getType() ) ) {
					col.setValue( col.getDefaultDateValue() );
					col.setDeadline( col.isDefaultDeadline() );
				} else {
					col.setValue( col.getDefaultValue() );
				}
			} else {
				col.setValue( null );
			}
		}			
	}
	
	/**
	 * Discards the current columns and their values; callers that need old values, such as update,
	 * must take a copy first.
	 */
	public void reset() {
		columns = DataColumnPool.getColumns( tableSet, enablePrivilegeHandling );
	}
	
	/**
	 * Load data for the first table for the current record ID.
	 */
	public void load() {
		// Only a set holding exactly one table can be loaded here; an empty set or a set of two or
		// more tables logs an error and clears the values instead.
		if ( tableSet.size() == 0 ) {
			Log.error( "Data table set size is empty for load." );
			clear();
			return;
		}
		if ( tableSet.size() > 1 ) {
			Log.error( "There are more than one tables for load." );
			clear();
			return;
		}
		load( tableSet.tables[ 0 ] );
	}

	/**
	 * Load data for the first table for the current record ID using result set. This method uses
	 * the provided result set.
	 */
	public void load( ResultSet r ) {
		// Same single-table check as load(); the caller must already have moved the result set
		// onto the row to read.
		if ( tableSet.size() == 0 ) {
			Log.error( "Data table set size is empty for load." );
			clear();
			return;
		}
		if ( tableSet.size() > 1 ) {
			Log.error( "There are more than one tables for load." );
			clear();
			return;
		}
		load( r, tableSet.tables[ 0 ] );
	}
	
	/**
	 * Load data for the given table for the current record ID. The ID column name is the
	 * table name followed by _ID.
	 * @param tableName Name of the table
	 */
	public void load( String tableName ) {
		// The ID column is derived from the table name, e.g. table PERSON uses PERSON_ID.
		load( tableName, tableName + "_ID" );
	}	
	
	public void load( ResultSet r, String tableName ) {
		load( r, tableName, tableName + "_ID" );
	}	
	
	/**
	 * This is the actual load method.
	 * @param tableName Name of the table
	 * @param idName Name of the ID column
	 */
	public void load( final String tableName, final String idName ) {
		// A null table name clears without touching lastTable; lastTable is recorded before the
		// recordId check so that update can reload later even if no ID was set yet.
		if ( tableName == null ) {
			clear();
			return;
		}
		lastTable = tableName;
		if ( recordId == null ) {
			clear();
			return;
		}
		// Make database call.
		Database.getInstance().updateWithRetry( "Load table data.", () -> {
			try ( final Statement s = Database.getInstance().createStatement() ) {
				// The query selects by recordId; if no row matches, r.next() is false and the
				// columns keep their previous values rather than being cleared.
				try ( final ResultSet r = s.executeQuery( "SELECT * FROM " + tableName + " WHERE " + idName + " = " + recordId ) ) {
					if ( r.next() ) {
						// There should be only one.
						for ( DataColumn col : columns ) {
							// Each column takes its record ID from the row, then its value; date
							// columns also read the flag from the companion column named base name
							// plus _REMINDER, e.g. DUE and DUE_REMINDER.
							col.recordId = r.getInt( idName );
							col.setValue( col.loadValueFromResults( r ) );
							if ( col.getType() == DataColumnType.DATE_TYPE ) {
								col.setDeadline( r.getBoolean( col.getBaseColumnName() + "_REMINDER" ) );
							}
							// After loading, the original value equals the loaded value, so a
							// column reads as unchanged until edited.
							col.setOriginalValue( col.getValue() );
						}
					}				
				}
			}
			// The lambda returns TRUE to the database helper once the statement and result set are
			// closed.
			return Boolean.TRUE;
		} );
	}
	
	/**
	 * This is the actual load method.
	 * @param tableName Name of the table
	 * @param idName Name of the ID column
	 */
	public void load( ResultSet r, String tableName, String idName ) {
		// Reads the row the cursor is on now and never calls next; an exception is logged and the
		// columns handled before it keep their new values.
		lastTable = tableName;
		try {
			for ( DataColumn col : columns ) {
				col.recordId = r.getInt( idName );
				col.setValue( col.loadValueFromResults( r ) );
				if ( col.getType() == DataColumnType.DATE_TYPE ) {
					col.setDeadline( r.getBoolean( col.getBaseColumnName() + "_REMINDER" ) );
				}
				col.setOriginalValue( col.getValue() );
			}				
		} catch ( Exception ex ) {
			Log.error( "Load table data from result set.", ex );
		}		
	}
	
	/**
	 * Save data to the first table.
	 */
	public void store() {
		// Unlike load, a failed table-count check only logs and leaves the values as they are.
		if ( tableSet.size() == 0 ) {
			Log.error( "Data table set size is empty for store." );
			return;
		}
		if ( tableSet.size() > 1 ) {
			Log.error( "There are more than one tables for store." );
			return;
		}
		store( tableSet.tables[ 0 ] );
	}
	
	/**
	 * This is the actual store method.
	 * @param tableName Name of the table
	 */
	public void store( final String tableName ) {
		// With no columns nothing is written, neither the UPDATE nor DATA_ELEMENT entries.
		if ( columns.size() > 0 ) {
			// Must have something to store.
			StringBuilder sb = new StringBuilder();
			// Example: columns NAME (text), DUE (date) and POS (GPS) on table T give UPDATE T SET
			// NAME=?,DUE=?,DUE_REMINDER=?,POS_LATITUDE=?,POS_LONGITUDE=? WHERE T_ID=?, six
			// placeholders in all.
			sb.append( "UPDATE" ).append( ' ' ).append( tableName ).append( ' ' ).append( "SET" ).append( ' ' );
			int n = 0;
			for ( DataColumn col : columns ) {
				if ( n++ > 0 ) {
					sb.append( ',' );
				}
				if ( col.getType() == DataColumnType.GPS_TYPE ) {
					// We need to fill two columns.
					sb.append( col.getBaseColumnName() ).append( "_LATITUDE" ).append( '=' ).append( '?' );
					sb.append( ',' ).append( col.getBaseColumnName() ).append( "_LONGITUDE" ).append( '=' ).append( '?' );
				} else {
					sb.append( col.getBaseColumnName() ).append( '=' ).append( '?' );
					if( col.getType() == DataColumnType.DATE_TYPE ) {
						sb.append( ',' ).append( col.getBaseColumnName() ).append( "_REMINDER"  ).append( '=' ).append( '?' );
					}
				}
			}
			// The ID column here is always the table name plus _ID, even if the data was loaded
			// with a different ID column name.
			sb.append( ' ' ).append( "WHERE" ).append( ' ' ).append( tableName ).append( '_' ).append( "ID" ).append( '=' ).append( '?' );
			// In debug mode the generated SQL is printed to standard output.
			if ( Info.getInstance().isDebug() ) {
				System.out.println( "UPDATE DATATABLE" + '\n' + sb.toString() );
			}
			// Store data values.
			Database.getInstance().updateWithRetry( "Store table data for table.", () -> {
				try ( final PreparedStatement ps = Database.getInstance().prepareStatement( sb.toString() ) ) {
					// Store values.
					int i = 1;
					// This loop must visit the columns in the same order and take the same type
					// branches as the SQL builder above, or the parameter indices would no longer
					// line up with the placeholders.
					for ( DataColumn col : columns ) {
						if ( col.getType() == DataColumnType.GPS_TYPE ) {
							// A null GPS value binds null to both the latitude and longitude
							// columns.
							if ( col.getValue() == null ) {
								ps.setBigDecimal( i++, null );
								ps.setBigDecimal( i++, null );
							} else {
								ps.setBigDecimal( i++, ( (GpsCoordinates) col.getValue() ).latitude );
								ps.setBigDecimal( i++, ( (GpsCoordinates) col.getValue() ).longitude );
							}
						} else {
							ps.setObject( i++, col.getValue() );
							if ( col.getType() == DataColumnType.DATE_TYPE ) {
								ps.setBoolean( i++, col.isDeadline() );
							}
						}
					}
					// The last index is the WHERE parameter; recordId is unboxed here, so it must
					// be set before storing.
					ps.setInt( i++, recordId );
					ps.executeUpdate();
				}
				// Store SetData values
				try ( final PreparedStatement ps = Database.getInstance().prepareStatement( "SELECT COUNT(*) FROM DATA_ELEMENT WHERE DATA_COLUMN_ID=? AND VALUE=?" ) ) {
					try ( final PreparedStatement ps2 = Database.getInstance().prepareStatement( "INSERT INTO DATA_ELEMENT (DATA_COLUMN_ID, VALUE) VALUES (?,?)" ) ) {
						String s;
						for ( DataColumn col : columns ) {
							if ( col.getType().equals( DataColumnType.DATE_TYPE ) ) {
								// Dates are stored as milliseconds from now, e.g. a date one day
								// ahead becomes about 86400000, and a past date gives a negative
								// number.
								s = col.getValue() == null ? null : String.valueOf( ( (Date) col.getValue() ).getTime() - System.currentTimeMillis() );
							} else {
								s = col.getStringValue();
							}
							if ( col.isList() && s != null && !s.isEmpty() ) {
								// The column ID is unboxed here, so list columns need a non-null
								// ID.
								ps.setInt( 1, col.getId() );
								ps.setString( 2, s );
								try ( final ResultSet r = ps.executeQuery() ) {
									if ( r.next() ) {
										if ( r.getInt( 1 ) == 0 ) {
											// New entry, add to set data.
											r.close();
											ps2.setInt( 1, col.getId() );
											ps2.setString( 2, s );
											ps2.executeUpdate();
										}
									}
								}
							}
							// Every column's original value is set to its current value, list or
							// not, once its DATA_ELEMENT step has finished.
							col.setOriginalValue( col.getValue() );
						}
					}
				}				
				return Boolean.TRUE;
			} );
		}
	}
	
	/**
	 * Reloads the column definitions and the stored row of lastTable, then puts the in-memory
	 * values back on top, so unsaved edits survive a refresh; nothing happens before a load has
	 * recorded a table.
	 */
	public void update() {
		if ( lastTable == null ) {
			return;
		}
		List<DataColumn> oldList = new ArrayList<DataColumn>( columns );
		reset();
		load( lastTable );
		for ( DataColumn c : columns ) {
			// indexOf relies on DataColumn.equals to find the matching old column; a column with
			// no match keeps the value just loaded.
			int i = oldList.indexOf( c );
			if ( i != -1 ) {
				// Entry found.
				DataColumn col = oldList.get( i );
				c.setValue( col.getValue() );
				c.setDeadline( col.isDeadline() );
			}
		}
	}
	
	public List<DataColumn> getColumns() {
		return columns;
	}
	
	public Integer getRecordId() {
		return recordId;
	}

	/**
	 * The ID is pushed into every current column, since load and store read it per table while
	 * columns carry their own copy.
	 */
	public void setRecordId( Integer recordId ) {
		this.recordId = recordId;
		for ( DataColumn c : columns ) {
			c.recordId = recordId;
		}
	}
	
	public String getHTMLTable( int columns, double fontSize ) {
		return getHTMLTable( columns, null, null, fontSize, false );
	}

	public String getHTMLTable( int columnCount, String mainKey, String mainValue, double fontSize ) {
		return getHTMLTable( columnCount, mainKey, mainValue, fontSize, false );
	}
	
	public String getHTMLTable( int columns, double fontSize, boolean privilegeHandling ) {
		return getHTMLTable( columns, null, null, fontSize, privilegeHandling );
	}
	
	/**
	 * Builds (label, value, expired) triples, an optional main row first, then one per column
	 * whose rendered value is non-empty, and lays them out columnCount entries per row; no entries
	 * gives an empty string. The privilegeHandling argument is not read here.
	 */
	public String getHTMLTable( int columnCount, String mainKey, String mainValue, double fontSize, boolean privilegeHandling ) {
		StringBuilder b = new StringBuilder();
		// Get output elements.
		List<DataColumn> cols = getColumns();
		// Create display list.
		List<Object[]> data;
		// The main row is added only when mainValue is non-empty; a null key gives a blank label.
		if ( mainValue != null && mainValue.length() > 0 ) {
			// We have a main value.
			data = new ArrayList<Object[]>( cols.size() + 1 );
			data.add( new Object[] { mainKey == null ? "" : mainKey + ":", mainValue, false } );
		} else {
			data = new ArrayList<Object[]>( cols.size() );
		}
		for ( DataColumn c : cols ) {
			String value = c.getRenderedValue();
			if ( value != null && value.length() > 0 ) {
				// A null column name gives a blank label; otherwise a colon is appended, e.g. Name
				// becomes Name:.
				data.add( new Object[] { c.getColumnName() == null ? "" : c.getColumnName() + ":", value, c.isDeadlineExpired() } );
			}
		}
		// Do we have anything to present?
		if ( data.size() > 0 ) {				
			b.append( "<table style=\"vertical-align: top; text-align: left;\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\">" );
			b.append( "<tbody>" );
			// Row count rounds up, e.g. 5 entries with columnCount 2 gives (5+1)/2 = 3 rows;
			// columnCount must be positive, since zero divides by zero here.
			int max = ( data.size() + columnCount - 1 ) / columnCount;
			for ( int i = 0; i < max; i++ ) {
				b.append( "<tr>" );
				for ( int j = 0; j < columnCount; j++ ) {
					int n = i * columnCount + j;
					Object[] row;
					if ( n < data.size() ) {
						row = data.get( n );	
					} else {
						// Positions past the last entry are padded with blank, non-expired cells
						// so every row has the same width.
						row = new Object[] { "", "", false };
					}
					// Each entry takes three cells: a bold right-aligned label, the value, and an
					// empty 25px spacer.
					b.append( "<td style=\"text-align: right;\"><span style=\"font-weight: bold;\">" ).append( insert( (String) row[ 0 ], fontSize ) ).append( "</span>" ).append( "</td>" );
					// An expired deadline shows the value in bold red.
					if ( (boolean) row[ 2 ] ) {
						// Deadline expired.
						b.append( "<td style=\"text-align: left;\"><span style=\"font-weight: bold;\"><font color=\"red\">" ).append( insert( (String) row[ 1 ], fontSize ) ).append( "</font></span></td>" );
					} else {
						b.append( "<td style=\"text-align: left;\">" ).append( insert( (String) row[ 1 ], fontSize ) ).append( "</td>" );
					}
					b.append( "<td" ).append( ' ' ).append( "style=\"width: 25px;\"" ).append( ">" ).append( "</td>" );
				}
				b.append( "</tr>" );
			}
			b.append( "</tbody>" );
			b.append( "</table>" );
		}
		return b.toString();	
	}
	
	/**
	 * Values go in as given, and the size is relative, e.g. fontSize 0.9 gives font-size:0.9em;
	 * null becomes a non-breaking space so the cell keeps its height.
	 */
	public String insert( String s, double fontSize ) {
		return "<span style=\"font-size:" + fontSize + "em\">" + ( s == null ? "&nbsp;" : s ) + "</span>";
	}
	
	/**
	 * Queries the table for rows whose date columns have the reminder flag set and fall before now
	 * plus the notification period, and posts one StatusBar notification per hit, earliest first,
	 * up to the maximum count. Returns true only if the status bar accepted at least one; no date
	 * columns, a null query result or any exception gives false.
	 */
	public boolean createDeadlineNotifications( Class cl, NotificationActionListener listener ) {
		try {
			List<DataColumn> deadlineColumns = new ArrayList<>();
			
			for ( DataColumn c : getColumns() ) {
				if ( c.getType() == DataColumnType.DATE_TYPE ) {
					deadlineColumns.add( c );
				}
			}
			
			if ( deadlineColumns.size() <= 0 ) {
				return false;
			} else {
				// Get count of maximum allowed notifications.
				int max = Notification.getMaximumNotificationCount();
				
				// Get deadline window.
				long notificationPeriodDays = Settings.getInstance().get( "status.notificationPeriod", 30 );
				// Days are a long, so the product cannot overflow int, e.g. the default 30 days
				// gives 2592000000 ms.
				long notificationPeriodMillis = notificationPeriodDays * 86400000;
				// The cutoff is now plus the period, written in the Timestamp text form for the
				// TIMESTAMP function in the SQL.
				String notificationPeriodPlusTime = new Timestamp( notificationPeriodMillis + System.currentTimeMillis() ).toString();
				
				// Build query.
				final StringBuilder query = new StringBuilder();
				query.append( '(' );
				for ( DataColumn column : deadlineColumns ) {
					// The length is above 1 only once a subquery exists, because the builder
					// already starts with the opening parenthesis.
					if ( query.length() > 1 ) {
						query.append( " UNION " );
					}
					query.append( "(" ); // group start
					query.append( "SELECT" ).append( ' ' );
					// Each subquery selects the same columns: the row ID, the matched column's
					// base name as a text literal, that column's value as ORDER_COLUMN, then every
					// date column, so the UNION parts line up. The table set's text form is used
					// as the table name.
					query.append( tableSet ).append( '_' ).append( "ID" ).append( ',' ).append( '\'' ).append( column.getBaseColumnName() ).append( '\'' ).append( ' ' ).append( "AS TABLE_COLUMN_NAME" ).append( ',' ).append( column.getBaseColumnName() ).append( ' ' ).append( "AS ORDER_COLUMN" );
					// Add all deadline columns.					
					for ( DataColumn c : deadlineColumns ) {
						query.append( ',' ).append( c.getBaseColumnName() );
					}
					query.append( ' ' ).append( "FROM" ).append( ' ' ).append( tableSet );
					query.append( ' ' ).append( "WHERE" ).append( ' ' );
					query.append( column.getBaseColumnName() ).append( '_' ).append( "REMINDER" ).append( '=' ).append( '1' );
			 		// There is no lower bound, so deadlines already past are selected too.
			 		query.append( ' ' ).append( "AND" ).append( ' ' ).append( column.getBaseColumnName() ).append( ' ' ).append( "<=" ).append( ' ' ).append( "TIMESTAMP" ).append( '(' ).append( '\'' ).append( notificationPeriodPlusTime ).append( '\'' ).append( ')' );
					query.append( ")" );
					
				}
				query.append( ")" );
				// Rows are sorted by the deadline that selected them, earliest first, and cut to max
				// rows.
				query.append( ' ' ).append( "ORDER BY" ).append( ' ' ).append( "ORDER_COLUMN" ).append( ' ' ).append( "ASC" );
				// The database limits the union to max rows as well, and the processing loop below
				// counts again.
				query.append( ' ' ).append( "FETCH FIRST" ).append( ' ' ).append( max ).append( ' ' ).append( "ROWS ONLY" );
					 			 						
				// Run query.
				Boolean result = Database.getInstance().queryWithRetry( "Create deadline notifications of table.", () -> {
					boolean b;				
					try ( final Statement st = Database.getInstance().createStatement() ) {
						try ( final ResultSet r = st.executeQuery( query.toString() ) ) {
							// Process results.
							long time = System.currentTimeMillis();
							int maxi = max;
							boolean added = false;
							rows: while ( r.next() ) {
								// The second column carries the base name of the column that
								// selected the row, trimmed before comparison with the deadline
								// columns.
								String tableColumnName = r.getString( 2 ).trim();
								for ( DataColumn c : deadlineColumns ) {
									if ( Objects.equals( tableColumnName, c.getBaseColumnName() ) ) {
										// Each matched row uses up one slot; once more than max
										// rows have matched, processing stops.
										if ( --maxi < 0 ) {
											// We should be done...
											break rows;	
										}
										Date deadline = r.getTimestamp( c.getBaseColumnName() );
										if ( deadline != null ) {
											long deadlineMillis = deadline.getTime();
											long delta = deadlineMillis - time;
											// Now create record trigger event.
											Notification n = new Notification( deadlineMillis );
											n.setSource( this );
											// cl must be an AbstractDatabaseObject subclass with a
											// no-argument constructor, since it is instantiated
											// and cast here.
											AbstractDatabaseObject o = (AbstractDatabaseObject) cl.newInstance();
											o.setId( r.getInt( tableSet + "_ID" ) );
											n.setUserObject( o );
											// Objects that implement NotificationInfoInterface are
											// first loaded from the database, so they can supply a
											// custom object and notice; otherwise the notice is
											// the object name, the lowercased column name and the
											// time left.
											if ( o instanceof NotificationInfoInterface ) {
												Database.getInstance().getEntityHandler().load( o );
												NotificationInfoInterface info = (NotificationInfoInterface) o;
												String object = info.getNotificationObject();
												if ( object != null && !object.isEmpty() ) {
													n.setObject( object );
												}
												// Create notice. Trying to get custom notice first.
												String notice = info.getNotificationNotice();
												if ( notice != null && !notice.isEmpty() ) {
													n.setNotice( notice );
												} else {
													n.setNotice( o.getObjectName() + ' ' + c.getColumnName().toLowerCase() + ':' + ' ' + Format.period( delta, false, true ) );
												}
											} else {
												// Create generic notice.
												n.setNotice( o.getObjectName() + ' ' + c.getColumnName().toLowerCase() + ':' + ' ' + Format.period( delta, false, true ) );
											}
											
											if ( delta < 0 ) {
												// Deadline expired.
												n.setPriority( 10 );
												n.setIcon( DeadlineIcon.DEADLINE_EXPIRED );
											} else {
												int maxp = 9;
												// Priority falls from 9 to 0 across the period with
												// integer division, e.g. a 30-day period and 10 days
												// left gives 9 - 90/30 = 6; expired deadlines get
												// 10.
												n.setPriority( (int) ( maxp - ( Math.max( 0, delta ) * ( maxp ) / notificationPeriodMillis ) ) );
												n.setIcon( DeadlineIcon.DEADLINE );
											}
											// Add listener for user actions.
											n.addNotificationActionListener( listener );
											// The call comes first so each notification is still
											// added after one has succeeded; with added first, the
											// short-circuit would skip the rest.
											added = StatusBar.getInstance().addNotification( n ) || added;
										}
									}
								}
							}
							b = added;
						}
					}
					return b;
				} );
				return result != null ? result.booleanValue() : false;
			}
		} catch ( final Exception e ) {
			Log.error( "Create deadline notifications of table " + tableSet, e );
			return false;
		}
	}
	
	public void setEnablePrivilegeHandling( boolean enablePrivilegeHandling ) {
		this.enablePrivilegeHandling = enablePrivilegeHandling;
	}

	/**
	 * True when there are no columns or every value is null or text that is only whitespace;
	 * values are tested through toString, so any non-string object with non-blank text counts as
	 * filled.
	 */
	public boolean isEmpty() {
		if ( columns != null ) {
			for ( DataColumn c : columns ) {
				Object v = c.getValue();
				if ( v != null ) {
					if ( !v.toString().trim().isEmpty() ) {
						// Not empty.
						return false;
					}
				}
			}			
		}
		return true;
	}
	
	/**
	 * Returns the first column whose display name equals name, null matching a null name; null if
	 * none matches.
	 */
	public DataColumn findColumnForName( String name ) {
		for ( DataColumn c : getColumns() ) {
			if ( Objects.equals( c.getColumnName(), name ) ) {
				return c;
			}
		}
		return null;
	}	
	
	public DataColumn findColumnForNameIgnoreCase( String name ) {
		// name must be non-null, and so must each column name reached before a match; both sides
		// are lowercased with the default locale.
		name = name.toLowerCase();
		for ( DataColumn c : getColumns() ) {
			if ( Objects.equals( c.getColumnName().toLowerCase(), name ) ) {
				return c;
			}
		}
		return null;
	}		
	
	/**
	 * Only columns with a non-null value are included, keyed by display name and holding the
	 * string form.
	 */
	public ExtendedProperties getProperties() {
		ExtendedProperties properties = new ExtendedProperties();
		for ( DataColumn column : columns ) {
			if ( column.getValue() != null ) {
				properties.put( column.getColumnName(), column.getStringValue() );
			}
		}
		return properties;
	}

	/**
	 * Same content as getProperties, but column order is kept; a duplicate name overwrites the
	 * value while keeping the first position.
	 */
	public LinkedHashMap<String, String> getLinkedMap() {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		for ( DataColumn c : columns ) {
			if ( c.getValue() != null ) {
				p.put( c.getColumnName(), c.getStringValue() );
			}
		}
		return p;
	}
	
}
