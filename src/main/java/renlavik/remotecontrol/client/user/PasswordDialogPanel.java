/*
 * Supplies the content of a password entry dialog: a caption, a password field and a message line
 * below them. The DialogPanel getters expose the dialog title and logo. Callers set the title and
 * texts before showing the dialog, then read the result from getPassword() once it is confirmed,
 * as the control panel's set-password action does.
 */
package renlavik.remotecontrol.client.user;

import icon.tango.TangoIcon;

import java.util.ResourceBundle;

import javax.swing.Icon;

import net.norvoto.commons.Arrays;
import net.norvoto.ws.dialog.DialogPanel;

import renlavik.remotecontrol.client.RCModuleBundle;

public class PasswordDialogPanel extends DialogPanel {
	
	private final ResourceBundle bundle = RCModuleBundle.getResource();
	/**
	 * Empty until setDialogTitle is called; getTitle returns it for the dialog frame.
	 */
	private String dialogTitle = "";

	public PasswordDialogPanel() {
		initComponents();
	}

	public void setDialogTitle(String title) {
		dialogTitle = title;
	}

	public void setPasswordTitle(String title) {
		passwordTitle.setText(title);
	}

	public void setPasswordMessage(String message) {
		passwordMessage.setText(message);
	}

	public String getTitle() {
		return dialogTitle;
	}

	public Icon getLogo() {
		return TangoIcon.get("actions/kgpg_identity", 48);
	}

	/**
	 * Returns the int that the commons Arrays.hashCode computes from the typed characters, not the
	 * characters themselves. The array that getPassword returns is then filled with NUL
	 * characters, so the typed text does not linger in it after the hash is taken.
	 */
	public int getPassword() {
		char[] chars = password.getPassword();
		int hash = Arrays.hashCode(chars);
		java.util.Arrays.fill(chars, '\0');
		return hash;
	}

	/**
	 * Forwards focus requests for the panel to the password field, so focusing the dialog content
	 * puts the cursor straight into the field.
	 */
	public boolean requestFocusInWindow() {
		return password.requestFocusInWindow();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		passwordTitle = new javax.swing.JLabel();
		password = new javax.swing.JPasswordField();
		passwordMessage = new javax.swing.JLabel();

		setLayout(new java.awt.GridBagLayout());

		passwordTitle.setFont(passwordTitle.getFont().deriveFont(passwordTitle.getFont().getSize()+2f));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
		add(passwordTitle, gridBagConstraints);

		password.setFont(password.getFont().deriveFont(password.getFont().getSize()+2f));
		password.setMinimumSize(new java.awt.Dimension(250, 32));
		password.setPreferredSize(new java.awt.Dimension(250, 32));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		add(password, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// The message spans both columns under the caption and the field, and is stretched to
		// their full width.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 20, 10);
		add(passwordMessage, gridBagConstraints);

	}// </editor-fold>//GEN-END:initComponents


	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JPasswordField password;
	private javax.swing.JLabel passwordMessage;
	private javax.swing.JLabel passwordTitle;
	// End of variables declaration//GEN-END:variables
}
