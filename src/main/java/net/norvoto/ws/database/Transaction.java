/*
 * Wraps a JDBC connection in a manual-commit unit of work. The constructor turns autocommit off,
 * and the first commit, rollback or close turns it back on and marks the object closed, so every
 * later ending call does nothing. Used with try-with-resources, close rolls back anything not
 * committed. A null connection produces an already-closed transaction.
 */
package net.norvoto.ws.database;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.norvoto.ws.system.Log;

public class Transaction implements Closeable {
	private final Connection connection;
	private boolean closed = false;
	
	public Transaction(final Connection connection) throws SQLException {
		this.connection = connection;
		
		if (connection == null) {
		    closed = true; // if no connection, than do nothing
		    return;
		}
		
		try {
			connection.setAutoCommit(false);
		} catch (SQLException ex) {
			closed = true;
			throw ex;
		}
	}
	
	public void addLockForSelect(String... table) throws SQLException {
		for (String t : table) {
		    addLockForSelect(t);
		}
	}
	
	public void addLockForSelect(String table) throws SQLException {
		Statement statement = connection.createStatement();
		try {
        // A share lock lets other transactions read but not write the table until this transaction
        // ends.
        statement.execute("LOCK TABLE " + table + " IN SHARE MODE");
		} finally {
			statement.close();
		}
	}
	
	public void addLockForUpdate(String... table) throws SQLException {
	    for (String t : table) {
	        addLockForUpdate(t);
		}
	}
	
	public void addLockForUpdate(String table) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            // An exclusive lock keeps other transactions from reading or writing the table until
            // this transaction ends.
            statement.execute("LOCK TABLE " + table + " IN EXCLUSIVE MODE");
        } finally {
            statement.close();
        }
	}
	
	public void commit() throws SQLException {
		if (closed) {
			return;
		}
		
		try {
			connection.commit();
		} finally {
			setAutoCommitOn();
		}
	}
	
	public void rollback() throws SQLException {
		if (closed) {
			return;
		}
		
		try {
			connection.rollback();
		} finally {
			setAutoCommitOn();
		}
	}
	
	@Override
	public void close() {
	    if (closed) {
	            return;
	    }
	        
	    try {
	        // This is reached only when neither commit nor rollback ran, so the uncommitted work
	        // is discarded.
	        connection.rollback();
	    } catch (SQLException ex) {
	            Log.error("Close.", ex);
	    } finally {
	        try {
	            setAutoCommitOn();
	        } catch (SQLException ex) {
	            Log.error("Set autocommit on by lose.", ex);
                }
	     }
	}
	
	private void setAutoCommitOn() throws SQLException {
		// The flag is set before restoring autocommit, so the transaction counts as ended even if
		// that call throws.
		closed = true;
		connection.setAutoCommit(true);
	}
}
