/*
 * Opens, checks and closes the application's Derby database, and owns the helper handlers that
 * work on it. The constructor picks a login-aware or a simple engine and the matching saver from
 * the authentication setting. start passes to one of two retry loops that choose the mode, build
 * the database name, restore or create a missing database, and log in. After that loop it checks
 * the stored version and application name, marks the persistent state, and starts the background
 * executors. stop undoes these steps, and the flags running, busy, systemMode and enabled gate
 * what submit, clear and the start methods will do.
 */
package net.norvoto.ws.database;

import icon.onebit.OnebitIcon;

import java.awt.Dialog;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import net.norvoto.commons.Tools;
import net.norvoto.commons.file.FileUtils;
import net.norvoto.ws.configuration.Configuration;
import net.norvoto.ws.database.archive.DatabaseArchiveHandler;
import net.norvoto.ws.database.authentication.LoginDialog;
import net.norvoto.ws.database.authorization.AuthorizationHandler;
import net.norvoto.ws.database.authorization.LockHandler;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.database.client.ClientSettings;
import net.norvoto.ws.database.entity.EntityHandler;
import net.norvoto.ws.database.entity.UserEntityHandler;
import net.norvoto.ws.database.error.DatabaseException;
import net.norvoto.ws.database.error.DatabaseRestoreDialog;
import net.norvoto.ws.database.mode.DatabaseMode;
import net.norvoto.ws.database.mode.ModeSettingsDialog;
import net.norvoto.ws.database.query.DatabaseQueryExecutorService;
import net.norvoto.ws.database.save.BackupFiles;
import net.norvoto.ws.database.save.DatabaseSaver;
import net.norvoto.ws.database.save.DatabaseSaverWithAuthentication;
import net.norvoto.ws.database.save.DatabaseSaverWithoutAuthentication;
import net.norvoto.ws.database.save.SecuritySaveHandler;
import net.norvoto.ws.database.server.ServerInterface;
import net.norvoto.ws.database.server.ServerSettings;
import net.norvoto.ws.database.server.ServerWatchdog;
import net.norvoto.ws.database.settings.DatabaseSettings;
import net.norvoto.ws.database.settings.DatabaseSettingsDialog;
import net.norvoto.ws.database.space.SpaceCheckHandler;
import net.norvoto.ws.database.structure.AbstractDataStructure;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.database.user.UserHandler;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;
import net.norvoto.ws.system.Settings;

public class DatabaseManager implements DatabaseManagerInterface {

	/**
	 * Marks whether the last local session was stopped through stop; a start that still finds it
	 * marked running calls keyReset on the engine.
	 */
	private final DatabasePersistentState persistentState = new DatabasePersistentState();

	private final DatabaseEngineInterface database;
	private final ServerInterface server;
	/**
	 * Created on the first server-mode start in startServer and reused on later restarts.
	 */
	private ServerWatchdog serverWatchdog;
	private final net.norvoto.ws.database.query.DatabaseQueryExecutor queryExecutor;
	private final SecuritySaveHandler securitySaveHandler;
	/**
	 * Not final, because setArchiveHandler may replace it after construction.
	 */
	private DatabaseArchiveHandler archiveHandler;
	private final UserHandler userHandler;
	private final AuthorizationHandler authorizationHandler;
	private final LockHandler lockHandler;
	private final DatabaseQueryExecutorService queryExecutorService;
	private final DatabaseSaver saver;
	private final EntityHandler entityHandler;
	private final UserEntityHandler userEntityHandler;
	private final SpaceCheckHandler spaceHandler;
	/**
	 * Stays null until setUpdater is called; checkVersionAndName treats null the same as a failed
	 * update.
	 */
	private UpdaterInterface updater;
	/**
	 * Becomes true only after the database is open and, with authentication, a user is logged in;
	 * stop and a cancelled settings dialog clear it.
	 */
	private boolean running = false;
	/**
	 * Combined with the engine's own busy flag in isBusy; while either is set, submit refuses
	 * tasks.
	 */
	private boolean busy = false;
	private boolean systemMode = false;
	/**
	 * When false, both start methods return at once without touching the engine.
	 */
	private boolean enabled = true;
	private final ServerSettings serverSettings = new ServerSettings();
	private final ClientSettings clientSettings = new ClientSettings();
	/**
	 * Overrides the stored name and mode when not null; startWithoutAuthentication sets forcedMode
	 * to embedded itself.
	 */
	private String forcedName;
	private DatabaseMode forcedMode;

	/**
	 * The engine and the saver are chosen by the same authentication flag, and later casts to
	 * DerbyMultiEngine or DerbySimpleEngine follow that flag.
	 */
	public DatabaseManager() {
		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			database = new DerbyMultiEngine();
		} else {
			database = new DerbySimpleEngine();
		}
		server = new DerbyServer();
		queryExecutor = new net.norvoto.ws.database.query.DatabaseQueryExecutor(database);
		securitySaveHandler = new SecuritySaveHandler();
		archiveHandler = new DatabaseArchiveHandler();
		authorizationHandler = new AuthorizationHandler();
		userHandler = new UserHandler(database);
		lockHandler = new LockHandler(this, authorizationHandler);
		queryExecutorService = new DatabaseQueryExecutorService();
		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			saver = new DatabaseSaverWithAuthentication();
		} else {
			saver = new DatabaseSaverWithoutAuthentication();
		}
		entityHandler = new EntityHandler();
		userEntityHandler = new UserEntityHandler();
		spaceHandler = new SpaceCheckHandler();
	}

	/**
	 * Assigns systemMode to the field directly, so unlike setSystemMode this does not pass the
	 * flag on to the engine.
	 */
	public DatabaseManager(final DatabaseMode mode, final String name, final boolean systemMode) {
		this();
		forcedMode = mode;
		forcedName = name;
		this.systemMode = systemMode;
	}

	public void registerDataStructure(final Class<? extends AbstractDataStructure> strucrureClass) {
		database.registerDataStructure(strucrureClass);
	}

	/**
	 * These statements are built on the engine's current connection; the manager does not keep or
	 * close them, so the caller must.
	 */
	public Statement createStatement() throws Exception {
		return database.getConnection().createStatement();
	}

	public PreparedStatement prepareStatement(final String query) throws Exception {
		return database.getConnection().prepareStatement(query);
	}

	public PreparedStatement prepareStatement(final String query, final int autoGeneratedKeys) throws Exception {
		return database.getConnection().prepareStatement(query, autoGeneratedKeys);
	}

	public Connection getConnection() throws Exception {
		return database.getConnection();
	}

	/**
	 * Uses the engine's extended-timeout connection, so long transactions are not held to the
	 * normal timeout.
	 */
	public Transaction createTransaction() throws Exception {
		return new Transaction(database.getConnectionWithExtendedTimeout());
	}

	public DatabaseEngineInterface getEngine() {
		return database;
	}

	/**
	 * Returns null after logging when authentication is enabled, because the engine is then a
	 * multi engine.
	 */
	public DatabaseSimpleEngineInterface getSimpleEngine() {
		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			Log.error("Get simple engine: authentication handling is enabled.");
			return null;
		}
		return (DatabaseSimpleEngineInterface)database;
	}

	/**
	 * Returns null after logging when authentication is disabled, because the engine is then a
	 * simple engine.
	 */
	public DatabaseMultiEngineInterface getMultiEngine() {
		if (!DatabaseConfiguration.isAuthenticationEnabled()) {
			Log.error("Get multi engine: authentication handling is disabled.");
			return null;
		}
		return (DatabaseMultiEngineInterface)database;
	}

	public net.norvoto.ws.database.query.DatabaseQueryExecutor getQueryExecutor() {
		return queryExecutor;
	}

	public AuthorizationHandler getAuthorizationHandler() {
		return authorizationHandler;
	}

	public LockHandler getLockHandler() {
		return lockHandler;
	}

	public SecuritySaveHandler getSecuritySaveHandler() {
		return securitySaveHandler;
	}

	public DatabaseArchiveHandler getArchiveHandler() {
		return archiveHandler;
	}

	public void setArchiveHandler(final DatabaseArchiveHandler handler) {
		this.archiveHandler = handler;
	}

	public ServerInterface getServer() {
		return server;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * The Derby version is logged only when the start succeeded; a failure to read it is logged
	 * and does not undo the start.
	 */
	public void start() {
		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			startWithAuthentication(null);
		} else {
			startWithoutAuthentication();
		}
		if (running) {
			try {
				logDatabaseVersion();
			} catch (Exception e) {
				Log.error("Load database version.", e);
			}
		}
	}

	private void logDatabaseVersion() throws Exception {
		final DatabaseMetaData metaData = getConnection().getMetaData();
		Log.info("Derby version: " + metaData.getDatabaseProductVersion());
	}

	/**
	 * Retries until the database is open and a user is logged in, or the application is stopped. A
	 * non-null user is tried once without a dialog; otherwise the login dialog is shown.
	 */
	public void startWithAuthentication(User user) {
		if (!enabled) {
			return;
		}
		if (!DatabaseConfiguration.isAuthenticationEnabled()) {
			Log.error("Start with user: authentication handling is disabled.");
		}
		final DerbyMultiEngine databaseWithAuthentication = (DerbyMultiEngine)database;
		// A second call while already running and logged in does nothing.
		if (running && databaseWithAuthentication.isLoggedIn()) {
			return;
		}
		boolean created = false;
		setBusy(true);
		// Every exception that reaches the outer catch shows the settings dialog and then runs the
		// loop again. Errors caught by the inner catch are only logged before the next pass.
		for (boolean tryIt=true; tryIt;) {
			try {
				try {
					if (forcedMode == null) {
						// An unset setting yields the invalid mode's id, which leads to the mode
						// chooser below; any other id is looked up in MODES.
						final Integer modeId = Settings.getInstance().get("database.mode", DatabaseMode.INVALID_MODE.getId());
						database.setMode(DatabaseMode.INVALID_MODE.getId().equals(modeId) ? DatabaseMode.INVALID_MODE : DatabaseMode.MODES.get(modeId.intValue()));
					} else {
						database.setMode(forcedMode);
					}
					updateModeDisplay();
					if (database.getMode() != DatabaseMode.INVALID_MODE) {
						if (database.getMode() == DatabaseMode.CLIENT_MODE) {
							// Only client mode needs the network driver; if it is absent, the
							// ClassNotFoundException is caught and logged by the inner catch.
							Class.forName("org.apache.derby.jdbc.ClientDriver");
						}
						clientSettings.load();
						serverSettings.load();
						// Settings are reloaded on every pass, so changes made in the settings
						// dialog take effect on the retry.
						database.setName(new DatabaseName(database.getMode(), clientSettings, forcedName).toString());
						if (database instanceof DatabaseMultiEngineInterface) {
							((DatabaseMultiEngineInterface) database).setSsl(database.getMode() == DatabaseMode.CLIENT_MODE);
						}
						spaceHandler.check(false);
						// Does nothing unless the mode is server mode.
						startServer();
						// Only local modes can create a database. A restore offer comes first; if
						// the database is still missing, the leftover directory is deleted and a
						// new one is created, and if creation is refused or fails the application
						// is stopped.
						if (database.getMode() == DatabaseMode.EMBEDDED_MODE || database.getMode() == DatabaseMode.SERVER_MODE) {
							if (!database.exists()) {
								restoreUnexistentDatabase();
								if (!database.exists()) {
									FileUtils.deleteDirectory(database.getName());
									if (createDatabase(user, DatabaseConfiguration.isCreateDatabaseInMemoryEnabled())) {
										created = true;
									} else {
										Database.stopApplication();
									}
								}
							}
						}
						if (!databaseWithAuthentication.isLoggedIn()) {
							// A DatabaseException with code 6 drops the given user and falls
							// through to the dialog; any other code propagates to the outer catch.
							if (user != null) {
								try {
									databaseWithAuthentication.login(user);
									if (databaseWithAuthentication.isLoggedIn()) {
										userHandler.updateUserOnStatusBar();
										running = true;
										database.settings().start();
										// A new database gets the current version and name stamped
										// here, so the later checkVersionAndName finds them equal.
										if (created) {
											setVersion(Info.getInstance().getVersion());
											setStandardApplicationName(Info.getInstance().getStandardName());
										}
										setBusy(false);
										// This break leaves the outer retry loop, skipping the
										// dialog.
										break;
									}
								} catch (DatabaseException e) {
									user = null;
									if (e.getCode() != 6) {
										throw e;
									}
								}
							}
							final LoginDialog d = new LoginDialog();
							d.initialize();
							// The dialog lists the users from the users file plus the engine's
							// root user.
							final Set<User> users = User.loadAll(userHandler.getUsersFilePath());
							users.add(databaseWithAuthentication.getRoot());
							d.setUserList(users);
							if (user != null) {
								d.setUser(user);
							} else {
								d.setLastUser();
							}
							// Auto login is switched off only to force the dialog after a failed
							// silent attempt; the finally block switches it back on.
							boolean autoLoginDeselected = false;
							try {
								final SuperDialog sd = new SuperDialog(d);
								sd.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
								sd.addComponentListener(new ComponentAdapter() {
									@Override
									public void componentShown(final ComponentEvent e) {
										SwingUtilities.invokeLater(() -> d.requestFocusInWindow());
									}
								});
								// On the first pass, a selected auto login tries the remembered
								// user silently. If that fails, the checkbox is cleared so that
								// the dialog is shown.
								while (tryIt) {
									try {
										if (d.isAutoLoginSelected()) {
											user = d.getUser();
											databaseWithAuthentication.login(user);
										}
										// This break leaves only the inner loop with tryIt still
										// true. The outer loop then runs again and, finding the
										// user logged in, takes the else branch that sets running.
										if (databaseWithAuthentication.isLoggedIn()) {
											setBusy(false);
											break;
										}
										if (d.isAutoLoginSelected()) {
											autoLoginDeselected = true;
											d.setAutoLoginSelected(false);
										}
										if (sd.showDialog()) {
											user = d.getUser();
											databaseWithAuthentication.login(user);
											if (databaseWithAuthentication.isLoggedIn()) {
												userHandler.updateUserOnStatusBar();
												tryIt = false;
												running = true;
												database.settings().start();
												if (created) {
													setVersion(Info.getInstance().getVersion());
													setStandardApplicationName(Info.getInstance().getStandardName());
												}
											}
										} else {
											Database.stopApplication();
										}
									} catch (Exception e) {
										d.setAutoLoginSelected(false);
										user = null;
										if (DatabaseError.isAuthenticationError(e)) {
											d.setMessage(DatabaseBundle.getString("DB_WRONG_NAME_OR_PASSWORD"));
										} else if (DatabaseError.isConnectionError(e) && database.getMode() == DatabaseMode.CLIENT_MODE) {
											try {
												final ConnectingDialog connectingDialog = new ConnectingDialog();
												final SuperDialog connectingSuperDialog = new SuperDialog(connectingDialog);
												connectingSuperDialog.setButtonsVisible(false);
												if (!connectingSuperDialog.showDialog()) {
													Database.stopApplication();
												}
											} catch (Exception ex) {
												Log.error("Try to connect by start.", ex);
												Database.stopApplication();
											}
										}
									}
								}
							} finally {
								if (autoLoginDeselected) {
									d.setAutoLoginSelected(true);
								}
								d.deinitialize();
							}
						} else {
							// Reached when the engine is already logged in, for example on the
							// pass after a successful auto login.
							userHandler.updateUserOnStatusBar();
							tryIt = false;
							running = true;
							database.settings().start();
							if (created) {
								setVersion(Info.getInstance().getVersion());
								setStandardApplicationName(Info.getInstance().getStandardName());
							}
						}
					} else if (forcedMode == null) {
						database.setMode(DatabaseMode.EMBEDDED_MODE);
						Settings.getInstance().set("database.mode", database.getMode().getId());
						final ModeSettingsDialog d = new ModeSettingsDialog();
						final SuperDialog sd = new SuperDialog(d);
						if (sd.showDialog()) {
							database.setMode(d.getMode());
							Settings.getInstance().set("database.mode", database.getMode().getId());
						}
					} else {
						Log.error("Wrong database mode is set.");
						// A forced mode that is invalid ends the start here, before the version
						// check and the executors.
						return;
					}
				} catch (ClassNotFoundException | DatabaseException e) {
					Log.error("Database error by start.", e);
				}
			} catch (Exception e) {
				Log.error("Start database.", e);
				final DatabaseSettingsDialog settings = new DatabaseSettingsDialog();
				settings.initialize();
				if (database.getMode() == DatabaseMode.CLIENT_MODE) {
					settings.setMessage(DatabaseBundle.getString("DB_UNKNOWN_ERROR_CONTACT_ADMIN"));
				} else if (database.getMode() == DatabaseMode.SERVER_MODE || database.getMode() == DatabaseMode.EMBEDDED_MODE) {
					// In local modes, a DatabaseException with code 18 opens the server settings
					// directly with the unknown-host message.
					if (e instanceof DatabaseException && ((DatabaseException)e).getCode() == 18) {
						settings.setAutoShowServerSettings(true, DatabaseBundle.getString("DB_UNKNOWN_SERVER_HOST"));
					} else {
						settings.setMessage(DatabaseBundle.getString("DB_UNKNOWN_DB_ERROR"));
					}
				}
				final SuperDialog sd = new SuperDialog(settings);
				// Confirming the dialog retries the loop with the new settings; cancelling stops
				// the application.
				if (sd.showDialog()) {
					settings.deinitialize();
				} else {
					Database.stopApplication();
				}
			}
		}
		// System mode skips the version and name check.
		if (!systemMode) {
			checkVersionAndName();
		}
		// Only local modes track the persistent state. If the last session was not marked stopped,
		// keyReset runs; otherwise the state is marked running until stop clears it.
		if (database.getMode() == DatabaseMode.SERVER_MODE || database.getMode() == DatabaseMode.EMBEDDED_MODE) {
			if (persistentState.isRunning()) {
				database.keyReset();
			} else {
				persistentState.setRunning();
			}
		}
		// On the first client-mode start, local settings are copied to the global ones once; the
		// settingsGlobalization flag keeps this from repeating.
		if (database.getMode() == DatabaseMode.CLIENT_MODE && !Database.getInstance().getSettings().get("settingsGlobalization", false)) {
			Database.getInstance().getSettings().set("settingsGlobalization", true);
			DatabaseUtils.copyLocalSettingsToGlobal();
		}
		setBusy(false);
		// Executors start only after busy is cleared, since submit refuses work while busy.
		startExecutors();
		Configuration.getInstance().update();
	}

	/**
	 * Only server mode starts the network server. If it is not running yet, it is polled up to 10
	 * times at 331 ms, about 3.3 seconds in all. An SQLException from the server is logged and not
	 * thrown, and the watchdog is started either way.
	 */
	private void startServer() throws Exception {
		if (database.getMode() == DatabaseMode.SERVER_MODE) {
			if (serverWatchdog == null) {
				serverWatchdog = new ServerWatchdog(server);
			}
			if (server != null) {
				try {
					server.setName(serverSettings.getName());
					server.setPort(serverSettings.getPort());
					if (!server.isRunning()) {
						server.start();
						for (int i=1; i<=10 && !server.isRunning(); i++) {
							try {
								Thread.sleep(331);
							} catch (Exception e) {
								// nothing to do
							}
						}
					}
				} catch (SQLException e) {
					Log.error("Start server.", e);
				}
			}
			try {
				serverWatchdog.start();
			} catch (Exception e) {
				Log.error("Error during start server watchdog.");
			}
		}
	}

	public void updateModeDisplay() {
		StatusBar.getInstance().setMode(database.getMode().getName(), database.getMode().getIcon(16));
		// The PC name is shown only in server mode; null clears it in the other modes.
		StatusBar.getInstance().setPcName(database.getMode() == DatabaseMode.SERVER_MODE ? Tools.getHostName() : null);
	}

	/**
	 * Always opens an embedded database and records embedded as the forced mode. It follows the
	 * same retry pattern as the login-aware start, without a login.
	 */
	public void startWithoutAuthentication() {
		if (!enabled) {
			return;
		}
		if (running && database != null) {
			return;
		}
		database.setMode(DatabaseMode.EMBEDDED_MODE);
		forcedMode = DatabaseMode.EMBEDDED_MODE;
		boolean created = false;
		setBusy(true);
		for (boolean tryIt=true; tryIt;) {
			try {
				try {
					if (database != null) {
						database.setName(new DatabaseName(database.getMode(), clientSettings, forcedName).toString());
					}
					spaceHandler.check(false);
					if (database != null) {
						if (!database.exists()) {
							restoreUnexistentDatabase();
							if (!database.exists()) {
								FileUtils.deleteDirectory(database.getName());
								// The sample-data question is asked only outside system mode and
								// silent mode; otherwise no samples are installed.
								final boolean installSampleData = !systemMode && !DatabaseConfiguration.isSilentMode() ?
										Io.showQuestionDialog(DatabaseBundle.getString("DB_CREATE_DATABASE_TITLE"), DatabaseBundle.getString("INSTALL_SAMPLES_QUESTION")) : false;
								((DerbySimpleEngine)database).create(DatabaseConfiguration.isCreateDatabaseInMemoryEnabled(), !systemMode, installSampleData);
								created = true;
							}
						}
						running = true;
						database.settings().start();
						if (created) {
							setVersion(Info.getInstance().getVersion());
							setStandardApplicationName(Info.getInstance().getStandardName());
						}
						setBusy(false);
						tryIt = false;
					}
				} catch (DatabaseException e) {
					Log.error("Database error by start.", e);
				}
			} catch (Exception e) {
				Log.error("Start database.", e);
				final DatabaseSettingsDialog settings = new DatabaseSettingsDialog();
				settings.initialize();
				settings.setMessage(DatabaseBundle.getString("DB_UNKNOWN_DB_ERROR"));
				final SuperDialog sd = new SuperDialog(settings);
				if (sd.showDialog()) {
					settings.deinitialize();
				} else {
					Database.stopApplication();
				}
			}
			// Checked inside the loop once tryIt is false, so the check runs after a successful
			// open.
			if (!systemMode && !tryIt) {
				checkVersionAndName();
			}
		}
		// The mode is always embedded here, so the persistent state is handled without a mode
		// test.
		if (persistentState.isRunning()) {
			database.keyReset();
		} else {
			persistentState.setRunning();
		}
		setBusy(false);
		startExecutors();
		Configuration.getInstance().update();
	}

	/**
	 * Shows the restore dialog only when a global backup exists. Its buttons are hidden and
	 * closing is disabled, so the dialog ends only through its own actions.
	 */
	private void restoreUnexistentDatabase() {
		if (BackupFiles.hasGlobalBackup()) {
			final DatabaseRestoreDialog d = new DatabaseRestoreDialog();
			final SuperDialog sd = new SuperDialog(d);
			sd.setButtonsVisible(false);
			sd.setCloseEnabled(false);
			sd.showDialog();
		}
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Shows the settings dialog with a message for the current mode. Restart on change is turned
	 * off because this method restarts itself: on confirm it keeps the logged-in user, stops, and
	 * starts again. On cancel it logs off, clears running and stops the application.
	 */
	private void updateSettingsForProblem(final String clientMessage, final String serverMessage) {
		final DatabaseSettingsDialog settings = new DatabaseSettingsDialog();
		settings.setRestartByChange(false);
		settings.initialize();
		if (database.getMode() == DatabaseMode.CLIENT_MODE) {
			settings.setMessage(clientMessage);
		} else if (database.getMode() == DatabaseMode.SERVER_MODE || database.getMode() == DatabaseMode.EMBEDDED_MODE) {
			settings.setMessage(serverMessage);
		}
		final SuperDialog sd = new SuperDialog(settings);
		if (sd.showDialog()) {
			settings.deinitialize();
			User user = null;
			if (DatabaseConfiguration.isAuthenticationEnabled()) {
				user = userHandler.getUser();
			}
			stop();
			if (DatabaseConfiguration.isAuthenticationEnabled()) {
				startWithAuthentication(user);
			} else {
				startWithoutAuthentication();
			}
		} else {
			try {
				((DerbyMultiEngine) database).logoff();
			} catch (Exception e) {
				Log.error("Logoff by version check.", e);
			}
			running = false;
			Database.stopApplication();
		}
	}

	/**
	 * Compares the stored name and version with the running application. With app version 2.1:
	 * stored 2.1 returns true; stored 0, meaning unset, stores 2.1 and returns true; stored 2.0 is
	 * upgraded by the saver outside client mode; stored 2.2 tries the updater. Every mismatch path
	 * except a successful upgrade returns false.
	 */
	private boolean checkVersionAndName() {
		try {
			final String standardName = getStandardApplicationName();
			// A different name means the database belongs to another application. The name is
			// overwritten first, then the user is sent to the settings.
			if (!Objects.equals(standardName, Info.getInstance().getStandardName())) {
				setStandardApplicationName(Info.getInstance().getStandardName());
				if (database.getMode() == DatabaseMode.CLIENT_MODE) {
					Io.showWarningMessage(
							DatabaseBundle.getString("DB_ANOTHER_APP_DB_ON_SERVER_TITLE"),
							DatabaseBundle.getString("DB_ANOTHER_APP_DB_ON_SERVER")
					);
				} else {
					Io.showWarningMessage(DatabaseBundle.getString("DB_ANOTHER_APP_DB_TITLE"), DatabaseBundle.getString("DB_ANOTHER_APP_DB"));
				}
				updateSettingsForProblem(
						DatabaseBundle.getString("DB_CONNECT_TO_ANOTHER_DB"),
						DatabaseBundle.getString("DB_ANOTHER_DB_ON_SERVER")
				);
				return false;
			}
			final BigDecimal databaseVersion = getVersion();
			if (Info.getInstance().getVersion().compareTo(databaseVersion) == 0) {
				return true;
			} else if (BigDecimal.ZERO.compareTo(databaseVersion) == 0) {
				setVersion(Info.getInstance().getVersion());
				return true;
			} else if (Info.getInstance().getVersion().compareTo(databaseVersion) > 0) {
				if (database.getMode() == DatabaseMode.CLIENT_MODE) {
					Io.showWarningMessage(DatabaseBundle.getString("DB_OLD_DB_ON_SERVER_TITLE"), DatabaseBundle.getString("DB_OLD_DB_ON_SERVER"));
					updateSettingsForProblem(
							DatabaseBundle.getString("DB_OLD_DB_ON_SERVER_CLIENT"),
							""
					);
					return false;
				}
				// A successful upgrade falls through to return true at the end.
				if (!saver.updateDatabase()) {
					return false;
				}
			} else if (Info.getInstance().getVersion().compareTo(databaseVersion) < 0) {
				// Returns false even when the updater succeeds. Without a working updater, client
				// mode opens the settings, and local modes warn and stop the database.
				if (updater == null || !updater.update()) {
					if (database.getMode() == DatabaseMode.CLIENT_MODE) {
						Io.showWarningMessage(DatabaseBundle.getString("DB_NEW_DB_ON_SERVER_TITLE"), DatabaseBundle.getString("DB_NEW_DB_ON_SERVER"));
						updateSettingsForProblem(
								DatabaseBundle.getString("DB_NEW_DB_ON_SERVER_CLIENT"),
								""
						);
						return false;
					}
					Io.showWarningMessage(DatabaseBundle.getString("DB_NEW_DB_TITLE"), DatabaseBundle.getString("DB_NEW_DB"));
					stop();
				}
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.error("Check database version.", e);
			Io.showErrorMessage(DatabaseBundle.getString("DB_CHECK_VERSION_TITLE"), DatabaseBundle.getString("DB_CHECK_VERSION_ERROR"));
			return false;
		}
	}

	/**
	 * Without a given root, the create dialog is prefilled with the engine's root. Choosing load
	 * returns true without creating anything, and cancelling returns false. A given root always
	 * receives the ROOT privilege, and system mode turns off both sample data and the second
	 * create flag. Any exception is logged and returns false.
	 */
	private boolean createDatabase(User root, boolean inMemory) throws DatabaseException {
		try {
			final DerbyMultiEngine databaseWithAuthentication = (DerbyMultiEngine)database;
			if (root == null) {
				final CreateDatabaseDialog cd = new CreateDatabaseDialog();
				cd.setUser(databaseWithAuthentication.getRoot());
				final SuperDialog sd = new SuperDialog(cd);
				if (sd.showDialog()) {
					if (!cd.loadPressed) {
						root = cd.getUser();
						root.grantPrivilege(Privilege.ROOT);
						databaseWithAuthentication.create(root, inMemory, true, cd.installSampleData());
					}
					return true;
				} else {
					return false;
				}
			} else {
				root.grantPrivilege(Privilege.ROOT);
				databaseWithAuthentication.create(root, inMemory, !systemMode, !systemMode);
				return true;
			}
		} catch (Exception e) {
			Log.error("Create database.", e);
			return false;
		}
	}

	/**
	 * Runs a security save first, asks for confirmation, and runs the cleaner inside a working
	 * dialog. The result message is skipped in system mode.
	 */
	public boolean clear() {
		if (!running) {
			return false;
		}
		securitySaveHandler.securitySaveWithDialog(false, false);
		if (!Io.showQuestionDialog(DatabaseBundle.getString("DB_CLEAR_CONTENT"), DatabaseBundle.getString("DB_CLEAR_CONTENT_QESTION"))) {
			return false;
		}
		final WorkingDialog workingDialog = new WorkingDialog(DatabaseBundle.getString("DB_CLEAR_CONTENT") + "...", systemMode);
		final DatabaseCleanerTask cleanerTask = new DatabaseCleanerTask();
		workingDialog.showDialog(cleanerTask);
		if (!systemMode) {
			if (cleanerTask.success) {
				Io.showInfoMessage(DatabaseBundle.getString("DB_CLEAR_CONTENT"), DatabaseBundle.getString("DB_CLEAR_CONTENT_SUCCESS"));
			} else {
				Io.showErrorMessage(DatabaseBundle.getString("DB_CLEAR_CONTENT"), DatabaseBundle.getString("DB_CLEAR_CONTENT_ERROR"));
			}
		}
		return cleanerTask.success;
	}

	public long getDatabaseSize() {
		// Measures the default local database directory, not the name set on the engine.
		final File databaseDir = new File(Database.getInstance().getDefaultLocalDatabaseDirectoryName());
		return FileUtils.getFolderSize(databaseDir);
	}

	public <T> T queryWithRetry(final String taskName, final DatabaseQueryOperation<T> operation) {
		return database.queryWithRetry(taskName, operation);
	}

	public boolean updateWithRetry(final String taskName, final DatabaseQueryOperation operation) {
		return database.updateWithRetry(taskName, operation);
	}

	/**
	 * success is read by clear after showDialog returns.
	 */
	private class DatabaseCleanerTask implements Runnable {
		private boolean success;
		@Override
		public void run() {
			success = false;
			if (DatabaseConfiguration.isAuthenticationEnabled()) {
				success = multiClear();
			} else {
				success = simpleClear();
			}
		}
	}

	/**
	 * Runs the clear in system mode and restores the earlier mode in finally. It returns true only
	 * when it was not already in system mode, so in system mode it returns false even after a
	 * successful clear.
	 */
	private boolean simpleClear() {
		try {
			final DerbySimpleEngine simpleEngine = (DerbySimpleEngine)database;
			final boolean oldSystemMode = systemMode;
			setSystemMode(true);
			try {
				simpleEngine.clear();
				if (!oldSystemMode) {
					MainWindow.getInstance().update(true);
					return true;
				}
			} finally {
				setSystemMode(oldSystemMode);
			}
		} catch (Exception e) {
			Log.error("Simple clear database.", e);
		}
		return false;
	}

	/**
	 * Only local modes can be cleared, and only after root authorization. The system-mode handling
	 * matches simpleClear.
	 */
	private boolean multiClear() {
		try {
			if (database.getMode() == DatabaseMode.SERVER_MODE || database.getMode() == DatabaseMode.EMBEDDED_MODE) {
				final DerbyMultiEngine databaseWithAuthentication = (DerbyMultiEngine)database;
				final AuthorizationHandler authorization = authorizationHandler.authorizeRoot(
						false,
						DatabaseBundle.getString("DB_CLEAR_CONTENT"),
						"",
						OnebitIcon.get("onebit_14", 48)
				);
				if (authorization.isAuthorized()) {
					final boolean oldSystemMode = systemMode;
					setSystemMode(true);
					try {
						databaseWithAuthentication.clear(authorization.getAuthorizedUser());
						if (!oldSystemMode) {
							MainWindow.getInstance().update(true);
							return true;
						}
					} finally {
						setSystemMode(oldSystemMode);
					}
				}
			}
		} catch (Exception e) {
			Log.error("Clear database.", e);
		}
		return false;
	}

	/**
	 * Without authentication the rebuild runs directly. With it, client mode is refused, and root
	 * authorization plus a confirmation are required. Errors are logged and return false.
	 */
	public boolean rebuild() {
		try {
			if (!DatabaseConfiguration.isAuthenticationEnabled()) {
				Database.getInstance().getSimpleEngine().rebuild();
			} else {
				if (DatabaseMode.CLIENT_MODE.equals(Database.getInstance().getMode())) {
					return false;
				}
				final AuthorizationHandler authorization = authorizationHandler.authorizeRoot(
						true,
						DatabaseBundle.getString("DB_REBUILD_DB"),
						DatabaseBundle.getString("DB_ADMIN_PASSWORD_NEEDED_FOR_IT"),
						OnebitIcon.get("onebit_34", 48)
				);
				if (authorization.isAuthorized()) {
					if (Io.showQuestionDialog(DatabaseBundle.getString("DB_REBUILD_WARNING"), DatabaseBundle.getString("DB_REBUILD_WARNING"))) {
						Database.getInstance().getMultiEngine().rebuild();
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.error("Rebuild.", e);
		}
		return false;
	}

	/**
	 * Does nothing when not running. Executors stop first; with authentication, shutdown happens
	 * only if a user is logged in. A DatabaseException with code 6 is logged as a warning, and
	 * running is cleared even after an error.
	 */
	public void stop() {
		if (!running) {
			return;
		}
		try {
			stopExecutors();
			if (DatabaseConfiguration.isAuthenticationEnabled()) {
				final DerbyMultiEngine databaseWithAuthentication = (DerbyMultiEngine)database;
				if (databaseWithAuthentication.isLoggedIn()) {
					final User u = databaseWithAuthentication.getUser();
					authorizationHandler.logoff();
					if (database.getMode() == DatabaseMode.EMBEDDED_MODE || database.getMode() == DatabaseMode.SERVER_MODE) {
						database.shutdown();
					}
					stopServer(u);
				}
			} else {
				database.shutdown();
			}
		} catch (Exception e) {
			if (e instanceof DatabaseException && ((DatabaseException)e).getCode() == 6) {
				Log.warning("Stop database.", e);
			} else {
				Log.error("Stop database.", e);
			}
		}
		running = false;
		setBusy(false);
		// Marking local modes stopped keeps the next start from calling keyReset.
		if (database.getMode() == DatabaseMode.SERVER_MODE || database.getMode() == DatabaseMode.EMBEDDED_MODE) {
			persistentState.setStopped();
		}
	}

	/**
	 * Acts only in server mode when the server is running. A watchdog stop failure is logged, and
	 * the shutdown is still sent with the given user.
	 */
	private void stopServer(final User u) throws Exception {
		if (database.getMode() == DatabaseMode.SERVER_MODE && server.isRunning()) {
			try {
				serverWatchdog.stop();
			} catch (Exception e) {
				Log.error("Error during stop server watchdog.");
			}
			server.shutdown(u);
		}
	}

	/**
	 * When not running this only starts; otherwise it stops and starts, logging any exception.
	 */
	public void restart() {
		if (!running) {
			start();
			return;
		}
		try {
			stop();
			start();
		} catch (Exception e) {
			Log.error("Restart.", e);
		}
	}

	public DatabaseMode getMode() {
		return database.getMode();
	}

	public UserHandler getUserHandler() {
		if (!DatabaseConfiguration.isAuthenticationEnabled()) {
			Log.error("Get user handler: authentication handling is disabled.");
		}
		return userHandler;
	}

	/**
	 * Wakes every thread waiting on this manager's monitor so that it can recheck the busy state.
	 */
	private void setBusy(final boolean busyState) {
		busy = busyState;
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isBusy() {
		return busy || database.isBusy();
	}

	/**
	 * One try covers all three starts, so a failure stops the later ones. The security save
	 * handler does not run in client mode.
	 */
	private void startExecutors() {
		try {
			synchronized (this) {
				spaceHandler.start();
			}
			synchronized (this) {
				queryExecutorService.start(database.getMode());
			}
			if (database.getMode() != DatabaseMode.CLIENT_MODE) {
				synchronized (this) {
					securitySaveHandler.start();
				}
			}
		} catch (Exception e) {
			Log.error("Start controller.", e);
		}
	}

	private void stopExecutors() {
		try {
			synchronized (this) {
				spaceHandler.stop();
				queryExecutorService.stop();
				securitySaveHandler.stop();
			}
		} catch (Exception e) {
			Log.error("Stop controller.", e);
		}
	}

	/**
	 * Embedded is always supported. Client mode needs authentication, and server mode also needs a
	 * server object.
	 */
	@Override
	public Collection<DatabaseMode> getSupportedModes() {
		final Set<DatabaseMode> supportedModes = new HashSet<>();
		supportedModes.add(DatabaseMode.EMBEDDED_MODE);
		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			supportedModes.add(DatabaseMode.CLIENT_MODE);
			if (server != null) {
				supportedModes.add(DatabaseMode.SERVER_MODE);
			}
		}
		return supportedModes;
	}

	public boolean tableExists(final String tableName) {
		// A null result from the retry wrapper counts as false.
		final Boolean result = queryWithRetry("Check table existance", () -> {
			return DatabaseUtils.hasTable(Database.getInstance().getConnection(), tableName);
		});
		return result != null ? result : false;
	}

	/**
	 * A non-empty condition is appended after WHERE: table users with condition age > 5 runs
	 * SELECT COUNT(*) FROM users WHERE age > 5. An empty result or a null from the retry wrapper
	 * gives 0.
	 */
	public int getRecordCount(final String tableName, final String condition) {
		final Integer count = queryWithRetry("Get record count", () -> {
			try (Statement statement = getConnection().createStatement()) {
				try (ResultSet resultSet = statement.executeQuery(
						"SELECT COUNT(*) FROM " + tableName + (condition != null && !condition.isEmpty() ? " WHERE " + condition : "")
				);) {
					if (resultSet.next()) {
						return resultSet.getInt(1);
					}
				}
			}
			return 0;
		});
		return count != null ? count : 0;
	}

	@Override
	public DatabaseSettings getSettings() {
		return database.settings();
	}

	@Override
	public boolean checkRecordExistance(String table, Integer id) throws Exception {
		return database.checkRecordExistance(table, id);
	}

	@Override
	public boolean checkFieldExistance(String tableName, String fieldName) throws Exception {
		return database.checkFieldExistance(tableName, fieldName);
	}

	@Override
	public DatabaseSaver getSaver() {
		return saver;
	}

	@Override
	public void setForcedMode(final DatabaseMode mode) {
		forcedMode = mode;
	}

	/**
	 * When not running, the engine name is rebuilt at once; while running, the new name is used at
	 * the next start.
	 */
	@Override
	public void setForcedName(final String databaseName) {
		forcedName = databaseName;
		if (!running) {
			try {
				database.setName(new DatabaseName(database.getMode(), clientSettings, forcedName).toString());
			} catch (Exception e) {
				Log.error("Set forced name.", e);
			}
		}
	}

	@Override
	public DatabaseMode getForcedMode() {
		return forcedMode;
	}

	@Override
	public String getForcedName() {
		return forcedName;
	}

	@Override
	public void setSystemMode(boolean systemMode) {
		this.systemMode = systemMode;
		database.setSystemMode(systemMode);
	}

	@Override
	public boolean isSystemMode() {
		return systemMode;
	}

	@Override
	public BigDecimal getVersion() {
		// ZERO is the value for unset, which checkVersionAndName replaces with the current
		// version.
		return database.settings().get("databaseVersion", BigDecimal.ZERO);
	}

	@Override
	public void setVersion(BigDecimal version) {
		database.settings().set("databaseVersion", version);
	}

	@Override
	public String getStandardApplicationName() {
		// Defaults to the current application's name, so a database without a stored name passes
		// the name check.
		return database.settings().get("databaseStandardApplicationName", Info.getInstance().getStandardName());
	}

	@Override
	public void setStandardApplicationName(String name) {
		database.settings().set("databaseStandardApplicationName", name);
	}

	public void setUpdater(UpdaterInterface updater) {
		this.updater = updater;
	}

	@Override
	public UpdaterInterface getUpdater() {
		return updater;
	}

	@Override
	public String getDefaultLocalDatabaseDirectoryName() {
		return DatabaseName.getDefaultLocalDatabaseDirectoryName();
	}

	/**
	 * Returns null instead of queuing when not running or busy. It holds the same monitor as
	 * startExecutors and stopExecutors.
	 */
	public Future submit(final Runnable task) {
		synchronized (this) {
			if (isRunning() && !isBusy()) {
				return queryExecutorService.submit(task);
			}
			return null;
		}
	}

	@Override
	public EntityHandler getEntityHandler() {
		return entityHandler;
	}

	@Override
	public UserEntityHandler getUserEntityHandler() {
		return userEntityHandler;
	}

	@Override
	public SpaceCheckHandler getSpaceHandler() {
		return spaceHandler;
	}

}
