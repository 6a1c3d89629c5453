package com.syratec.cc.ui;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.jms.ChatException;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.constants.client.MessageConstants;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * The window of one chat session: what was said, who is in the chat and the line to type in. The
 * leader of the chat may remove users and ends the chat when leaving it; the others only leave.
 * The {@link Chat} tells the window what happens in the session (on the event thread).
 */
public class ChatDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected final Chat chat;
	protected final String chatId;
	protected final RoledId userId;
	protected final RoledId leader;
	protected final ObjectStorage<? extends NamedIdObject<Long>> users;

	/** The users in the chat, shown by name. */
	protected final DefaultListModel<RoledId> usersInChat = new DefaultListModel<RoledId>();
	protected final JList<RoledId> usersList = new JList<RoledId>(usersInChat);
	protected final JTextArea transcript = new JTextArea();
	protected final JTextField chatField = new JTextField();

	/** The chat was closed by someone else (e.g. a supervisor). */
	protected volatile boolean killed = false;
	/** The chat is over for this user (ended, closed or removed from it). */
	protected volatile boolean over = false;

	private final JPanel content = new JPanel(new BorderLayout(4, 4));
	private final JButton sendButton = new JButton(ChatTexts.BUTTON_SEND);
	private boolean toolBarAdded = false;

	public ChatDialog(Chat chat, Frame parent, String chatId, RoledId userId, RoledId leader,
	                  ObjectStorage<? extends NamedIdObject<Long>> users) {
		super(parent, ChatTexts.TITLE_CHAT, false);
		this.chat = chat;
		this.chatId = chatId;
		this.userId = userId;
		this.leader = leader;
		this.users = users;
		if (leader != null && !leader.equals(userId)) {
			// The title names the leader only when someone other than this user leads.
			setTitle(MessageFormat.format(ChatTexts.TITLE_CHAT_WITH, nameOf(leader)));
		}

		transcript.setEditable(false);
		transcript.setLineWrap(true);
		transcript.setWrapStyleWord(true);

		usersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		usersList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			                                              boolean cellHasFocus) {
				// The model holds RoledId values so that contains and removeElement compare ids;
				// only the cell shows the name.
				Object shown = value instanceof RoledId ? nameOf((RoledId) value) : value;
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
		JPanel usersPanel = new JPanel(new BorderLayout(2, 2));
		usersPanel.add(new JLabel(ChatTexts.LABEL_PARTICIPANTS), BorderLayout.NORTH);
		usersPanel.add(new JScrollPane(usersList), BorderLayout.CENTER);
		usersPanel.setPreferredSize(new Dimension(150, 200));

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(transcript), usersPanel);
		// All extra width goes to the transcript; the participants panel keeps its preferred 150
		// pixels.
		split.setResizeWeight(1.0);

		ActionListener send = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendChatMessage();
			}
		};
		chatField.addActionListener(send);
		sendButton.addActionListener(send);
		JPanel inputPanel = new JPanel(new BorderLayout(4, 4));
		inputPanel.add(chatField, BorderLayout.CENTER);
		inputPanel.add(sendButton, BorderLayout.EAST);

		content.setBorder(new EmptyBorder(4, 4, 4, 4));
		content.add(split, BorderLayout.CENTER);
		content.add(inputPanel, BorderLayout.SOUTH);
		setContentPane(content);

		// Closing through the window frame has to go through close(), which asks first and may be
		// cancelled; without this the window would vanish without leaving the chat.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}

			@Override
			public void windowOpened(WindowEvent e) {
				chatField.requestFocusInWindow();
			}
		});
		setSize(560, 400);
		setLocationRelativeTo(parent);
	}

	/**
	 * The tool bar is made when the window is first displayed, after the subclass is set up.
	 */
	@Override
	public void addNotify() {
		// addNotify runs each time the window gets a native peer, so the flag keeps a second
		// display from adding a second tool bar. createToolBar is overridable and is called here
		// rather than in the constructor, because the constructor runs before subclass fields are
		// initialized.
		super.addNotify();
		if (!toolBarAdded) {
			toolBarAdded = true;
			JToolBar toolBar = createToolBar();
			if (toolBar != null) {
				toolBar.setFloatable(false);
				content.add(toolBar, BorderLayout.NORTH);
				content.revalidate();
			}
		}
	}

	/**
	 * Invite, remove (the leader only), export the transcript and leave (end, for the leader).
	 */
	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();

		AbstractButton button = UIUtils.createToolbarButton(ChatTexts.BUTTON_INVITE, null);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				inviteUsers();
			}
		});
		toolBar.add(button);

		if (isLeader()) {
			button = UIUtils.createToolbarButton(com.syratec.constants.client.UIConstants.BUTTON_REMOVE, null);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeSelectedUser();
				}
			});
			toolBar.add(button);
		}

		button = UIUtils.createToolbarButton(ChatTexts.BUTTON_EXPORT_TRANSCRIPT, null);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportTranscript();
			}
		});
		toolBar.add(button);

		toolBar.addSeparator();

		// For the leader this button ends the chat for everyone, matching the question close()
		// asks.
		button = UIUtils.createToolbarButton(isLeader() ? ChatTexts.BUTTON_END_CHAT : ChatTexts.BUTTON_LEAVE_CHAT, null);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		toolBar.add(button);
		return toolBar;
	}

	public String getChatId() {
		return chatId;
	}

	public boolean isLeader() {
		// A null userId is never the leader.
		return userId != null && userId.equals(leader);
	}

	// ------------------------------------------------------------ what the user does

	/**
	 * Sends the typed line to the chat; it shows in the transcript when it comes back from the
	 * chat. The line stays when sending fails.
	 */
	protected void sendChatMessage() {
		if (over) {
			Five9OptionPane.showWarningDialog(this, MessageConstants.MSG_CHAT_SESSION_NOT_VALID);
			return;
		}
		String text = chatField.getText();
		// Empty or whitespace-only lines are not sent.
		if (text == null || text.trim().isEmpty()) {
			return;
		}
		try {
			chat.sendChatMessage(text, chatId);
		}
		catch (ChatException e) {
			UIUtils.displayError(this, ChatTexts.MSG_CHAT_ERROR, e, false);
			return;
		}
		// The field is cleared only after a successful send; the typed line is not appended here,
		// since it is shown once the chat echoes it back.
		chatField.setText(null);
		chatField.requestFocus();
	}

	/**
	 * Asks which of the logged-in users not in the chat to invite, and invites them.
	 */
	protected void inviteUsers() {
		if (over) {
			Five9OptionPane.showWarningDialog(this, MessageConstants.MSG_CHAT_SESSION_NOT_VALID);
			return;
		}
		Collection<RoledId> loggedIn = chat.getUserList();
		List<RoledId> candidates = new ArrayList<RoledId>();
		if (loggedIn != null) {
			for (RoledId user : loggedIn) {
				// Candidates exclude everyone already in the chat and this user; an empty result
				// ends with a message rather than an empty chooser.
				if (!usersInChat.contains(user) && !user.equals(userId)) {
					candidates.add(user);
				}
			}
		}
		if (candidates.isEmpty()) {
			Five9OptionPane.showMessageDialog(this, ChatTexts.MSG_NO_USERS_TO_INVITE);
			return;
		}
		JList<RoledId> list = new JList<RoledId>(candidates.toArray(new RoledId[0]));
		list.setCellRenderer(usersList.getCellRenderer());
		// The list shows at most 10 rows and scrolls beyond that. For example, 3 candidates give 3
		// rows and 25 give 10.
		list.setVisibleRowCount(Math.min(10, candidates.size()));
		Object[] message = {Messages.MSG_INVITE_USERS_TO_JOIN_CHAT, new JScrollPane(list)};
		if (JOptionPane.showConfirmDialog(this, message, ChatTexts.TITLE_INVITE, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		for (RoledId user : list.getSelectedValuesList()) {
			try {
				chat.inviteUser(chatId, user);
				showNotice(MessageFormat.format(ChatTexts.NOTICE_INVITED, nameOf(user)));
			}
			catch (ChatException e) {
				UIUtils.displayError(this, ChatTexts.MSG_CHAT_ERROR, e, false);
			}
		}
	}

	/**
	 * Removes the selected user from the chat (the leader only, never the leader itself).
	 */
	protected void removeSelectedUser() {
		RoledId selected = usersList.getSelectedValue();
		if (selected == null) {
			Five9OptionPane.showWarningDialog(this, Messages.MSG_NO_USER_SELECTED_TO_REMOVE_FROM_CHAT);
			return;
		}
		if (selected.equals(userId)) {
			Five9OptionPane.showWarningDialog(this, Messages.MSG_YOU_CANNOT_REMOVE_YOURSELF_FROM_CHAT);
			return;
		}
		Object[] question = {Messages.MSG_REMOVE_USER_FROM_CHAT, nameOf(selected)};
		if (JOptionPane.showConfirmDialog(this, question, com.syratec.constants.client.UIConstants.TITLE_CONFIRM,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			chat.kickUser(chatId, selected);
		}
		catch (ChatException e) {
			UIUtils.displayError(this, ChatTexts.MSG_CHAT_ERROR, e, false);
		}
	}

	/**
	 * Saves the transcript as a text file the user chooses.
	 */
	protected void exportTranscript() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(ChatTexts.MSG_EXPORT_TRANSCRIPT);
		// The suggested file name carries the chat id, e.g. chat-42.txt.
		chooser.setSelectedFile(new File("chat-" + chatId + ".txt"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			// Files.write with no options creates or overwrites the chosen file; the text is
			// written as UTF-8.
			Files.write(chooser.getSelectedFile().toPath(), transcript.getText().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			UIUtils.displayError(this, ChatTexts.MSG_EXPORT_TRANSCRIPT, e, false);
		}
	}

	/**
	 * Leaves the chat (the leader ends it) once the user confirms; a chat that is over just closes.
	 */
	protected void close() {
		if (!over) {
			String question = isLeader() ? Messages.MSG_REALLY_END_CHAT : ChatTexts.MSG_REALLY_LEAVE_CHAT;
			if (JOptionPane.showConfirmDialog(this, question, com.syratec.constants.client.UIConstants.TITLE_CONFIRM,
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
			// Setting over first means that if the window is closed again, it only closes without
			// asking. It also means sending and inviting are refused from this point on.
			over = true;
			chat.closeChatSession(chatId);
		}
		setVisible(false);
		dispose();
	}

	// ------------------------------------------------------------ what happens in the chat

	/**
	 * A line said in the chat; a monitoring supervisor's lines are marked.
	 */
	public void messageReceived(String msg, RoledId from, boolean monitorMsg) {
		String name = nameOf(from);
		if (monitorMsg) {
			name = MessageFormat.format(ChatTexts.NOTICE_MONITOR, name);
		}
		append(name + ": " + msg);
	}

	/** The user is in the chat (told once per user). */
	public void userJoined(RoledId user) {
		// Ignoring known users keeps a repeated join from listing someone twice.
		if (user == null || usersInChat.contains(user)) {
			return;
		}
		usersInChat.addElement(user);
		// Users reported before the window is showing, such as the starting participant list, are
		// added silently. This user's own join never produces a notice.
		if (isShowing() && !user.equals(userId)) {
			showNotice(MessageFormat.format(ChatTexts.NOTICE_JOINED, nameOf(user)));
		}
	}

	public void userLeft(RoledId user) {
		// removeElement is false for a user never listed or already gone, so a repeated or unknown
		// leave adds no notice.
		if (user != null && usersInChat.removeElement(user)) {
			showNotice(MessageFormat.format(ChatTexts.NOTICE_LEFT, nameOf(user)));
		}
	}

	/**
	 * A user was removed from the chat; when it is this user, the chat is over and the window
	 * closes after telling so.
	 */
	public void kickedFromChat(RoledId user) {
		if (user == null) {
			return;
		}
		// This user was removed, so the window is disposed directly instead of through close().
		// There is no confirmation and no closeChatSession call for a session the user is no
		// longer in.
		if (user.equals(userId)) {
			over = true;
			Five9OptionPane.showMessageDialog(this, Messages.MSG_YOU_HAVE_BEEN_REMOVED_FROM_CHAT, true);
			setVisible(false);
			dispose();
		}
		else if (usersInChat.removeElement(user)) {
			showNotice(MessageFormat.format(ChatTexts.NOTICE_REMOVED, nameOf(user)));
		}
	}

	/** The leader ended the chat. */
	public void chatEnded() {
		// The window stays open so the transcript can still be read or exported. Because over is
		// set, closing it afterwards skips the question.
		over = true;
		showNotice(ChatTexts.NOTICE_CHAT_ENDED);
		setInputEnabled(false);
	}

	/** Someone else (e.g. a supervisor) closed the chat. */
	public void chatKilled(RoledId by) {
		killed = true;
		over = true;
		showNotice(MessageFormat.format(ChatTexts.NOTICE_CHAT_KILLED, nameOf(by)));
		setInputEnabled(false);
	}

	/** A line about the chat itself (who joined, left, declined...). */
	public void showNotice(String text) {
		append("*** " + text);
	}

	// ------------------------------------------------------------ helpers

	protected String nameOf(RoledId user) {
		// A missing sender shows as an empty name.
		if (user == null) {
			return "";
		}
		// Without a user storage the id's own string form is shown.
		return users != null ? RoledUserNameGetter.get(user, users) : user.toString();
	}

	private void append(String line) {
		// The time stamp is when this window appended the line, not when the message was sent.
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		transcript.append("[" + time + "] " + line + "\n");
		// Moving the caret to the end keeps the newest line in view.
		transcript.setCaretPosition(transcript.getDocument().getLength());
	}

	private void setInputEnabled(boolean enabled) {
		chatField.setEnabled(enabled);
		sendButton.setEnabled(enabled);
	}
}
