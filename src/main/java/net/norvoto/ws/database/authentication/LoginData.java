package net.norvoto.ws.database.authentication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Set;

import net.norvoto.ws.database.user.User;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * Store currently logged on user and login settings.
 * Contains passwords if "store password" checkbox was checked.
 */
public class LoginData {
	/**
	 * The name is appended to the settings path without a separator, so that path is expected to
	 * end with one.
	 */
	private static final String AUTO_LOGIN_DATA_FILE_NAME = "Login.properties";

	private User user;
	private boolean storePasswordSelected;
	private boolean autoLoginSelected;

	/**
	 * Get login properties file path.
	 *
	 * @return Login properties file full path.
	 */
	private String getLoginFilePath() {
		return Info.getInstance().getSettingsPath() + AUTO_LOGIN_DATA_FILE_NAME;
	}

	/**
	 * Clear data.
	 */
	public void clear() {
		user = null;
		storePasswordSelected = false;
		autoLoginSelected = false;
	}

	/**
	 * Load last login data (username and password).
	 */
	public void load() {
		try {
			// Clearing first means a missing file gives defaults. If reading fails partway, only
			// the fields set before the failure keep their values.
			clear();
			File file = new File(getLoginFilePath());
			if (file.exists()) {
				Properties properties = new Properties();
				try (FileInputStream fileInputStream = new FileInputStream(file)) {
					try (InputStreamReader isr = new InputStreamReader(fileInputStream, "UTF8")) {
						properties.load(isr);
						// Users are read by User.loadAll from the same file by path, separately
						// from the properties loaded above. The first element the set yields
						// becomes the user.
						Set<User> set = User.loadAll(getLoginFilePath());
						if (set.size() > 0) {
							// Load last logged on user
							user = set.iterator().next();
						}
						// Only the exact value "1" turns a flag on. A missing key or any other
						// value reads as false.
						storePasswordSelected = "1".equals(properties.getProperty("storePassword"));
						autoLoginSelected = "1".equals(properties.getProperty("autoLogin"));
					}
				}
			}
		} catch (Exception e) {
			Log.error("Load login data.", e);
		}
	}

	/**
	 * Store last login data (username or username/password) to the login properties file.
	 */
	public void store() {
		try {
			File file = new File(getLoginFilePath());
			// The old file is removed before anything is written. If writing then fails, no
			// previous login data is left on disk.
			file.delete();
			Properties properties = new Properties();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				try (OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8")) {
					// With no user, only the two flags are written.
					if (user != null) {
						if (storePasswordSelected) {
							// Store credentials to properties file
							User.storeUser(properties, user);
						} else {
							// Store user without its real password
							User cpy = user.clone();
							// Replace password with a random one.
							cpy.randomizePassword();
							// Store credentials to properties file
							User.storeUser(properties, cpy);
						}
					}
					// These are written as "1" or "0" to match the exact "1" that load() checks
					// for.
					properties.setProperty("storePassword", (storePasswordSelected ? "1" : "0"));
					properties.setProperty("autoLogin", (autoLoginSelected ? "1" : "0"));
					properties.store(osw, "Login data");
				}
			}
		} catch (Exception e) {
			Log.error("Store login data.", e);
		}
	}

	/**
	 * Get user.
	 *
	 * @return User.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Set user.
	 *
	 * @param user User.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Check if "store password" option is checked.
	 *
	 * @return <code>True</code> if "store password" option is checked.
	 */
	public boolean isStorePasswordSelected() {
		return storePasswordSelected;
	}

	/**
	 * Set if "store password" flag is checked.
	 *
	 * @param storePasswordSelected If password must be stored.
	 */
	public void setStorePasswordSelected(boolean storePasswordSelected) {
		this.storePasswordSelected = storePasswordSelected;
	}

	/**
	 * Check if "auto login" option is checked.
	 *
	 * @return True if "auto login" option is checked.
	 */
	public boolean isAutoLoginSelected() {
		return autoLoginSelected;
	}

	/**
	 * Set "auto login" flag.
	 *
	 * @param autoLoginSelected If "auto login" option is checked.
	 */
	public void setAutoLogin(boolean autoLoginSelected) {
		this.autoLoginSelected = autoLoginSelected;
	}
}
