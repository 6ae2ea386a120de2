/*
 * Builds the client's main screen. The left pane shows this desktop's access code and lets the
 * user choose between access on acceptance and access by password. The right pane takes a remote
 * code and opens a connection. Network state arrives through a ServerChatListener registered in
 * the constructor; each event is moved onto the Swing event thread, stored in the address and
 * state fields, and drawn by update(). connect() reads the same state field to decide whether a
 * client tab may open. initialize() and deinitialize() attach and detach the security radio
 * listener around the panel's active period.
 */
package renlavik.remotecontrol.client.user;

import icon.tango.TangoIcon;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import net.norvoto.commons.StringUtils;
import net.norvoto.swings.AutoSelector;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.swings.TextMenu;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;

import renlavik.remotecontrol.client.RCModuleBundle;
import renlavik.remotecontrol.client.logic.RCUtils;
import renlavik.remotecontrol.client.logic.SecurityLogic;
import renlavik.remotecontrol.client.network.NetworkService;
import renlavik.remotecontrol.client.structure.ServerChatEvent;
import renlavik.remotecontrol.client.structure.ServerChatListener;
import renlavik.remotecontrol.client.structure.ServerChatState;

public class ControlPanel extends javax.swing.JPanel implements Initializer {

	/**
	 * Localized strings for every label, tooltip, warning and dialog text shown by this panel.
	 */
	private final ResourceBundle bundle = RCModuleBundle.getResource();

	/**
	 * Last address reported by the network service, shown in the local code field once the state
	 * is KEEPING, HALT or STOPPED; stays empty until the first event arrives.
	 */
	private String address = "";
	/**
	 * Starts at INITIALIZATION, so the update() call in the constructor shows the waiting view,
	 * and connect() refuses to open a tab until a later state is reported.
	 */
	private ServerChatState state = ServerChatState.INITIALIZATION;

	/**
	 * Kept as a single instance so deinitialize() removes exactly the listener object that
	 * initialize() added.
	 */
	private SecurityActionListener securityListener = new SecurityActionListener();

	/**
	 * Creates new form ControlPanel
	 */
	public ControlPanel() {
		// Must run first, because every following line uses components that initComponents
		// creates.
		initComponents();
		// The hint text of both code fields is drawn two points above the panel font, e.g. a 12 pt
		// panel font gives 14 pt.
		remoteCode.setBackgroundFont(getFont().deriveFont((float)getFont().getSize() + 2));
		localCode.setBackgroundFont(getFont().deriveFont((float)getFont().getSize() + 2));

		// The read-only local field shows a "getting code..." hint until update() fills in an
		// address; it stays visible even when the field is focused and empty.
		localCode.setTextWhenNotFocused(bundle.getString("GETTING_CODE") + "...");
		localCode.setTextShownWhenFocusedAndEmpty(true);
		remoteCode.setIcon(TangoIcon.get("devices/video-display", 32));
		remoteCode.setTextWhenNotFocused(bundle.getString("CODE_IP_NAME"));
		remoteCode.setTextShownWhenFocusedAndEmpty(true);
		new AutoSelector(new Component[] {localCode, remoteCode});

		// Needs RCModule's main window frame to exist already; focus lands on the remote field
		// once that frame opens, so the user can type a code at once.
		InitialFocusSetter.setInitialFocus(remoteCode);
		new TextMenu(true, false, new Component[] {localCode});
		new TextMenu(false, true, new Component[] {remoteCode});

		// Draws the INITIALIZATION view before the network listener is registered, so the waiting
		// icon and the connecting panel show from the start.
		update();
		NetworkService.getInstance().registerServerView(new ChatListener());
		new CodeFontResizer(localCode);
		new CodeFontResizer(remoteCode);
		// Enter in the remote code field runs the same connect() as the Connect button.
		remoteCode.addKeyListener(new RemoteCodeKeyListener());
	}

	/**
	 * Selects the radio button that matches the stored SecurityLogic setting before adding the
	 * listeners, so this sync is not written back. Calling it twice without deinitialize() would
	 * add the same listener twice and run it twice per click.
	 */
	public void initialize() {
		if(SecurityLogic.isNeedPassword()) {
			needPassword.setSelected(true);
		} else {
			needAccept.setSelected(true);
		}

		needAccept.addActionListener(securityListener);
		needPassword.addActionListener(securityListener);
	}

	/**
	 * Pairs with initialize(); after this, radio clicks no longer change SecurityLogic.
	 */
	public void deinitialize() {
		needAccept.removeActionListener(securityListener);
		needPassword.removeActionListener(securityListener);
	}

	/**
	 * Writes the radio choice to SecurityLogic: with the accept option selected, password is
	 * turned off; otherwise password is turned on. setNeedAccept(true) is sent in both branches.
	 * It is also called directly with a null event after a password is set, so it reads only the
	 * radio state, never its argument.
	 */
	private class SecurityActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(needAccept.isSelected()) {
				SecurityLogic.setNeedAccept(true);
				SecurityLogic.setNeedPassword(false);
			} else {
				SecurityLogic.setNeedAccept(true);
				SecurityLogic.setNeedPassword(true);
			}
		}
	}

	private class RemoteCodeKeyListener implements KeyListener {
		public void keyTyped(KeyEvent e) {}
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				connect();
			}
		}
		public void keyReleased(KeyEvent e) {}
	}

	/**
	 * May be called from the network side off the Swing thread. The copy into address and state
	 * and the call to update() are deferred with invokeLater, so fields and components are touched
	 * only on the event dispatch thread, in the order the events were posted.
	 */
	private class ChatListener implements ServerChatListener {
		public void stateChange(final ServerChatEvent event) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					address = event.address;
					state = event.newState;
					update();
				}
			});
		}
	}

	/**
	 * Maps the state onto the local code field. The three handshake states show the animated
	 * waiting icon, an empty code, the "getting code" hint and the connecting panel. KEEPING, HALT
	 * and STOPPED show the display icon and the stored address, and hide the connecting panel. A
	 * state without a case leaves the view as it was.
	 */
	private void update() {
		switch(state) {
			case INITIALIZATION:
			case AUTHORIZATION:
			case IDENTIFICATION:
				localCode.setTextShownWhenNotEditable(true);
				// The waiting GIF is loaded from the classpath again each time a handshake state
				// is drawn.
				localCode.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renlavik/remotecontrol/client/user/waiting.gif")));
				localCode.setText("");
				connectingPanel.setVisible(true);
				break;
			case KEEPING:
				localCode.setTextShownWhenNotEditable(false);
				localCode.setIcon(TangoIcon.get("devices/video-display", 32));
				localCode.setText(address);
				connectingPanel.setVisible(false);
				break;
			case HALT:
			case STOPPED:
				localCode.setTextShownWhenNotEditable(false);
				localCode.setIcon(TangoIcon.get("devices/video-display", 32));
				connectingPanel.setVisible(false);
				localCode.setText(address);
				break;
		}
	}

	/**
	 * Defers focus until the window has opened, since requestFocusInWindow has no effect on a
	 * component that is not yet showing.
	 */
	private static class InitialFocusSetter {
		public static void setInitialFocus(final Component c) {
			RCModule.getInstance().getMainWindow().getFrame().addWindowListener(
				new FocusSetter(c)
			);
		}
	}
	private static class FocusSetter extends WindowAdapter {
		Component initComp;
		FocusSetter(Component c) {
			initComp = c;
		}
		/**
		 * Runs only for the first opening: after focusing the field, the listener removes itself,
		 * so later window openings leave focus alone.
		 */
		public void windowOpened(WindowEvent e) {
			initComp.requestFocusInWindow();
			e.getWindow().removeWindowListener(this);
		}
	}

	/**
	 * The typed text is normalised by RCUtils.cleanCodeString before it is checked and passed to
	 * the client panel.
	 */
	private String getCode() {
		return RCUtils.cleanCodeString(remoteCode.getText());
	}

	/**
	 * Opens a session only when the server link is in KEEPING or HALT and the cleaned code is not
	 * empty. Example: state KEEPING with a code typed creates a LocalClientPanel, starts it, then
	 * adds it as a tab. State STOPPED shows the "no server connection" message, whatever was
	 * typed.
	 */
	private void connect() {
		if(
			state != ServerChatState.INITIALIZATION
			&& state != ServerChatState.AUTHORIZATION
			&& state != ServerChatState.IDENTIFICATION
			&& state != ServerChatState.STOPPED
		) {
			String codeString = getCode();
			// A null or empty code gives a warning, and focus goes back to the field instead of a
			// tab opening.
			if(StringUtils.isNullOrEmpty(codeString)) {
				Io.showInfoMessage(bundle.getString("CONNECT"), bundle.getString("FILL_CODE_WARNING"));
				remoteCode.requestFocusInWindow();
				return;
			}

			// The client panel is started before RCModule adds it as a tab.
			LocalClientPanel clientPanel = new LocalClientPanel(codeString);
			clientPanel.start();
			RCModule.getInstance().addClientTab(clientPanel);
			return;
		}

		// Reached for INITIALIZATION, AUTHORIZATION, IDENTIFICATION and STOPPED.
		Io.showInfoMessage(bundle.getString("CONNECT"), bundle.getString("NO_SERVER_CONNECTION_WARNING"));
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		permission = new javax.swing.ButtonGroup();
		local = new javax.swing.JPanel();
		localTitle = new javax.swing.JLabel();
		accessCode = new javax.swing.JLabel();
		localCodePanel = new javax.swing.JPanel();
		localCode = new net.norvoto.ws.swings.SearchTextField();
		copyLocalCode = new javax.swing.JButton();
		connectingPanel = new javax.swing.JPanel();
		clientImage = new javax.swing.JLabel();
		connectingImage = new javax.swing.JLabel();
		serverImage = new javax.swing.JLabel();
		connecting = new javax.swing.JLabel();
		needAccept = new javax.swing.JRadioButton();
		needPassword = new javax.swing.JRadioButton();
		setPassword = new javax.swing.JButton();
		remote = new javax.swing.JPanel();
		remoteTitle = new javax.swing.JLabel();
		accessCode1 = new javax.swing.JLabel();
		filler1 = new javax.swing.JLabel();
		remoteCodePanel = new javax.swing.JPanel();
		remoteCode = new net.norvoto.ws.swings.SearchTextField();
		pasteRemoteCode = new javax.swing.JButton();
		connect = new javax.swing.JButton();

		// The local and remote panes share one row with equal weights and fill, so each takes half
		// of the spare width and height.
		setLayout(new java.awt.GridBagLayout());

		local.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		local.setLayout(new java.awt.GridBagLayout());

		localTitle.setFont(localTitle.getFont().deriveFont(localTitle.getFont().getSize()+6f));
		localTitle.setText(bundle.getString("LOCAL_DESKTOP"));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
		local.add(localTitle, gridBagConstraints);

		accessCode.setFont(accessCode.getFont().deriveFont(accessCode.getFont().getSize()+2f));
		accessCode.setText(bundle.getString("ACCESS_CODE_OF_THIS_DESK"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
		local.add(accessCode, gridBagConstraints);

		localCodePanel.setLayout(new java.awt.BorderLayout());

		// Read-only, because only update() sets its text.
		localCode.setEditable(false);
		localCode.setHorizontalAlignment(javax.swing.JTextField.LEFT);
		localCode.setMinimumSize(new java.awt.Dimension(350, 50));
		localCode.setPreferredSize(new java.awt.Dimension(350, 50));
		localCodePanel.add(localCode, java.awt.BorderLayout.CENTER);

		copyLocalCode.setIcon(TangoIcon.get("actions/edit-copy", 32));
		copyLocalCode.setToolTipText(bundle.getString("COPY_TO_CLIPBOARD"));
		copyLocalCode.setMaximumSize(new java.awt.Dimension(50, 50));
		copyLocalCode.setMinimumSize(new java.awt.Dimension(50, 50));
		copyLocalCode.setPreferredSize(new java.awt.Dimension(50, 50));
		copyLocalCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				copyLocalCodeActionPerformed(evt);
			}
		});
		localCodePanel.add(copyLocalCode, java.awt.BorderLayout.EAST);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
		local.add(localCodePanel, gridBagConstraints);

		connectingPanel.setLayout(new java.awt.BorderLayout());

		clientImage.setIcon(icon.tango.TangoIcon.get("devices/video-display", 64));
		connectingPanel.add(clientImage, java.awt.BorderLayout.WEST);

		connectingImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renlavik/remotecontrol/client/user/connecting.gif"))); // NOI18N
		connectingPanel.add(connectingImage, java.awt.BorderLayout.CENTER);

		serverImage.setIcon(icon.general.GeneralIcon.get("server", 64));
		connectingPanel.add(serverImage, java.awt.BorderLayout.EAST);

		connecting.setFont(connecting.getFont().deriveFont(connecting.getFont().getSize()+4f));
		connecting.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		connecting.setText(bundle.getString("CONNECTING") + "...");
		connectingPanel.add(connecting, java.awt.BorderLayout.SOUTH);

		// Created earlier but placed at row 6, below the radio buttons (rows 3 and 4) and the
		// set-password button (row 5). Its weighty of 0.7 against the button's 0.3 gives it most
		// of the spare height.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.weighty = 0.7;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
		local.add(connectingPanel, gridBagConstraints);

		// The two options share the permission group, so selecting one clears the other. Accept is
		// preselected here until initialize() applies the stored setting.
		permission.add(needAccept);
		needAccept.setFont(needAccept.getFont().deriveFont(needAccept.getFont().getSize()+2f));
		needAccept.setSelected(true);
		needAccept.setText(bundle.getString("PERMISSION_REQUIRED"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
		local.add(needAccept, gridBagConstraints);

		permission.add(needPassword);
		needPassword.setFont(needPassword.getFont().deriveFont(needPassword.getFont().getSize()+2f));
		needPassword.setText(bundle.getString("PASSWORD_NEEDED"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
		local.add(needPassword, gridBagConstraints);

		setPassword.setFont(setPassword.getFont().deriveFont(setPassword.getFont().getSize()+2f));
		setPassword.setIcon(icon.tango.TangoIcon.get("actions/kgpg_identity", 32));
		setPassword.setText(bundle.getString("SET_PASSWORD"));
		setPassword.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setPasswordActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.weighty = 0.3;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 20, 0);
		local.add(setPassword, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(20, 20, 20, 10);
		add(local, gridBagConstraints);

		remote.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		remote.setLayout(new java.awt.GridBagLayout());

		remoteTitle.setFont(remoteTitle.getFont().deriveFont(remoteTitle.getFont().getSize()+6f));
		remoteTitle.setText(bundle.getString("REMOTE_DESKTOP"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
		remote.add(remoteTitle, gridBagConstraints);

		accessCode1.setFont(accessCode1.getFont().deriveFont(accessCode1.getFont().getSize()+2f));
		accessCode1.setText(bundle.getString("ACCESS_CODE_OF_REMOTE_DESK"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
		remote.add(accessCode1, gridBagConstraints);

		// The filler at row 4 takes the remote pane's spare height, which keeps the code field and
		// the Connect button near the top.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		remote.add(filler1, gridBagConstraints);

		remoteCodePanel.setLayout(new java.awt.BorderLayout());

		remoteCode.setHorizontalAlignment(javax.swing.JTextField.LEFT);
		remoteCode.setMinimumSize(new java.awt.Dimension(350, 50));
		remoteCode.setPreferredSize(new java.awt.Dimension(350, 50));
		remoteCodePanel.add(remoteCode, java.awt.BorderLayout.CENTER);

		pasteRemoteCode.setIcon(TangoIcon.get("actions/edit-paste", 32));
		pasteRemoteCode.setToolTipText(bundle.getString("PASTE_FROM_CLIPBOARD"));
		pasteRemoteCode.setMaximumSize(new java.awt.Dimension(50, 50));
		pasteRemoteCode.setMinimumSize(new java.awt.Dimension(50, 50));
		pasteRemoteCode.setPreferredSize(new java.awt.Dimension(50, 50));
		pasteRemoteCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pasteRemoteCodeActionPerformed(evt);
			}
		});
		remoteCodePanel.add(pasteRemoteCode, java.awt.BorderLayout.EAST);

		connect.setFont(connect.getFont().deriveFont(connect.getFont().getSize()+6f));
		connect.setIcon(TangoIcon.get("actions/2uparrow", 22));
		connect.setText(bundle.getString("CONNECT"));
		connect.setToolTipText(bundle.getString("CONNECT_TO_REMOTE_DESKTOP"));
		connect.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		connect.setMaximumSize(new java.awt.Dimension(300, 80));
		connect.setMinimumSize(new java.awt.Dimension(300, 80));
		connect.setPreferredSize(new java.awt.Dimension(300, 80));
		connect.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		connect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				connectActionPerformed(evt);
			}
		});
		// The Connect button sits below the remote code field inside the same code panel.
		remoteCodePanel.add(connect, java.awt.BorderLayout.SOUTH);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
		remote.add(remoteCodePanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(20, 10, 20, 20);
		add(remote, gridBagConstraints);

	}// </editor-fold>//GEN-END:initComponents

	private void copyLocalCodeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyLocalCodeActionPerformed
		// Copies the shown local code or address, so it can be passed to the person who will
		// connect.
		ClipboardTools.copyText(localCode);
	}//GEN-LAST:event_copyLocalCodeActionPerformed

	private void pasteRemoteCodeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pasteRemoteCodeActionPerformed
		// Replaces the remote field's text with the clipboard text as is; cleaning happens only
		// later, in connect().
		remoteCode.setText(ClipboardTools.getText());
	}//GEN-LAST:event_pasteRemoteCodeActionPerformed

	private void connectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectActionPerformed
		connect();
	}//GEN-LAST:event_connectActionPerformed

	/**
	 * On confirmation only, stores the value from getPassword(), selects the password option, and
	 * pushes the choice through securityListener with a null event. This direct call is needed
	 * because setSelected fires no action event. Cancelling changes nothing.
	 */
	private void setPasswordActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setPasswordActionPerformed
		PasswordDialogPanel passwordPanel = new PasswordDialogPanel();
		passwordPanel.setDialogTitle(bundle.getString("SET_PASSWORD"));
		passwordPanel.setPasswordTitle(bundle.getString("NEW_PASSWORD") + ":");
		passwordPanel.setPasswordMessage(bundle.getString("PASWORD_SET_MESSAGE"));

		SuperDialog dialog = new SuperDialog(passwordPanel);
		if(dialog.showDialog()) {
			SecurityLogic.setPassword(passwordPanel.getPassword());
			needPassword.setSelected(true);
			securityListener.actionPerformed(null);
		}
	}//GEN-LAST:event_setPasswordActionPerformed


	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JLabel accessCode;
	private javax.swing.JLabel accessCode1;
	private javax.swing.JLabel clientImage;
	private javax.swing.JButton connect;
	private javax.swing.JLabel connecting;
	private javax.swing.JLabel connectingImage;
	private javax.swing.JPanel connectingPanel;
	private javax.swing.JButton copyLocalCode;
	private javax.swing.JLabel filler1;
	private javax.swing.JPanel local;
	private net.norvoto.ws.swings.SearchTextField localCode;
	private javax.swing.JPanel localCodePanel;
	private javax.swing.JLabel localTitle;
	private javax.swing.JRadioButton needAccept;
	private javax.swing.JRadioButton needPassword;
	private javax.swing.JButton pasteRemoteCode;
	private javax.swing.ButtonGroup permission;
	private javax.swing.JPanel remote;
	private net.norvoto.ws.swings.SearchTextField remoteCode;
	private javax.swing.JPanel remoteCodePanel;
	private javax.swing.JLabel remoteTitle;
	private javax.swing.JLabel serverImage;
	private javax.swing.JButton setPassword;
	// End of variables declaration//GEN-END:variables
}
