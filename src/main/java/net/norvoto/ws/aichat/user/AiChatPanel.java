/*
 * Shows a chat as a scrollable column of message boxes, with a question field and send button
 * below it. Pressing Enter or the send button turns the field text into a request message, adds it
 * with a placeholder answer box, and a background thread asks ChatGPTLogic for the answer, passing
 * every shown message. Swing updates from that thread are posted back with invokeLater. When
 * persistent is set, setActiveChat reloads the chat through MessageLogic, and each answered
 * question is stored with its answer. Clicking a box toggles its selection, which the getSelected
 * methods read in display order, and an optional ChatListener is told when a request starts and
 * ends.
 */
package net.norvoto.ws.aichat.user;

import icon.onebit.OnebitIcon;
import icon.tango.TangoIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.norvoto.commons.StringUtils;
import net.norvoto.swings.ScrollablePanel;
import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.logic.AiChatConstants;
import net.norvoto.ws.aichat.logic.AiChatUtils;
import net.norvoto.ws.aichat.logic.ChatGPTLogic;
import net.norvoto.ws.aichat.logic.MessageLogic;
import net.norvoto.ws.aichat.structure.AiChatPrivilege;
import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.aichat.structure.MessageType;
import net.norvoto.ws.database.Database;
import net.norvoto.ws.database.DatabaseConfiguration;
import net.norvoto.ws.dialog.DialogPanel;
import net.norvoto.ws.general.ClipboardTools;
import net.norvoto.ws.swings.SearchTextField;
import net.norvoto.ws.swings.SelectableTextPane;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Io;
import net.norvoto.ws.system.Log;

public class AiChatPanel extends DialogPanel implements Initializer {
	private static final ResourceBundle bundle = AiChatBundle.getResource();

	/**
	 * Guards initialize so the field and button are enabled and focused once per cycle;
	 * deinitialize only clears the flag and leaves both enabled.
	 */
	private boolean initialized = false;
	private final ImageIcon backgroundImage = IconUtils.getRobotIcon(64);
	private final String welcomeMessage = bundle.getString("WELCOME_MESSAGE");
	private Chat activeChat;
	/**
	 * Animated image that setProgress(true) puts in the answer box's icon while the answer is
	 * pending.
	 */
	private final URL waitingUrl = getClass().getResource("/renlavik/remotecontrol/client/user/waiting.gif");
	private ChatListener chatListener;
	/**
	 * While false, loadMessages returns at once, and no message is stored in or deleted from
	 * MessageLogic; set it before setActiveChat for a load to happen.
	 */
	private boolean persistent = false;
	/**
	 * When true, each new answer placeholder becomes the only selected box.
	 */
	private boolean autoSelectLast = false;
	
	private class RequestKeyListener extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			// Reacts on release of Enter and sends the current field text by the same path as the
			// send button.
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				sendQuestion(request.getText());
			}
		}
	}

	public AiChatPanel() {
		initComponents();

		((ScrollablePanel)messages).setScrollableWidth(ScrollablePanel.ScrollableSizeHint.FIT);
		request.setIcon(TangoIcon.get("apps/help-browser", 32));
		request.setTextShownWhenNotEditable(false);
		request.setTextShownWhenFocusedAndEmpty(true);
		request.setTextWhenNotFocused(bundle.getString("QUESTION_FIELD_TEXT"));
		request.addKeyListener(new RequestKeyListener());
		// Scrolls 10 pixels per unit step instead of the default.
		messageScroll.getVerticalScrollBar().setUnitIncrement(10);
	}

	@Override
	public void initialize() {
		if(!initialized) {
			initialized = true;
			
			request.setEnabled(true);
			send.setEnabled(true);
			request.requestFocusInWindow();
		}
	}

	@Override
	public void deinitialize() {
		if(initialized) {
			initialized = false;
		}
	}

	@Override
	public String getTitle() {
		return bundle.getString("ASSISTANT");
	}

	@Override
	public Icon getLogo() {
		return IconUtils.getRobotIcon(32);
	}

	private JScrollPane messageScroll;
	private JPanel messages;
	private JLabel note;
	private SearchTextField request;
	private JButton send;

	/**
	 * Later request and answer messages are created for this chat; the reload only happens when
	 * persistent.
	 */
	public void setActiveChat(Chat chat) {
		activeChat = chat;
		loadMessages();
	}
	
	/**
	 * Does not revalidate; callers follow with revalidateMessages so the view refreshes, and with
	 * zero boxes MessageScrollPane paints the welcome image again.
	 */
	public void removeAllMessages() {
		messages.removeAll();
	}

	public void revalidateMessages() {
		// Deferred so the scroll to the bottom runs after the layout of boxes just added; read
		// earlier, getMaximum would still reflect the old height. This also lets the worker thread
		// call it.
		SwingUtilities.invokeLater(() -> {
			JScrollBar bar = messageScroll.getVerticalScrollBar();
			bar.setValue(bar.getMaximum()); 
			messageScroll.revalidate();
			messageScroll.repaint();
		});
	}
	
	public void loadMessages() {
		if(!persistent) return;

		// Replaces every box with the chat's stored messages, in the order loadAll returns them.
		messages.removeAll();
		
		List<Message> messageList = MessageLogic.loadAll(activeChat);
		for(Message message : messageList) {
			addMessageBox(new MessageBox(message));
		}

		revalidateMessages();
	}
	
	public void sendQuestion(String question) {
		sendQuestion(AiChatUtils.createRequestMessage(activeChat, question));
	}
	
	public void sendQuestion(Message message) {
		// Null or empty text only shows an info dialog and refocuses the field; no box is added
		// and the listener is not told.
		if(StringUtils.isNullOrEmpty(message.text)) {
			Io.showInfoMessage(bundle.getString("REQUEST"), bundle.getString("REQUEST_EMPTY"));
			request.requestFocusInWindow();
		}
		else {
			// Returns without any message or dialog when LicenseChecker.checkLicense() is false.
			if (!LicenseChecker.checkLicense()) return;
			// SYSTEM messages are only appended as a box: no request, no scroll, no storage.
			if (message.type == MessageType.SYSTEM) {
				MessageBox questionBox = new MessageBox(message);
				addMessageBox(questionBox);
			}
			else {
				try {
					startRequest();
					
					// Disabled until the worker's finally re-enables them, so one question runs at
					// a time; ButtonMouseListener also checks this flag to keep copy and delete
					// hidden meanwhile.
					request.setEnabled(false);
					send.setEnabled(false);

					MessageBox questionBox = new MessageBox(message);
					addMessageBox(questionBox);
				
					// The placeholder's Message object is the one the worker fills with the answer
					// and stores.
					MessageBox answerBox = new MessageBox(
							AiChatUtils.createAnswerMessage(activeChat, bundle.getString("WRITING_ANSWER")));
					// The cast assumes every child of messages is a MessageBox, which
					// addMessageBox keeps true.
					if(autoSelectLast) {
						for (Component c : messages.getComponents()) {
							((MessageBox)c).setSelected(false);
						}
						answerBox.setSelected(true);					
					}
					answerBox.setProgress(true);
					addMessageBox(answerBox);

					revalidateMessages();

					// The answer call blocks, so it runs off the event thread; every Swing change
					// inside is posted with invokeLater.
					Thread thread = new Thread(() -> {
						try {
							// The history comes from the boxes at this moment, so it already
							// contains the new question and the placeholder with its
							// writing-answer text.
							String answer = ChatGPTLogic.followingQuestion(message.text, getMessageList());
							// Set directly, not only in the posted setText, so the store below
							// sees the answer even before the event thread runs.
							answerBox.message.text = answer;
							SwingUtilities.invokeLater(() -> answerBox.setText(answer));
							SwingUtilities.invokeLater(() -> request.setText(""));

							// Storing happens only after an answer arrives, so a failed request
							// stores neither message. The answer is stored as the message shown
							// in the answer box.
							if(persistent) {
								try {
									MessageLogic.store(message);
									MessageLogic.store(answerBox.message);
								}
								catch (Exception e) {
									Log.error("Failed to store messages.", e);
								}
							}
						}
						catch (Exception e) {
							Log.error("Answering question.", e);
							// An empty text makes setText show the failed-response text; nothing
							// is stored on this path.
							answerBox.message.text = "";
							SwingUtilities.invokeLater(() -> answerBox.setText(""));
						}
						finally {
							// Runs on success and failure alike: restores the icon, re-enables the
							// field and button and gives the field focus.
							SwingUtilities.invokeLater(() -> {
								answerBox.setProgress(false);
								messages.revalidate();
								messages.repaint();

								request.setEnabled(true);
								send.setEnabled(true);
								request.requestFocusInWindow();
							});

							revalidateMessages();
							
							// Called on the worker thread, not the event thread, after the answer
							// and storage have finished.
							endRequest();
						}
					});
										
					thread.start();
				}
				catch (Exception e) {
					Log.error("Start question thread.", e);
				}
			}
		}
	}
	
	/**
	 * Returns the messages of all boxes in display order; the cast assumes only MessageBox
	 * children.
	 */
	public List<Message> getMessageList() {
		List<Message> messageList = new ArrayList<>();
		
		for (Component c : messages.getComponents()) {
			MessageBox box = (MessageBox)c;
			messageList.add(box.message);
		}
		
		return messageList;
	}
	
	/**
	 * One row per message: type icon on the left, text in the middle and, for USER and ASSISTANT
	 * only, a vertical toolbar on the right with copy and delete buttons shown on hover. A click
	 * toggles selection, which changes the background and paints a check mark.
	 */
	private class MessageBox extends JPanel {
		public final Message message;
		private final JLabel iconLabel;
		private final SelectableTextPane content;
		private JButton copyButton;
		private JButton deleteButton;
		private boolean selected = false;
		private Font checkFont = new Font("Default", Font.BOLD, 50);
		private Color checkColor = new Color(255, 255, 255, 180);
		private JToolBar tools;
		
		/**
		 * Registered on the box and on each child, because the deepest component gets the mouse
		 * events; moving from the box onto a child hides and then shows the buttons again, keeping
		 * them visible anywhere in the row.
		 */
		private class ButtonMouseListener extends MouseAdapter {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Buttons appear only while no request is running.
				if(request.isEnabled()) {
					if(message.type == MessageType.USER || message.type == MessageType.ASSISTANT) {
						copyButton.setVisible(true);
						deleteButton.setVisible(true);
					}
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if(message.type == MessageType.USER || message.type == MessageType.ASSISTANT) {
					copyButton.setVisible(false);
					deleteButton.setVisible(false);
				}
			}
		}
		
		/**
		 * Added to the box, icon and text but not the toolbar or its buttons, so clicking those
		 * does not toggle selection.
		 */
		private class SelectionMouseListener extends MouseAdapter {
			@Override
			public void mouseClicked(MouseEvent e) {
				selected = !selected;
				updateBackground();
				revalidate();
				repaint();
			}
		}
		
		/**
		 * For SYSTEM messages no toolbar is built and copyButton and deleteButton stay null; the
		 * hover listener and updateBackground both check the type before touching them.
		 */
		public MessageBox(Message message) {
			this.message = message;

			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray));
			setLayout(new BorderLayout(10, 10));
			
			iconLabel = new JLabel();
			iconLabel.setPreferredSize(new Dimension(36, 36));
			iconLabel.setHorizontalAlignment(JLabel.CENTER);
			iconLabel.setVerticalAlignment(JLabel.TOP);
			iconLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
			add(iconLabel, BorderLayout.WEST);

			content = new SelectableTextPane();
			content.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
			content.setText(message.text);
			add(content, BorderLayout.CENTER);
			
			iconLabel.setOpaque(true);
			// setProgress later replaces this icon on the answer box.
			iconLabel.setIcon(message.type.getIcon(32));
			
			this.addMouseListener(new ButtonMouseListener());
			this.addMouseListener(new SelectionMouseListener());
			
			if(message.type == MessageType.USER || message.type == MessageType.ASSISTANT) {
				tools = new JToolBar();
				// Sized to hold the two 26-pixel buttons stacked, plus the empty border.
				tools.setPreferredSize(new Dimension(43, 56));
				tools.setOpaque(true);
				tools.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 10));
				tools.setFloatable(false);
				tools.setBorderPainted(false);
				tools.setRollover(false);
				tools.setOrientation(JToolBar.VERTICAL);

				copyButton = new JButton();
				copyButton.setOpaque(false);
				copyButton.setIcon(TangoIcon.get("actions/edit-copy", 22));
				copyButton.setPreferredSize(new Dimension(26, 26));
				copyButton.setToolTipText(bundle.getString("COPY"));
				// Reads message.text at click time, so an answer filled in later is what gets
				// copied.
				copyButton.addActionListener(e -> ClipboardTools.copyText(message.text));
				tools.add(copyButton);
				
				deleteButton = new JButton();
				deleteButton.setIcon(OnebitIcon.get("onebit_52", 22));
				deleteButton.setPreferredSize(new Dimension(26, 26));
				deleteButton.setToolTipText(bundle.getString("DELETE"));
				deleteButton.addActionListener(e -> {
					// Deletion is allowed when authentication is off, or when the authorization
					// handler grants DELETE_OTHERS_MESSAGES; a confirm dialog follows. The box is
					// removed even when not persistent, but only then is the message deleted
					// through MessageLogic.
					if(!DatabaseConfiguration.isAuthenticationEnabled() || Database.getInstance().getAuthorizationHandler().authorizeDeleteData().authorize(AiChatPrivilege.DELETE_OTHERS_MESSAGES).isAuthorized()) {
						if(Io.showQuestionDialog(bundle.getString("DELETE"), bundle.getString("MESSAGE_DELETE_QUESTION"))) {
							if(persistent) MessageLogic.delete(message);
							
							// Inside the lambda, this is the enclosing MessageBox, since lambdas
							// do not rebind this.
							removeMessageBox(this);
							messageScroll.revalidate();
							messageScroll.repaint();
						}
					}
				});
				tools.add(deleteButton);

				add(tools, BorderLayout.EAST);
				
				copyButton.setVisible(false);
				deleteButton.setVisible(false);

				iconLabel.addMouseListener(new ButtonMouseListener());
				iconLabel.addMouseListener(new SelectionMouseListener());
				tools.addMouseListener(new ButtonMouseListener());
				deleteButton.addMouseListener(new ButtonMouseListener());
				copyButton.addMouseListener(new ButtonMouseListener());
				content.addMouseListener(new ButtonMouseListener());
				content.addMouseListener(new SelectionMouseListener());
			}
			
			updateBackground();
		}
		
		/**
		 * USER gets request colors; ASSISTANT and SYSTEM get answer colors, each with a selected
		 * variant.
		 */
		private void updateBackground() {
			Color background = selected
					? ( 
							message.type == MessageType.USER
							? AiChatConstants.SELECTED_REQUEST_COLOR
							: AiChatConstants.SELECTED_ANSWER_COLOR
					)
					: 	( 
							message.type == MessageType.USER
							? AiChatConstants.REQUEST_COLOR
							: AiChatConstants.ANSWER_COLOR
					);
			
			setBackground(background);
			iconLabel.setBackground(background);
			content.setBackground(background);

			if(message.type == MessageType.USER || message.type == MessageType.ASSISTANT) {
				copyButton.setBackground(background);
				deleteButton.setBackground(background);
			}
		}
		
		/**
		 * With false, a USER message under enabled authentication shows the logged-in user's icon
		 * at 22; every other case shows the robot icon at 32.
		 */
		public void setProgress(boolean progress) {
			if(progress) {
				iconLabel.setIcon(new ImageIcon(waitingUrl));
			}
			else {
				if(message.type == MessageType.USER && DatabaseConfiguration.isAuthenticationEnabled()) {
					if(DatabaseConfiguration.isAuthenticationEnabled()) {
						iconLabel.setIcon(Database.getInstance().getUserHandler().getUser().getIcon(22));
					}
					else {
						iconLabel.setIcon(OnebitIcon.get("onebit_54", 22));
					}
				}
				else {
					iconLabel.setIcon(IconUtils.getRobotIcon(32));
				}
			}
		}

		/**
		 * The message keeps the text as given, even empty, while the pane shows the
		 * failed-response text for null or empty.
		 */
		public void setText(String text) {
			message.text = text;
			content.setText(StringUtils.isNullOrEmpty(text) ? bundle.getString("FAILED_RESPONSE") : text);
		}
		
		/**
		 * Changes only the message text; the displayed content is not updated.
		 */
		public void appendText(String text) {
			message.text += text;
		}

		/**
		 * The background is always recomputed; layout and repaint only run when the state changed.
		 */
		public void setSelected(boolean selected) {
			boolean oldSelected = this.selected;
			this.selected = selected;
			updateBackground();
			if(oldSelected != selected) {
				revalidate();
				repaint();
			}
		}

		/**
		 * Drawn after super.paint so the mark overlays the children. For example, width 600 and
		 * glyph width 40 give x = 600 - 45 - 40 = 515, clear of the 43-wide toolbar; height 100
		 * and glyph height 60 give baseline y = 50 + 30 - 8 = 72.
		 */
		@Override
		public void paint(Graphics g) {
			super.paint(g);

			if(selected) {
				Graphics2D g2 = (Graphics2D)g;

				g2.setColor(checkColor);

				String check = "\u2714";
				g2.setFont(checkFont);

				FontMetrics fontMetrics = g2.getFontMetrics();
				Rectangle2D bounds = fontMetrics.getStringBounds(check, g2);

				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.drawString(check, 
						(int)(this.getWidth() - 45 - bounds.getWidth()), 
						(int)(this.getHeight() / 2 + bounds.getHeight() / 2f - 8));
			}
		}
	}
	
	private void addMessageBox(MessageBox messageBox) {
		messages.add(messageBox);
	}
	
	private void removeMessageBox(MessageBox messageBox) {
		messages.remove(messageBox);
	}
	
	/**
	 * While no boxes exist, paints the robot image centred in the visible view with the welcome
	 * text centred below it. For a 400 by 300 view at the origin and a 64-pixel image, the image
	 * goes at 168,118 and the text baseline at 182 plus 1.5 text heights.
	 */
	private class MessageScrollPane extends JScrollPane {
		@Override
		public void paint(Graphics g) {
			super.paint(g);

			if(messages.getComponentCount() == 0) {
				Graphics2D g2 = (Graphics2D)g;
				
				Rectangle frame = messageScroll.getViewport().getViewRect();
				Image image = backgroundImage.getImage();
				int imageX = frame.x + (frame.width - image.getWidth(null)) / 2;
				int imageY = frame.y + (frame.height - image.getHeight(null)) / 2;
				g2.drawImage(image, imageX, imageY, null);

				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2.setColor(Color.darkGray);
				g2.setFont(new Font("Default", Font.PLAIN, 16));
				
				Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(welcomeMessage, g);
				g2.drawString(welcomeMessage, 
						(int)(frame.x + (frame.width - stringBounds.getWidth()) / 2f), 
						(int)(imageY + image.getHeight(null) + stringBounds.getHeight() * 3 / 2f));
			}
		}
	}

	/**
	 * The instanceof check skips any child that is not a MessageBox.
	 */
	public int getSelectedMessageCount() {
		int n = 0;
		
		for (Component c : messages.getComponents()) {
			if(c instanceof MessageBox) {
				MessageBox box = (MessageBox)c;
				if (box.selected) n++;
			}
		}
		
		return n;
	}

	public List<Message> getSelectedMessages() {
		List<Message> selected = new ArrayList<>();
		
		for (Component c : messages.getComponents()) {
			if(c instanceof MessageBox) {
				MessageBox box = (MessageBox)c;
				if (box.selected) {
					selected.add(box.message);
				}
			}
		}
		
		return selected;
	}

	/**
	 * Joins selected texts with a blank CRLF line between them; with none selected the result is
	 * an empty string.
	 */
	public String getSelectedMessagesString() {
		StringBuilder builder = new StringBuilder();
		
		for (Message m : getSelectedMessages()) {
			if(builder.length() > 0) builder.append("\r\n\r\n");
			builder.append(m.text);
		}
		
		return builder.toString();
	}
	
	private void startRequest() {
		if(chatListener != null) chatListener.startRequest();
	}
	
	private void endRequest() {
		if(chatListener != null) chatListener.endRequest();
	}
	
	public void setChatListener(ChatListener chatListener) {
		this.chatListener = chatListener;
	}
	
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
	
	public void setAutoSelectLast(boolean autoSelectLast) {
		this.autoSelectLast = autoSelectLast;
	}

	/**
	 * Focus for the whole panel is passed to the question field.
	 */
	@Override
	public boolean requestFocusInWindow() {
		return request.requestFocusInWindow();
	}
	
	/**
	 * The field and send button share row 1 and the note spans row 2; only the scroll pane has
	 * vertical weight, so it takes all extra height.
	 */
	private void initComponents() {

		send = new JButton();
		request = new SearchTextField();
		// Must be a MessageScrollPane for the empty-state painting, and messages a ScrollablePanel
		// for the constructor's cast.
		messageScroll = new MessageScrollPane();
		messages = new ScrollablePanel();
		note = new JLabel();

		setLayout(new GridBagLayout());

		// Button and field fonts are 2 points larger than default, the note 1 point smaller.
		send.setFont(send.getFont().deriveFont(send.getFont().getSize()+2f));
		send.setIcon(TangoIcon.get("actions/media-playback-start", 32)); // NOI18N
		send.setText(bundle.getString("SEND")); // NOI18N
		send.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sendActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(10, 0, 10, 50);
		add(send, gridBagConstraints);

		request.setFont(request.getFont().deriveFont(request.getFont().getSize()+2f));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 50, 10, 0);
		add(request, gridBagConstraints);

		messageScroll.setBorder(null);
		messageScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		messages.setLayout(new BoxLayout(messages, BoxLayout.Y_AXIS));
		messageScroll.setViewportView(messages);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		add(messageScroll, gridBagConstraints);

		note.setFont(note.getFont().deriveFont(note.getFont().getSize()-1f));
		note.setForeground(Color.gray);
		note.setHorizontalAlignment(SwingConstants.CENTER);
		note.setText(bundle.getString("WARNING")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(note, gridBagConstraints);
	}

	/**
	 * Same path as Enter in the field.
	 */
	private void sendActionPerformed(ActionEvent evt) {
		sendQuestion(request.getText());
	}
}
