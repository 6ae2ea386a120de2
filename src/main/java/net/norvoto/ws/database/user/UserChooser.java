/*
 * A combo box for choosing a user, with a "not selected" text entry first. initialize() rebuilds
 * the model each time: the placeholder first, then, only when authentication is enabled, every
 * user from the user handler, leaving out the root user if setSuperUserVisible(false) was called
 * before. getUser returns null while the placeholder is selected.
 */
package net.norvoto.ws.database.user;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.system.Initializer;

public class UserChooser extends JComboBox implements Initializer {

    private final String NO_SELECTED = DatabaseBundle.getString("DB_NO_SELECTED");
    
    /**
     * Read only by initialize, so a change takes effect when the model is next rebuilt.
     */
    private boolean superUserVisible = true;

    public UserChooser() {
        setRenderer(new UserListCellRenderer(16));
    }

    public void setUser(User u) {
        // null selects the placeholder text rather than clearing the selection.
        setSelectedItem(u == null ? NO_SELECTED : u);
    }

    public User getUser() {
        Object user = getSelectedItem();
        if (user instanceof User) {
            return (User) user;
        }
        return null;
    }

    public Integer getUserId() {
        User user = getUser();
        return user == null ? null : user.getId();
    }

    public void setCurrentUser() {
        setUser(Database.getInstance().getUserHandler().getUser());
    }
    
    public void initialize() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(NO_SELECTED);
        if (DatabaseConfiguration.isAuthenticationEnabled()) {
            User superUser = Database.getInstance().getMultiEngine().getRoot();
            for (User u : Database.getInstance().getUserHandler().getUsers()) {
                if (!superUserVisible && u.equals(superUser)) {
                    continue;
                }
                model.addElement(u);
            }
        }
        // Whatever was selected before is lost; callers set the user again after initializing.
        model.setSelectedItem(NO_SELECTED);
        setModel(model);
    }

    public void deinitialize() {
    }

    public void setSuperUserVisible(boolean superUserVisible) {
        this.superUserVisible = superUserVisible;
    }
}
