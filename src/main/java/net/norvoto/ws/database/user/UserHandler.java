package net.norvoto.ws.database.user;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseEngineInterface;
import net.norvoto.ws.database.DatabaseMultiEngineInterface;
import net.norvoto.ws.status.StatusBar;
import net.norvoto.ws.system.Info;
import net.norvoto.ws.system.Log;

/**
 * Access to the logged in user and to the users of the database by id.
 */
public class UserHandler {

    private final DatabaseEngineInterface database;
    private final Map<Integer, User> users = new ConcurrentHashMap<>();

    public UserHandler(DatabaseEngineInterface database) {
        this.database = database;
    }

    /**
     * The logged in user; null without authentication or before login.
     */
    public User getUser() {
        try {
            return database instanceof DatabaseMultiEngineInterface ? ((DatabaseMultiEngineInterface) database).getUser() : null;
        } catch (Exception e) {
            Log.error("Get logged in user.", e);
            return null;
        }
    }

    /**
     * The user with the id (e.g. a record creator), or null. Users are cached; an unknown id
     * reloads them.
     */
    public User getUser(Integer id) {
        if (id == null || !(database instanceof DatabaseMultiEngineInterface)) {
            return null;
        }
        User u = users.get(id);
        if (u == null) {
            getUsers();
            u = users.get(id);
        }
        return u;
    }

    /**
     * Every user of the database.
     */
    public Set<User> getUsers() {
        Set<User> all = ((DatabaseMultiEngineInterface) database).getUsers();
        users.clear();
        for (User u : all) {
            users.put(u.getId(), u);
        }
        return all;
    }

    /**
     * File of the user names offered by the login dialog.
     */
    public String getUsersFilePath() {
        return Info.getInstance().getSettingsPath() + "Users.properties";
    }

    /**
     * Tells on the status bar who is logged in.
     */
    public void updateUserOnStatusBar() {
        User u = getUser();
        if (u != null) {
            StatusBar.getInstance().setInfoMessage(DatabaseBundle.getString("DB_LOGGED_IN_USER") + ": " + u.getPublicName());
        }
    }
}
