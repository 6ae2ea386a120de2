/*
 * Swing module panel that shows stored AI chats in a list on the left and the selected chat's
 * messages in an AiChatPanel on the right. doBeforeStart registers storage and privileges, and
 * initialize loads the chats and selects the first one; the selection listener then makes that
 * chat active in the panel. Mouse listeners track the hovered row in overChatIndex, and clicks in
 * a row's right edge delete or rename that chat. When a request ends, an untitled chat with at
 * least two messages gets a title generated on a background thread.
 */
package net.norvoto.ws.aichat.user;

import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.database.AiChatDataStructure;
import net.norvoto.ws.aichat.logic.ChatGPTLogic;
import net.norvoto.ws.aichat.logic.ChatLogic;
import net.norvoto.ws.aichat.structure.AiChatPrivilege;
import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.database.authorization.Privilege;
import net.norvoto.ws.module.ModulePanelAdapter;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.MainWindow;

public class AiChatModule extends ModulePanelAdapter implements Initializer {

	private final static ResourceBundle bundle = AiChatBundle.getResource();

	/**
	 * Guards initialize and deinitialize so each pair runs its body once, even if either is called
	 * repeatedly.
	 */
	private boolean initialized = false;
	private Chat activeChat;
	/**
	 * Row under the mouse pointer, or -1 after the pointer leaves the list; JList.locationToIndex
	 * itself returns -1 only for an empty list.
	 */
	private int overChatIndex = -1;

	public AiChatModule() {

		initComponents();

		setKey("aichat");

		setToolbarTitle(bundle.getString("ASSISTANT"));
		setDescription(bundle.getString("ARTIFICAL_INTELLIGENCE_MODULE"));
		setMnemonic(bundle.getString("MODULE_MNEMONIC").charAt(0));
		setActivationNeeded(true);

		chats.setCellRenderer(new ChatCellRenderer(this));
		chats.addMouseListener(new ChatMouseListener());
		chats.addMouseMotionListener(new ChatMouseMotionListener());
		chats.getSelectionModel().addListSelectionListener(new ChatSelectionListener());

		chatPanel.setPersistent(true);
		chatPanel.setChatListener(new ChatPanelListener());

	}

	@Override
	public void doBeforeStart() {
		Database.getInstance().registerDataStructure(AiChatDataStructure.class);
		// Privileges are added only when authentication is enabled; otherwise only the data
		// structure is registered.
		if (DatabaseConfiguration.isAuthenticationEnabled()) {
			for (Privilege p : AiChatPrivilege.PRIVILEGES) {
				Database.getInstance().getMultiEngine().addPrivilege(p);
			}
		}
	}

	@Override
	public void initialize() {
		if (!initialized) {
			initialized = true;
			loadChats();
			chatPanel.initialize();
		}
	}

	/**
	 * Disables the chat list and the new-chat button while a request runs, so the selection and
	 * active chat cannot change mid-request; endRequest re-enables both and then tries to title
	 * the chat.
	 */
	private class ChatPanelListener implements ChatListener {

		@Override
		public void startRequest() {
			chats.setEnabled(false);
			newChat.setEnabled(false);
		}

		@Override
		public void endRequest() {
			chats.setEnabled(true);
			newChat.setEnabled(true);
			updateChatTitle();
		}

	}

	/**
	 * Replaces the whole list model, so calling it again discards rows added earlier.
	 */
	private void loadChats() {

		List<Chat> chatList = ChatLogic.loadAllChats(true);

		DefaultListModel<Chat> model = new DefaultListModel<>();
		for (Chat chat : chatList) {
			model.addElement(chat);
		}
		chats.setModel(model);

		// An empty store gets one fresh chat so there is always a row to select; if create returns
		// null the list stays empty and selecting index 0 selects nothing.
		if (chatList.isEmpty()) {
			Chat chat = ChatLogic.create();
			if (chat != null) {
				((DefaultListModel<Chat>) chats.getModel()).add(0, chat);
			}
		}

		// Selecting the first row fires ChatSelectionListener, which activates that chat and loads
		// its messages.
		chats.setSelectedIndex(0);

	}

	@Override
	public void deinitialize() {
		if (initialized) {
			chatPanel.deinitialize();
			initialized = false;
		}
	}

	private class ChatSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag are skipped, so only the final selection reloads
			// messages.
			if (e.getValueIsAdjusting()) {
				return;
			}
			setActiveChat(chats.getSelectedValue());
		}

	}

	/**
	 * The panel must receive the chat before loadMessages, and updateChatTitle reads the panel's
	 * message list, so it has to run after the load.
	 */
	private void setActiveChat(Chat chat) {
		activeChat = chat;
		chatPanel.setActiveChat(chat);
		chatPanel.loadMessages();
		updateChatTitle();
	}

	private class ChatMouseMotionListener extends MouseMotionAdapter {

		@Override
		public void mouseMoved(MouseEvent e) {
			updateMouseOverIndex(e);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			updateMouseOverIndex(e);
		}

	}

	private class ChatMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {

			// locationToIndex returns the nearest row even for a point below the last one, so the
			// cell-bounds check below rejects clicks in the empty area.
			int index = chats.locationToIndex(e.getPoint());
			if (index < 0) {
				return;
			}
			Chat chat = chats.getModel().getElementAt(index);

			Point p = e.getPoint();
			Rectangle bounds = chats.getCellBounds(index, index);
			if (!bounds.contains(p)) {
				return;
			}

			// delete button occupies the rightmost 34 pixels, edit button the 34 pixels left of it
			if (p.x > chats.getWidth() - 34) {
				deleteChat(chat);
			}

			// With a list width of 300, x above 266 deletes, x between 232 and 266 edits, and x
			// exactly 266 does neither.
			if (p.x < chats.getWidth() - 34 && p.x > chats.getWidth() - 68) {
				editChat(chat);
			}

		}

		@Override
		public void mouseExited(MouseEvent e) {
			overChatIndex = -1;
			chats.repaint();
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			updateMouseOverIndex(e);
		}

	}

	/**
	 * Runs on every move and repaints the whole list so the hover highlight follows the pointer.
	 */
	private void updateMouseOverIndex(MouseEvent e) {
		Point p = new Point(e.getX(), e.getY());
		int index = chats.locationToIndex(p);
		overChatIndex = index;
		chats.repaint();
	}

	private void editChat(Chat chat) {
		if (chat == null) {
			return;
		}
		Object name = JOptionPane.showInputDialog(MainWindow.getInstance().getFrame(),
				AiChatBundle.getString("CHAT_NAME"), AiChatBundle.getString("CHAT"), JOptionPane.PLAIN_MESSAGE,
				IconUtils.getChatIcon(32), null, chat.name);
		// A cancelled dialog returns null and leaves the name unchanged; an empty string is
		// stored, which makes the chat eligible for automatic titling again.
		if (name == null) {
			return;
		}
		chat.name = name.toString();
		ChatLogic.update(chat);
		// The list is refreshed because the rows display the chat name.
		chats.revalidate();
		chats.repaint();
	}

	private void deleteChat(Chat chat) {

		if (chat == null) {
			return;
		}

		// With authentication enabled, a user lacking the DELETE_OTHERS_MESSAGES delete privilege
		// is turned away silently; without authentication any chat can be deleted.
		if (DatabaseConfiguration.isAuthenticationEnabled()
				&& !Database.getInstance().getAuthorizationHandler().authorizeDeleteData()
						.authorize(AiChatPrivilege.DELETE_OTHERS_MESSAGES).isAuthorized()) {
			return;
		}

		if (!Io.showQuestionDialog(bundle.getString("DELETE_CHAT"), bundle.getString("DELETE_CHAT_QUESTION"))) {
			return;
		}

		ChatLogic.delete(chat);

		((DefaultListModel<Chat>) chats.getModel()).removeElement(chat);
		// After a removal the top row is selected again, provided any rows remain.
		if (chats.getModel().getSize() > 0) {
			chats.setSelectedIndex(0);
		}

	}

	/**
	 * Generates a name only for the active chat when it has none and holds at least two messages;
	 * the model call runs on a new thread, keeping the Swing event thread free.
	 */
	private void updateChatTitle() {
		if (activeChat == null) {
			return;
		}
		if (!StringUtils.isNullOrEmpty(activeChat.name)) {
			return;
		}
		List<Message> messageList = chatPanel.getMessageList();
		if (messageList.size() < 2) {
			return;
		}

		// The chat is captured in a local variable, so switching chats while the request runs
		// still names the chat that was asked about.
		Chat chat = activeChat;

		Thread t = new Thread(() -> {
			try {
				String answer = ChatGPTLogic.followingQuestion(bundle.getString("GIVE_TITLE"), messageList);
				if (StringUtils.isNullOrEmpty(answer)) {
					return;
				}
				chat.name = answer;
				ChatLogic.update(chat);
				// chat.name was changed off the event thread, so the repaint is queued back onto
				// it.
				SwingUtilities.invokeLater(() -> {
					chatScroll.invalidate();
					chatScroll.repaint();
				});
			} catch (Exception e) {
				// On failure the name stays empty, and the next endRequest tries again.
				Log.error("Give conversation name.", e);
			}
		});

		t.start();

	}

	@Override
	public Icon getIcon(int size) {
		return IconUtils.getRobotIcon(size);
	}

	/**
	 * Returns the hovered row index, or -1 when the pointer is outside the list.
	 */
	public int getOverChatIndex() {
		return overChatIndex;
	}

	/**
	 * Left panel grid rows: logo 0, subtitle 1, new-chat button 2, chat list 3; only the list has
	 * weighty, so it takes all spare height.
	 */
	private void initComponents() {

		split = new JSplitPane();
		left = new JPanel();
		logo = new JLabel();
		title2 = new JLabel();
		chatScroll = new JScrollPane();
		chats = new JList<>();
		newChat = new JButton();
		chatPanel = new AiChatPanel();

		setLayout(new BorderLayout());

		// The left side receives 20 percent of any extra width when the split pane resizes.
		split.setResizeWeight(0.2);

		left.setMinimumSize(new Dimension(150, 64));
		left.setPreferredSize(new Dimension(150, 311));
		left.setLayout(new GridBagLayout());

		logo.setFont(logo.getFont().deriveFont(logo.getFont().getSize() + 10F));
		logo.setHorizontalAlignment(SwingConstants.CENTER);
		logo.setIcon(IconUtils.getRobotIcon(48));
		logo.setText(bundle.getString("ASSISTANT"));
		logo.setHorizontalTextPosition(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		left.add(logo, gridBagConstraints);

		title2.setFont(title2.getFont().deriveFont(title2.getFont().getSize() + 2F));
		title2.setForeground(Color.darkGray);
		title2.setHorizontalAlignment(SwingConstants.CENTER);
		title2.setText(bundle.getString("ARTIFICAL_INTELLIGENCE"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		left.add(title2, gridBagConstraints);

		chatScroll.setBorder(null);

		chats.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A fixed 48-pixel cell height keeps every row the same size.
		chats.setFixedCellHeight(48);
		chats.setOpaque(false);
		chatScroll.setViewportView(chats);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		left.add(chatScroll, gridBagConstraints);

		newChat.setIcon(TangoIcon.get("actions/list-add", 32));
		newChat.setText(bundle.getString("NEW_CHAT"));
		newChat.setHorizontalTextPosition(SwingConstants.RIGHT);
		newChat.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				newChatActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		left.add(newChat, gridBagConstraints);

		split.setLeftComponent(left);
		split.setRightComponent(chatPanel);

		add(split, BorderLayout.CENTER);

	}

	/**
	 * The new chat goes to the top and is selected, which activates it through the selection
	 * listener; a null result leaves the list unchanged.
	 */
	private void newChatActionPerformed(ActionEvent evt) {
		Chat chat = ChatLogic.create();
		if (chat != null) {
			((DefaultListModel<Chat>) chats.getModel()).add(0, chat);
			chats.setSelectedIndex(0);
		}
	}

	private JPanel left;
	private JButton newChat;
	private JList<Chat> chats;
	private JLabel logo;
	private JScrollPane chatScroll;
	private JSplitPane split;
	private JLabel title2;
	private AiChatPanel chatPanel;

}
