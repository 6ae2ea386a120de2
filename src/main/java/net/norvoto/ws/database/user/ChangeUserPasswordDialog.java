/*
 * Lets the user pick or type a user name and enter a new password twice. setUserList fills the
 * combo, making it editable only when the list is empty so a name can be typed. action(true)
 * checks that a user is given and that both entries match and are long enough, writing the reason
 * into the red message label and returning false otherwise; getUser then returns the chosen User
 * carrying the new password, or a new User built from the typed name. Enter in the first field
 * moves to the second, Enter in the second validates and closes, and Escape closes with OK unset.
 */
package net.norvoto.ws.database.user;

import icon.onebit.OnebitIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.norvoto.commons.Tools;
import net.norvoto.ws.combo.SuperCombo;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.dialog.DialogPanel;

public class ChangeUserPasswordDialog extends DialogPanel implements KeyListener, ActionListener {

    private final static ResourceBundle bundle = DatabaseBundle.getResource();

    /**
     * With the value 1, the length check at the end of action never fires because an empty
     * password is rejected earlier; a larger value makes it the deciding check.
     */
    private final int minimalPasswordLength = 1;

    private JLabel message;
    private JPasswordField newPassword1;
    private JLabel newPassword1Label;
    private JPasswordField newPassword2;
    private JLabel newPassword2Label;
    protected JLabel title;
    private SuperCombo user;
    private JLabel userLabel;

    /**
     * The combo's selection event moves focus to the first password field, and the key listeners
     * on all three inputs drive the Enter and Escape handling.
     */
    public ChangeUserPasswordDialog() {
        initComponents();
        user.addActionListener(this);
        user.addKeyListener(this);
        newPassword1.addKeyListener(this);
        newPassword2.addKeyListener(this);
    }

    public void setTitle(String t) {
        title.setText(t);
    }

    /**
     * The selected User object itself gets the new password, so the instance held in the combo
     * model is changed too; the password characters become bytes through
     * Tools.convertCharArrayToByteArray.
     */
    public User getUser() {
        Object item = user.getSelectedItem();
        if (item instanceof User) {
            User u = (User) item;
            u.setPassword(Tools.convertCharArrayToByteArray(newPassword1.getPassword()));
            return u;
        }
        return new User(user.getEditedValue(), Tools.convertCharArrayToByteArray(newPassword1.getPassword()));
    }

    /**
     * An item is selected only if it equals u; the instanceof or name test merely narrows which
     * items are compared. With no match, u is appended and selected, and null just clears the
     * selection.
     */
    public void setUser(User u) {
        if (u == null) {
            user.setSelectedItem(null);
            return;
        }
        ComboBoxModel model = user.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);
            if ((item instanceof User || item.toString().equals(u.getName())) && item.equals(u)) {
                user.setSelectedItem(item);
                return;
            }
        }
        user.addItem(u);
        user.setSelectedItem(u);
    }

    public void setUserList(Collection<User> users) {
        // Every call replaces the model, dropping any user that setUser appended earlier.
        DefaultComboBoxModel model = new DefaultComboBoxModel<>();
        for (User u : users) {
            model.addElement(u);
        }
        user.setModel(model);
        // Without users to choose from, a new user's name is typed.
        user.setEditable(users.isEmpty());
    }

    @Override
    public boolean action(boolean okPressed) {
        //checks
        message.setText("");
        // Cancel skips every check and returns true, so closing without OK is never blocked.
        if (okPressed) {
            char[] p1 = newPassword1.getPassword();
            char[] p2 = newPassword2.getPassword();
            // user is not set
            if (user.getSelectedItem() == null && user.getEditedValue().isEmpty()) {
                // Reached only when nothing is selected and no name was typed.
                message.setText(bundle.getString("DB_USER_IS_NOT_SET"));
                return false;
            }
            // passwords length are not the same
            if (p1.length != p2.length) {
                message.setText(bundle.getString("DB_PASSWORDS_ARE_DIFFERENT"));
                return false;
            }
            // new password is not set
            if (newPassword1.getPassword().length == 0) {
                // Lengths are already equal here, so zero means both fields are empty.
                message.setText(bundle.getString("DB_NEW_PASSWORD_IS_NOT_SET"));
                return false;
            }
            // check it again
            if (p1.length > 0) {
                // Example: "abc" and "abd" pass the length check, then differ at index 2, giving
                // DB_TWO_NEW_PASSWORDS_ARE_DIFFERENT.
                for (int i = 0; i < p1.length; i++) {
                    if (p1[i] != p2[i]) {
                        message.setText(bundle.getString("DB_TWO_NEW_PASSWORDS_ARE_DIFFERENT"));
                        return false;
                    }
                }
            }
            // password length is invalid
            if (newPassword1.getPassword().length < minimalPasswordLength) {
                message.setText(bundle.getString("DB_NEW_PASSWORD_IS_TOO_SHORT"));
                return false;
            }
        }
        return true;
    }

    public void setUserLabel(String l) {
        userLabel.setText(l);
    }

    public void setPassword1Label(String l) {
        newPassword1Label.setText(l);
    }

    public void setPassword2Label(String l) {
        newPassword2Label.setText(l);
    }

    /**
     * Always the fixed bundle text; setTitle only changes the label inside the panel, not this
     * value.
     */
    public String getTitle() {
        return bundle.getString("DB_CHANGE_PASSWORD");
    }

    public Icon getLogo() {
        return OnebitIcon.get("onebit_04", 48);
    }

    /**
     * Lays out a two-column grid: row 0 the title across both columns, rows 1 to 3 a right-aligned
     * label beside its input, and row 4 the red message label, which takes the spare vertical
     * space through weighty.
     */
    private void initComponents() {

        title = new JLabel();
        userLabel = new JLabel();
        message = new JLabel();
        user = new SuperCombo();
        newPassword1Label = new JLabel();
        newPassword1 = new JPasswordField();
        newPassword2Label = new JLabel();
        newPassword2 = new JPasswordField();

        setMinimumSize(new Dimension(400, 200));
        setPreferredSize(new Dimension(400, 200));
        // When the panel itself gains focus, it passes focus on to the first password field.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new GridBagLayout());

        // Style 0 is Font.PLAIN; the message label below uses 1, Font.BOLD.
        title.setFont(new Font("DejaVu Sans", 0, 16));
        // This local bundle hides the static bundle field inside this method.
        ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/database/Bundle");
        title.setText(bundle.getString("DB_CHANGE_USER_PASSWORD"));
        title.setMaximumSize(new Dimension(10000, 32));
        title.setMinimumSize(new Dimension(0, 32));
        title.setPreferredSize(new Dimension(0, 32));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(title, gridBagConstraints);

        userLabel.setText(bundle.getString("DB_USER"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(userLabel, gridBagConstraints);

        message.setFont(new Font("DejaVu Sans", 1, 13));
        message.setForeground(Color.red);
        message.setMaximumSize(new Dimension(10000, 27));
        message.setMinimumSize(new Dimension(0, 27));
        message.setPreferredSize(new Dimension(0, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        add(message, gridBagConstraints);

        user.setMinimumSize(new Dimension(200, 27));
        user.setPreferredSize(new Dimension(200, 27));
        user.setRenderer(new UserListCellRenderer(16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(user, gridBagConstraints);

        newPassword1Label.setText(bundle.getString("DB_NEW_PASSWORD"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(newPassword1Label, gridBagConstraints);

        newPassword1.setMinimumSize(new Dimension(200, 27));
        newPassword1.setPreferredSize(new Dimension(200, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(newPassword1, gridBagConstraints);

        newPassword2Label.setText(bundle.getString("DB_RETYPE_PASSWORD"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(newPassword2Label, gridBagConstraints);

        newPassword2.setMinimumSize(new Dimension(200, 27));
        newPassword2.setPreferredSize(new Dimension(200, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(newPassword2, gridBagConstraints);
    }

    private void formFocusGained(FocusEvent evt) {
        newPassword1.requestFocusInWindow();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // escape
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // dialog is inherited from DialogPanel; Escape from any of the listened inputs closes
            // it as cancelled.
            dialog.setOkPressed(false);
            dialog.setVisible(false);
        }
        // enter
        else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // check if we're on the first field
            if (e.getSource() == newPassword1) {
                // if yes, focusing the second field
                newPassword2.requestFocusInWindow();
            }
            // check if we're on the second field
            else if (e.getSource() == newPassword2) {
                // Closes only when validation passes; otherwise the error stays shown and the
                // dialog stays open.
                if (action(true)) {
                    dialog.setOkPressed(true);
                    dialog.setVisible(false);
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == user) {
            newPassword1.requestFocusInWindow();
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        // Focus requests on the panel are passed on to the first password field.
        return newPassword1.requestFocusInWindow();
    }
}
