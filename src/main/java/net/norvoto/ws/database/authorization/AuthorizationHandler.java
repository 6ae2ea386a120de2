package net.norvoto.ws.database.authorization;

import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authentication.LoginDialog;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;

/**
 * Checks the rights of the logged in user. The authorize methods collect the privileges an
 * operation needs and return the request, which is decided on the first
 * {@link #isAuthorized()} or {@link #getAuthorizedUser()} call, e.g.
 * {@code authorizeEditData().authorize(CustomerPrivilege.MODIFY_SETTINGS).isAuthorized()}.
 * Without authentication everything is authorized.
 */
public class AuthorizationHandler {

    private final Set<Privilege> required = new HashSet<>();
    private Boolean authorized;
    private User authorizedUser;

    /**
     * New request needing the given privilege as well.
     */
    public AuthorizationHandler authorize(Privilege privilege) {
        AuthorizationHandler request = new AuthorizationHandler();
        request.required.addAll(required);
        request.required.add(privilege);
        return request;
    }

    public AuthorizationHandler authorizeInsertData() {
        return authorize(Privilege.INSERT_DATA);
    }

    public AuthorizationHandler authorizeEditData() {
        return authorize(Privilege.EDIT_DATA);
    }

    public AuthorizationHandler authorizeDeleteData() {
        return authorize(Privilege.DELETE_DATA);
    }

    public AuthorizationHandler authorizeChangeSettings() {
        return authorize(Privilege.CHANGE_SETTINGS);
    }

    public AuthorizationHandler authorizeManageUsers() {
        return authorize(Privilege.MANAGE_USERS);
    }

    public AuthorizationHandler authorizeArchive() {
        return authorize(Privilege.ARCHIVE);
    }

    public AuthorizationHandler authorizeImportData() {
        return authorize(Privilege.IMPORT_DATA);
    }

    public AuthorizationHandler authorizeMassExport() {
        return authorize(Privilege.MASS_EXPORT);
    }

    /**
     * The logged in user must be the administrator.
     */
    public AuthorizationHandler authorizeRoot() {
        return authorize(Privilege.ROOT);
    }

    /**
     * Administrator rights; with askPassword the administrator password is asked even if the
     * administrator is logged in.
     */
    public AuthorizationHandler authorizeRoot(boolean askPassword) {
        return authorizeRoot(askPassword, DatabaseBundle.getString("DB_AUTHORIZATION"), DatabaseBundle.getString("DB_ADMIN_PASSWORD_NEEDED"), null);
    }

    public AuthorizationHandler authorizeRoot(boolean askPassword, String title, String message, Icon icon) {
        if (!askPassword && DatabaseConfiguration.isAuthenticationEnabled()) {
            User current = Database.getInstance().getUserHandler().getUser();
            if (current != null && current.isRoot()) {
                AuthorizationHandler request = new AuthorizationHandler();
                request.authorized = true;
                request.authorizedUser = current;
                return request;
            }
        }
        return authorize(null, true, title, message, icon);
    }

    /**
     * Asks for a user name and password and checks them against the database.
     *
     * @param user User offered in the dialog, or null.
     * @param root Only the administrator is accepted (and offered when user is null).
     * @return The request; its authorized user is the user that logged in, null on cancel.
     */
    public AuthorizationHandler authorize(User user, boolean root, String title, String message, Icon icon) {
        AuthorizationHandler request = new AuthorizationHandler();
        request.authorized = false;
        if (!DatabaseConfiguration.isAuthenticationEnabled()) {
            request.authorized = true;
            return request;
        }
        LoginDialog d = new LoginDialog();
        d.setAutoLoginEnabled(false);
        d.setTitle(title);
        if (icon != null) {
            d.setLogo(icon);
        }
        d.setLabel(message);
        User offered = user != null ? user : (root ? Database.getInstance().getMultiEngine().getRoot() : null);
        if (offered != null) {
            d.setUser(offered);
            d.setNameEditable(!root);
        }
        SuperDialog sd = new SuperDialog(d);
        while (sd.showDialog()) {
            User u = d.getUser();
            try {
                if ((!root || u.isRoot()) && Database.getInstance().getMultiEngine().checkUser(u)) {
                    request.authorized = true;
                    request.authorizedUser = u;
                    break;
                }
                d.setMessage(DatabaseBundle.getString("DB_WRONG_NAME_OR_PASSWORD"));
            } catch (Exception e) {
                Log.error("Authorize user.", e);
                d.setMessage(DatabaseBundle.getString("DB_UNKNOWN_DB_ERROR"));
            }
        }
        return request;
    }

    /**
     * Decides the request: the logged in user must have every required privilege.
     */
    public boolean isAuthorized() {
        if (authorized == null) {
            authorized = true;
            if (DatabaseConfiguration.isAuthenticationEnabled()) {
                User current = Database.getInstance().getUserHandler().getUser();
                for (Privilege p : required) {
                    if (current == null || !current.hasPrivilege(p)) {
                        authorized = false;
                    }
                }
                if (authorized) {
                    authorizedUser = current;
                } else {
                    Io.showWarningMessage(DatabaseBundle.getString("DB_AUTHORIZATION"), DatabaseBundle.getString("DB_NO_PRIVILEGE"));
                }
            }
        }
        return authorized;
    }

    /**
     * The user the request was authorized for; null if it was not.
     */
    public User getAuthorizedUser() {
        isAuthorized();
        return authorizedUser;
    }

    /**
     * Logs the current user off.
     */
    public void logoff() {
        try {
            Database.getInstance().getMultiEngine().logoff();
        } catch (Exception e) {
            Log.error("Log off.", e);
        }
    }

    /**
     * Lets another user log in in place of the current one. Nothing changes on cancel.
     */
    public void relogin() {
        LoginDialog d = new LoginDialog();
        d.initialize();
        d.setUserList(User.loadAll(Database.getInstance().getUserHandler().getUsersFilePath()));
        d.setUser(Database.getInstance().getUserHandler().getUser());
        d.setAutoLoginSelected(false);
        SuperDialog sd = new SuperDialog(d);
        try {
            while (sd.showDialog()) {
                User u = d.getUser();
                try {
                    if (Database.getInstance().getMultiEngine().checkUser(u)) {
                        Database.getInstance().getMultiEngine().logoff();
                        Database.getInstance().getMultiEngine().login(u);
                        Database.getInstance().getUserHandler().updateUserOnStatusBar();
                        MainWindow.getInstance().update(true);
                        return;
                    }
                    d.setMessage(DatabaseBundle.getString("DB_WRONG_NAME_OR_PASSWORD"));
                } catch (Exception e) {
                    Log.error("Relogin.", e);
                    d.setMessage(DatabaseBundle.getString("DB_UNKNOWN_DB_ERROR"));
                }
            }
        } finally {
            d.deinitialize();
        }
    }
}
