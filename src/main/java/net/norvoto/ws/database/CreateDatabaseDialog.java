/*
 * Builds a Swing form that collects an administrator user, a password typed twice and a yes/no
 * choice about sample data for a new database, and checks them when the host dialog reports OK.
 * The constructor lays out the widgets, then registers this panel as key listener on the user
 * combo and both password fields and as action listener on the combo, so Enter and Escape drive
 * the host dialog directly. Callers fill the combo with setUserList, preselect with setUser, and
 * after the dialog closes read getUser, installSampleData and loadPressed. The load button closes
 * the dialog through a file load without running action.
 */
package net.norvoto.ws.database;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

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

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import net.norvoto.commons.Tools;
import net.norvoto.ws.combo.SuperCombo;
import net.norvoto.ws.database.save.group.DataGroupManager;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.database.user.UserListCellRenderer;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Io;

public class CreateDatabaseDialog extends DialogPanel implements KeyListener, ActionListener {

    private static final ResourceBundle bundle = DatabaseBundle.getResource();
    /**
     * Lower bound checked in action; with the value 1, any non-empty password that matches its
     * retyped copy passes this check.
     */
    private final int minimalPasswordLength = 1;

    public CreateDatabaseDialog() {
        // initComponents must run first, because the listener registrations below dereference the
        // fields it creates.
        initComponents();
        user.addActionListener(this);
        user.addKeyListener(this);
        newPassword1.addKeyListener(this);
        newPassword2.addKeyListener(this);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    // <editor-fold defaultstate="collapsed" desc=" Get/Set ">
    public User getUser() {
        // Takes the selected combo entry and writes the first password field's characters into it,
        // converted to bytes by Tools, before returning it. The entry's password is changed in
        // place, so read this after action(true) has accepted the input.
        ComboBoxModel m = user.getModel();
        User selectedUser = (User) m.getSelectedItem();
        selectedUser.setPassword(Tools.convertCharArrayToByteArray(newPassword1.getPassword()));
        return selectedUser;
    }

    /**
     * Selects the first combo entry that equals newUser; if none does, newUser is appended and
     * selected. Calling it twice with an equal user therefore selects the entry added by the first
     * call instead of adding a duplicate.
     */
    public void setUser(User newUser) {
        ComboBoxModel m = user.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            Object item = m.getElementAt(i);
            if (item instanceof User || item.toString().equals(newUser.getName())) {
                if (item.equals(newUser)) {
                    user.setSelectedItem(item);
                    return;
                }
            }
        }

        user.addItem(newUser);
        user.setSelectedItem(newUser);
    }

    public void setUserList(Collection<User> users) {
        // The combo's model is replaced wholesale. DefaultComboBoxModel selects the first element
        // added, so a non-empty collection leaves its first user selected, while an empty one
        // leaves nothing selected, which action reports as a missing user unless text has been
        // typed.
        DefaultComboBoxModel dataModel = new DefaultComboBoxModel();
        for (User u : users) {
            dataModel.addElement(u);
        }

        user.setModel(dataModel);
    }
    // </editor-fold>

    /**
     * Validates the entered data when 'OK' is pressed. If it returns false the
     * dialog panel is not closed.
     *
     * @return false = panel can not be closed.
     */
    @Override
    public boolean action(boolean okPressed) {
        // Checks run only on OK; Cancel always returns true so the dialog may close. Each failed
        // check shows one warning under the create-database title and returns false at the first
        // failure, in this order: user missing, lengths differ, empty password, characters differ,
        // too short, sample-data choice unset.
        if (okPressed) {
            char[] password1 = newPassword1.getPassword();
            char[] password2 = newPassword2.getPassword();
            // A user counts as missing only when nothing is selected and the combo's edited text
            // is also empty.
            if (user.getSelectedItem() == null && user.getEditedValue().isEmpty()) {
                Io.showWarningMessage(bundle.getString("DB_CREATE_DATABASE_TITLE"),
                        bundle.getString("DB_USER_NAME_IS_NOT_SET"));
                return false;
            }

            // Comparing lengths first keeps the character loop below inside password2's bounds;
            // for example "abc" against "abcd" stops here.
            if (password1.length != password2.length) {
                Io.showWarningMessage(bundle.getString("DB_CREATE_DATABASE_TITLE"),
                        bundle.getString("DB_ADMIN_PASSWORDS_ARE_DIFFERENT"));
                return false;
            }

            if (newPassword1.getPassword().length == 0) {
                Io.showWarningMessage(bundle.getString("DB_CREATE_DATABASE_TITLE"),
                        bundle.getString("DB_ADMIN_PASSWORD_IS_NOT_SET"));
                return false;
            }

            if (password1.length > 0) {
                // Compares position by position; "abc" against "abd" has equal lengths and fails
                // at index 2.
                for (int i = 0; i < password1.length; i++) {
                    if (password1[i] != password2[i]) {
                        Io.showWarningMessage(bundle.getString("DB_CREATE_DATABASE_TITLE"),
                                bundle.getString("DB_ADMIN_PASSWORDS_ARE_DIFFERENT"));
                        return false;
                    }
                }
            }

            if (newPassword1.getPassword().length < minimalPasswordLength) {
                Io.showWarningMessage(bundle.getString("DB_CREATE_DATABASE_TITLE"),
                        bundle.getString("DB_NEW_ADMIN_PASSWORD_IS_TOO_SHORT"));
                return false;
            }

            // Neither radio button is selected when the form is built, so the user must make an
            // explicit choice before OK succeeds.
            if (!yes.isSelected() && !no.isSelected()) {
                Io.showWarningMessage(bundle.getString("DB_CREATE_DATABASE_TITLE"),
                        bundle.getString("SELECT_IF_INSTALL_SAMPLES"));
                return false;
            }
        }
        return true;
    }

    public String getTitle() {
        return bundle.getString("DB_CREATE_DATABASE_TITLE");
    }

    public Icon getLogo() {
        return OnebitIcon.get("onebit_14", 48);
    }

    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {}

    @Override
    public void keyReleased(KeyEvent e) {
        // Escape closes as cancelled. Enter in the first password field moves focus to the second,
        // and Enter in the second runs the same checks as OK and closes with OK set only if they
        // pass.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dialog.setOkPressed(false);
            dialog.setVisible(false);
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (e.getSource() == newPassword1) {
                newPassword2.requestFocusInWindow();
            } else if (e.getSource() == newPassword2 && action(true)) {
                dialog.setOkPressed(true);
                dialog.setVisible(false);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Fires when the combo's selection or edit changes and moves the cursor to the first
        // password field so the password can be typed next.
        newPassword1.requestFocusInWindow();
    }

    /**
     * Set to true only by loadActionPerformed after a successful load. Both a load and a normal OK
     * close with OK pressed, so callers need this flag to tell them apart.
     */
    public boolean loadPressed = false;

    public boolean installSampleData() {
        // True only when "yes" is chosen; once action(true) has passed, false means "no" was
        // chosen.
        return yes.isSelected();
    }

    private ButtonGroup buttonGroup1;
    private JButton load;
    private JPasswordField newPassword1;
    private JLabel newPassword1Label;
    private JPasswordField newPassword2;
    private JLabel newPassword2Label;
    private JRadioButton no;
    private JLabel sampleDataLabel;
    private JLabel subTitle;
    private JLabel title;
    private SuperCombo user;
    private JLabel userLabel;
    private JRadioButton yes;

    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        load = new JButton();
        title = new JLabel();
        subTitle = new JLabel();
        newPassword1Label = new JLabel();
        newPassword1 = new JPasswordField();
        newPassword2Label = new JLabel();
        newPassword2 = new JPasswordField();
        userLabel = new JLabel();
        user = new SuperCombo();
        sampleDataLabel = new JLabel();
        yes = new JRadioButton();
        no = new JRadioButton();

        load.setIcon(TangoIcon.get("places/folder", 48));
        // The html and center tags center the text, and the text-position settings below put it
        // under the icon inside the 180 by 100 button.
        load.setText("<html><center>" + ResourceBundle.getBundle("net/norvoto/ws/database/Bundle").getString("DB_LOAD_DATABASE_FROM_FILE") + "</center>"); // NOI18N
        load.setHorizontalTextPosition(SwingConstants.CENTER);
        load.setMinimumSize(new Dimension(180, 100));
        load.setPreferredSize(new Dimension(180, 100));
        load.setVerticalTextPosition(SwingConstants.BOTTOM);
        load.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                loadActionPerformed(evt);
            }
        });

        setMinimumSize(new Dimension(450, 300));
        setPreferredSize(new Dimension(450, 300));
        // Whenever the panel itself gains focus, it passes focus on to the first password field.
        addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new GridBagLayout());

        // Font style 0 is Font.PLAIN; the subtitle below uses 1, which is Font.BOLD.
        title.setFont(new Font("DejaVu Sans", 0, 16));
        ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/database/Bundle");
        title.setText(bundle.getString("DB_CREATE_DATABASE_PASSWORD"));
        title.setMaximumSize(new Dimension(10000, 32));
        title.setMinimumSize(new Dimension(0, 32));
        title.setPreferredSize(new Dimension(0, 32));
        // Grid rows: 0 title, 1 red warning subtitle, 2 user, 3 password, 4 retyped password, 5
        // sample-data choice. Labels are right-aligned in column 0, and the inputs span columns 1
        // and 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(title, gridBagConstraints);

        subTitle.setFont(new Font("DejaVu Sans", 1, 13));
        subTitle.setForeground(Color.red);
        subTitle.setText(bundle.getString("DB_CREATE_DATABASE_PASSWORD_WARNING"));
        subTitle.setMaximumSize(new Dimension(10000, 10000));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 20);
        add(subTitle, gridBagConstraints);

        newPassword1Label.setText(bundle.getString("DB_NEW_ADMIN_PASSWORD"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(newPassword1Label, gridBagConstraints);

        newPassword1.setMinimumSize(new Dimension(200, 27));
        newPassword1.setPreferredSize(new Dimension(200, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 20);
        add(newPassword1, gridBagConstraints);

        newPassword2Label.setText(bundle.getString("DB_RETYPE_PASSWORD"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(newPassword2Label, gridBagConstraints);

        newPassword2.setMinimumSize(new Dimension(200, 27));
        newPassword2.setPreferredSize(new Dimension(200, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 20);
        add(newPassword2, gridBagConstraints);

        userLabel.setText(bundle.getString("DB_USER"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(userLabel, gridBagConstraints);

        // The combo cannot take focus, so requestFocus and tabbing skip it and typing goes to the
        // password fields.
        user.setFocusable(false);
        user.setMinimumSize(new Dimension(200, 27));
        user.setPreferredSize(new Dimension(200, 27));
        user.setRenderer(new UserListCellRenderer(16));
        user.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 20);
        add(user, gridBagConstraints);

        sampleDataLabel.setText(bundle.getString("INSTALL_SAMPLE_DATA") + ":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(sampleDataLabel, gridBagConstraints);

        // Putting both buttons into one ButtonGroup makes yes and no mutually exclusive.
        buttonGroup1.add(yes);
        yes.setText(bundle.getString("YES"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        add(yes, gridBagConstraints);

        buttonGroup1.add(no);
        no.setText(bundle.getString("NO"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(no, gridBagConstraints);
    }

    private void formFocusGained(FocusEvent evt) {
        newPassword1.requestFocusInWindow();
    }

    private void loadActionPerformed(ActionEvent evt) {
        // The dialog closes as if OK were pressed only when DataGroupManager.loadData reports
        // success; otherwise it stays open and loadPressed stays false. action is not consulted,
        // so no user or password checks run on this path.
        if (DataGroupManager.loadData()) {
            loadPressed = true;
            dialog.setOkPressed(true);
            dialog.setVisible(false);
        }
    }
}
