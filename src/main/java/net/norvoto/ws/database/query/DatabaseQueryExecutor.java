/*
 * Runs raw SQL text against a DatabaseEngineInterface connection and, behind a password prompt,
 * opens a free query dialog. Each execute method builds a fresh Statement on the engine's
 * connection inside a lambda handed to the Database singleton's updateWithRetry or queryWithRetry,
 * and try-with-resources closes it. A null engine makes those methods return false or -1 without
 * reaching the singleton.
 */
package net.norvoto.ws.database.query;

import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseEngineInterface;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Settings;

public class DatabaseQueryExecutor {

	/**
	 * May be null; every SQL method checks it before use.
	 */
	private final DatabaseEngineInterface database;

	public DatabaseQueryExecutor(DatabaseEngineInterface database) {
		this.database = database;
	}

	public void query() {
		JPanel panel = new JPanel();
		panel.add(
				new JLabel(DatabaseBundle.getString("DB_TYPE_PASSWORD") + ":"));
		JPasswordField pass = new JPasswordField(10);
		panel.add(pass);
		String[] options = { DatabaseBundle.getString("DIALOG_OK"),
				DatabaseBundle.getString("DIALOG_CANCEL") };
		// options[1], the cancel label, is the preselected button.
		int option = JOptionPane.showOptionDialog(null, panel,
				DatabaseBundle.getString("DB_TYPE_PASSWORD"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
				null, options, options[1]);
		// OK_OPTION is 0, the index of the OK label in options; cancel or closing the window does
		// nothing.
		if (option == JOptionPane.OK_OPTION) {
			char[] password = pass.getPassword();
			// the free query dialog is only opened with the password of the program's settings
			if (Settings.getInstance().get("database.query.password", "CHANGE_ME").equals(new String(password))) {
				FreeQueryDialog dialog = new FreeQueryDialog();
				dialog.initialize();
				SuperDialog superDialog = new SuperDialog(dialog);
				superDialog.setButtonsVisible(false);
				superDialog.setLogoVisible(false);
				superDialog.showDialog();
				// Runs after showDialog returns, pairing the initialize call above.
				dialog.deinitialize();
			} else {
				Io.showErrorMessage(DatabaseBundle.getString("DB_TYPE_PASSWORD"),
						DatabaseBundle.getString("DB_WRONG_PASSWORD"));
			}
		}
	}

	public boolean execute(String query) {
		if (database == null) {
			return false;
		}
		// The lambda yields true on success; the value after a thrown SQL error is decided by
		// updateWithRetry.
		return Database.getInstance().updateWithRetry("Execute.", () -> {
			try (Statement statement = database.getConnection().createStatement()) {
				statement.execute(query);
				return true;
			}
		});
	}

	public boolean executeUpdate(String query) {
		if (database == null) {
			return false;
		}
		return Database.getInstance().updateWithRetry("Execute update.", () -> {
			try (Statement statement = database.getConnection().createStatement()) {
				statement.executeUpdate(query);
				return true;
			} catch (Exception ex) {
				throw ex;
			}
		});
	}

	public boolean executeUpdate(String query, int key) {
		if (database == null) {
			return false;
		}
		return Database.getInstance().updateWithRetry("Execute update with keys.", () -> {
			try (Statement statement = database.getConnection().createStatement()) {
				statement.executeUpdate(query, key);
				return true;
			}
		});
	}

	public int getRecordCount(String datasetName) {
		if (database == null) {
			return -1;
		}
		Integer count = Database.getInstance().queryWithRetry("Load user groups from table.", () -> {
			try (Statement statement = database.getConnection().createStatement()) {
				// datasetName is inserted directly into the SQL text as the table name.
				try (ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM " + datasetName)) {
					if (resultSet.next()) {
						return resultSet.getInt(1);
					}
				}
			}
			return -1;
		});
		// A null result is mapped to -1, the same value as an empty result or a null engine.
		return count != null ? count : -1;
	}

}
