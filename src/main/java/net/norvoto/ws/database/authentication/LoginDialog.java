package net.norvoto.ws.database.authentication;

import icon.onebit.OnebitIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import net.norvoto.commons.StringUtils;
import net.norvoto.commons.Tools;
import net.norvoto.ws.combo.SuperCombo;
import net.norvoto.ws.database.DatabaseBundle;
import net.norvoto.ws.database.user.User;
import net.norvoto.ws.database.user.UserListCellRenderer;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;

/**
 * Login form panel with a user combo, a password field and the "store password" and "auto login"
 * check boxes. When auto login is enabled, the choices are loaded from and saved through
 * LoginData.
 */
public class LoginDialog extends DialogPanel implements KeyListener, ActionListener, FocusListener, Initializer, ComponentListener {
	private static final ResourceBundle bundle = DatabaseBundle.getResource();

	private final int minimalPasswordLength = 1;

	private String dialogTitle = bundle.getString("DB_LOGIN");
	private Icon logo = OnebitIcon.get("onebit_04", 48);
	private boolean autoLoginEnabled = true;
	private final LoginData loginData = new LoginData();
	/**
	 * This is set on a key release in the password field that edits its text and is never reset
	 * within this class. Once it is true, getUser() always takes the password from the field.
	 */
	private boolean passwordChanged = false;

	public LoginDialog() {
		initComponents();
		capsLock.setVisible(false);
		user.addActionListener(this);
		user.addKeyListener(this);
		password.addKeyListener(this);
		password.addFocusListener(this);
	}

	/**
	 * Make user field (account name) editable.
	 *
	 * @param status Command to make user field (account name) editable.
	 */
	public void setNameEditable(boolean status) {
		// If account name field is not editable then user combo box also is not editable
		user.setEditable(status);
	}

	/**
	 * Check if account name field is editable.
	 *
	 * @return <code>True</code> if account name field is editable.
	 */
	public boolean isNameEditable() {
		// If account name field is not editable then user combo box also is not editable
		return user.isEditable();
	}

	/**
	 * Set label.
	 *
	 * @param label Text for label to use in dialog. E.g. reason for login why it is requested.
	 */
	public void setLabel(String label) {
		this.label.setText(label);
	}

	/**
	 * Set sub label.
	 *
	 * @param subLabel Text for sub label to use in dialog. This text will be displayed under main label. E.g. "Database version 4.3" or something like that.
	 */
	public void setSubLabel(String subLabel) {
		this.subLabel.setText(subLabel);
	}

	/**
	 * Get user.
	 *
	 * @return User.
	 */
	public User getUser() {
		// If item is not selected then regular string returned. if item is seleted then User object returned
		Object item = user.getSelectedItem();

		User usr;
		if (item instanceof User) {
			usr = (User) item;
		} else {
			// A typed name that is not a list item becomes a new User built from the editor text.
			usr = new User(user.getEditedValue());
		}

		// The stored user is returned only when all of these hold: auto login is enabled, the
		// loaded data kept the password, the check box is still ticked, the selected item equals
		// the loaded user, and no key edited the password. In that case the field holds only the
		// random placeholder set by updateAutoLogin(), which must never be sent as the password.
		if (!autoLoginEnabled || !loginData.isStorePasswordSelected() || !storePassword.isSelected() || !Objects.equals(item, loginData.getUser()) || passwordChanged) {
			// Do not use stored password even if different account selected from combo box.
			// Replace user's password with password from field.
			usr.setPassword(Tools.convertCharArrayToByteArray(password.getPassword()));
		} else {
			// Use stored password
			usr = loginData.getUser();
		}

		return usr;
	}

	/**
	 * Select user in the list that was already added, matching its public name or name (case insensitive).
	 *
	 * @param userName User name.
	 */
	public void selectUser(String userName) {
		try {
			// If entered user that is from the list this user will be selected
			DefaultComboBoxModel model = (DefaultComboBoxModel) user.getModel();
			// The first item whose public name or name matches, ignoring case, wins. If nothing
			// matches, the selection is left unchanged. updateAutoLogin() runs in either case.
			for (int index = 0; index < model.getSize(); index++) {
				Object object = model.getElementAt(index);
				if (object instanceof User) {
					User item = (User) object;
					if ((item.getPublicName() != null && item.getPublicName().equalsIgnoreCase(userName))
							|| (item.getName() != null && item.getName().equalsIgnoreCase(userName))) {
						user.setSelectedItem(object);
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.error("Select user.", e);
		} finally {
			updateAutoLogin();
		}
	}

	/**
	 * Set user if a user was found in already existing list.
	 * If user was not found in existing list then it will be added to a list.
	 *
	 * @param usr User to set as current user.
	 */
	public void setUser(net.norvoto.ws.database.user.User usr) {
		try {
			ComboBoxModel model = user.getModel();
			if (usr != null) {
				for (int index = 0; index < model.getSize(); index++) {
					Object element = model.getElementAt(index);
					// Matching uses User.equals. A user with no equal item is appended and
					// selected, so each unknown user makes the list longer.
					if (element instanceof User && element.equals(usr)) {
						user.setSelectedItem(element);
						return;
					}
				}

				user.addItem(usr);
				user.setSelectedItem(usr);
			} else {
				// A null user selects the first item, if there is one.
				if (model.getSize() > 0) {
					user.setSelectedItem(model.getElementAt(0));
				} else {
					// No items in a list. Set to null.
					user.setSelectedItem(null);
				}
			}
		} catch (Exception e) {
			Log.error("Set user.", e);
		} finally {
			updateAutoLogin();
		}
	}

	/**
	 * Load previously logged on user.
	 */
	public void setLastUser() {
		setUser(loginData.getUser());
	}

	/**
	 * Set list of users.
	 *
	 * @param userList Users list.
	 */
	public void setUserList(Collection<User> userList) {
		DefaultComboBoxModel model = new DefaultComboBoxModel<>();
		for (User userInList : userList) {
			model.addElement(userInList);
		}

		// A user is preselected only when there is exactly one and the name cannot be typed.
		// Otherwise nothing is selected, so the user has to choose.
		if (userList.size() == 1 && !user.isEditable()) {
			// Only one users in list and account name field is not editable. Thus this user is the only one to select.
			model.setSelectedItem(userList.iterator().next());
		} else {
			// Force to select manually. Probably there is no users in a list, or there are few, so it is not obvious which one must be selected by default.
			model.setSelectedItem(null);
		}
		user.setModel(model);
	}


	@Override
	public boolean action(boolean isOkPressed) {
		message.setText(""); // Clear previous message.

		if (isOkPressed) {
			// A name counts as given if an item is selected or the editor text is non-empty.
			if (user.getSelectedItem() == null && user.getEditedValue().isEmpty()) {
				message.setText(bundle.getString("DB_USER_NAME_IS_NOT_SET"));
				user.requestFocusInWindow();
				return false;
			}

			if (password.getPassword().length == 0) {
				message.setText(bundle.getString("DB_PASSWORD_IS_NOT_SET"));
				password.requestFocusInWindow();
				return false;
			}

			if (password.getPassword().length < minimalPasswordLength) {
				message.setText(bundle.getString("DB_PASSWORD_IS_TOO_SHORT"));
				password.requestFocusInWindow();
				return false;
			}
		}

		return true;
	}

	public String getTitle() {
		return dialogTitle;
	}

	public void setTitle(String title) {
		this.dialogTitle = title;
	}

	public Icon getLogo() {
		return logo;
	}

	public void setLogo(Icon logo) {
		this.logo = logo;
	}

	public void setMessage(String message) {
		this.message.setText(message);
	}

	@Override
	public void keyTyped(KeyEvent ke) {
	}

	@Override
	public void keyPressed(KeyEvent ke) {
	}

	private void updateAutoLogin() {
		if (autoLoginEnabled) {
			// Check if stored password must be cleared out (if another user was selected from a list)
			Object item = user.getSelectedItem();
			// A null selection is treated like the loaded user, so the saved flags are shown. The
			// 12-character placeholder makes the field non-empty so that it passes action(true).
			// getUser() then substitutes the stored user.
			if (item == null || Objects.equals(item, loginData.getUser())) {
				// Same user was selected as was loaded at program start. Update UI on the fly.
				storePassword.setSelected(loginData.isStorePasswordSelected());
				autoLogin.setSelected(loginData.isAutoLoginSelected());
				if (loginData.isStorePasswordSelected()) {
					// If password is stored then fill password field with a placeholder
					password.setText(StringUtils.generateRandomString(12));
				}
			} else {
				// Another user was selected and current stored password must be cleared out.
				loginData.clear();
				storePassword.setSelected(false);
				autoLogin.setSelected(false);

				// Clear UI fields as well.
				storePassword.setSelected(false);
				autoLogin.setSelected(false);
				password.setText(null);
			}
		}
	}

	/**
	 * Handle ENTER pressed to submit login form and ESC pressed to cancel login dialog.
	 *
	 * @param ke Key event.
	 */
	@Override
	public void keyReleased(KeyEvent ke) {
		capsLock.setVisible(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));

		if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Cancel login.
			dialog.setOkPressed(false);
			dialog.setVisible(false);
		} else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
			// Submit login form.
			// ENTER pressed in any combo box will be ignored since ActionPerformed() must be called anyway (to select password field).
			if (ke.getSource() == password) {
				if (action(true)) {
					dialog.setOkPressed(true);
					dialog.setVisible(false);
				}
			}
		} else if (ke.getSource() == password && ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED && ke.getKeyCode() != KeyEvent.VK_TAB) {
			// Some key that edits the password was pressed.
			passwordChanged = true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Choosing a user moves on to the password field and refreshes the check boxes and
		// placeholder for that user.
		password.requestFocusInWindow();
		updateAutoLogin();
	}

	@Override
	public void focusGained(FocusEvent fe) {
		capsLock.setVisible(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
	}

	@Override
	public void focusLost(FocusEvent fe) {
		capsLock.setVisible(false);
	}

	/**
	 * When this is disabled, the check boxes are hidden and initialize() and deinitialize()
	 * neither load nor store login data. The size set here replaces the 450x230 set in
	 * initComponents. The height is 200 with the check boxes and 160 without.
	 */
	public void setAutoLoginEnabled(boolean flag) {
		autoLoginEnabled = flag;
		autoLogin.setVisible(flag);
		storePassword.setVisible(flag);
		if (flag) {
			// Normal size of the dialog
			setMinimumSize(new Dimension(400, 200));
			setPreferredSize(new Dimension(400, 200));
		} else {
			// Small size if store password and auto login check boxes are not visible
			setMinimumSize(new Dimension(400, 160));
			setPreferredSize(new Dimension(400, 160));
		}
	}

	/**
	 * Set "auto login" check box as selected (checked).
	 *
	 * @param status Auto login status.
	 */
	public void setAutoLoginSelected(boolean status) {
		autoLogin.setSelected(status);
	}

	/**
	 * Check if "auto login" check box is selected (checked).
	 *
	 * @return True if "auto login" check box is selected (checked).
	 */
	public boolean isAutoLoginSelected() {
		return autoLogin.isSelected();
	}


	/**
	 * Load login data and set user.
	 */
	public void initialize() {
		// setAutoLoginEnabled(false) has to be called before this to skip reading the file.
		if (autoLoginEnabled) {
			loginData.load();
			Object item = user.getSelectedItem();
			// If a different user was already selected, the loaded data is dropped and the check
			// boxes show its cleared flags.
			if (item == null || Objects.equals(item, loginData.getUser())) {
				// Set default user from last login data
				setUser(loginData.getUser());
			} else {
				// Other user was selected rather then which one was loaded from auto login data.
				loginData.clear();
				storePassword.setSelected(loginData.isStorePasswordSelected());
				autoLogin.setSelected(loginData.isAutoLoginSelected());
			}

			// Called with null to apply the rule that auto login needs "store password" to the
			// flags just shown.
			storePasswordActionPerformed(null);
		}
	}

	/**
	 * Save login data before closing login dialog.
	 */
	public void deinitialize() {
		if (autoLoginEnabled) {
			// getUser() reads the password field, so it has to run before the field is cleared
			// below.
			loginData.setUser(getUser());
			loginData.setStorePasswordSelected(storePassword.isSelected());
			loginData.setAutoLogin(autoLogin.isSelected());
			loginData.store();
		}

		// Clear out password no matter if OK was pressed or Cancel
		password.setText(null);
	}

	@Override
	public void componentResized(ComponentEvent ce) {

	}

	@Override
	public void componentMoved(ComponentEvent ce) {

	}

	@Override
	public void componentShown(ComponentEvent ce) {
		// The focus request is deferred until the show event has been handled, so it goes to the
		// displayed field.
		SwingUtilities.invokeLater(() -> password.requestFocusInWindow());
	}

	@Override
	public void componentHidden(ComponentEvent ce) {

	}

	@Override
	public boolean requestFocusInWindow() {
		// Focus requests on the panel are passed to the password field.
		return password.requestFocusInWindow();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		label = new JLabel();
		userLabel = new JLabel();
		passwordLabel = new JLabel();
		password = new JPasswordField();
		message = new JLabel();
		user = new SuperCombo();
		subLabel = new JLabel();
		capsLock = new JLabel();
		storePassword = new JCheckBox();
		autoLogin = new JCheckBox();

		setMinimumSize(new Dimension(450, 230));
		setPreferredSize(new Dimension(450, 230));
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				formFocusGained(evt);
			}
		});
		setLayout(new GridBagLayout());

		label.setFont(new Font("DejaVu Sans", Font.PLAIN, 16)); // NOI18N
		ResourceBundle bundle = ResourceBundle.getBundle("net/norvoto/ws/database/Bundle"); // NOI18N
		label.setText(bundle.getString("DB_LOGIN")); // NOI18N
		// Grid rows: 0 title, 1 sub label, 2 user, 3 password, 4 caps lock warning, 5 message, 6
		// store password, 7 auto login. The title sets no gridx or gridy, so it takes the first
		// cell.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(label, gridBagConstraints);

		userLabel.setText(bundle.getString("DB_USER")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		add(userLabel, gridBagConstraints);

		passwordLabel.setText(bundle.getString("DB_PASSWORD")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		add(passwordLabel, gridBagConstraints);

		password.setMinimumSize(new Dimension(200, 27));
		password.setPreferredSize(new Dimension(200, 27));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(password, gridBagConstraints);

		message.setFont(new Font("DejaVu Sans", Font.BOLD, 13)); // NOI18N
		message.setForeground(Color.red);
		message.setMaximumSize(new Dimension(10000, 27));
		message.setMinimumSize(null);
		message.setPreferredSize(null);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(message, gridBagConstraints);

		user.setEditable(true);
		user.setMinimumSize(new Dimension(200, 27));
		user.setPreferredSize(new Dimension(200, 27));
		user.setRenderer(new UserListCellRenderer(16));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(user, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(subLabel, gridBagConstraints);

		capsLock.setFont(new Font("DejaVu Sans", Font.BOLD, 13)); // NOI18N
		capsLock.setForeground(Color.red);
		capsLock.setText(bundle.getString("DB_CAPS_LOCK_ON_WARNING")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(capsLock, gridBagConstraints);

		storePassword.setText(bundle.getString("DB_STORE_PASSWORD")); // NOI18N
		storePassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				storePasswordActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(storePassword, gridBagConstraints);

		autoLogin.setText(bundle.getString("DB_AUTO_LOGIN")); // NOI18N
		autoLogin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				autoLoginActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(autoLogin, gridBagConstraints);
	}

	private void formFocusGained(FocusEvent evt) {
		password.requestFocusInWindow();
	}

	/**
	 * Together with autoLoginActionPerformed, this keeps one rule true: auto login is never ticked
	 * without "store password".
	 */
	private void storePasswordActionPerformed(ActionEvent evt) {
		// Autologin forced to work only when at the same time store password is enabled.
		if (!storePassword.isSelected()) {
			autoLogin.setSelected(false);
		}
	}

	private void autoLoginActionPerformed(ActionEvent evt) {
		// Store password forced to be enabled at the same time when autologin is enabled.
		if (autoLogin.isSelected()) {
			storePassword.setSelected(true);
		}
	}

	private JCheckBox autoLogin;
	private JLabel capsLock;
	private JLabel label;
	private JLabel message;
	private JPasswordField password;
	private JLabel passwordLabel;
	private JCheckBox storePassword;
	private JLabel subLabel;
	private SuperCombo user;
	private JLabel userLabel;
}
