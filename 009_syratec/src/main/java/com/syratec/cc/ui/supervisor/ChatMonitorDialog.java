/*
 * Shows a supervisor's monitoring view of a chat, driven by JMS topic messages. The constructor
 * fills the participant list and attaches a listener to the given subscriber. Each incoming
 * message is routed by its integer "type" property to a handler for chat text, joins, leaves, the
 * chat ending or the chat being killed. Outgoing text is published on the shared session and
 * publisher only while not muted, killed or ended. Ending, a kill, or a confirmed exit closes the
 * subscriber so no further events arrive.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.ChatDialog;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ChatMonitorDialog extends ChatDialog {
	
	/**
	 * Volatile because it is set from the JMS delivery thread through chatEnded() and read by
	 * Swing handlers such as close and sendChatMessage.
	 */
	volatile boolean chatEnded = false;
	/**
	 * While true, sendChatMessage refuses to publish; the mute button's listener flips it on each
	 * click, including the programmatic doClick in createToolBar.
	 */
	volatile boolean muted = true;
	
	TopicSession topicSession = null;
	TopicPublisher pub = null;
	TopicSubscriber sub = null;
	

	public ChatMonitorDialog(Frame parent, Chat chat, String chatId, RoledId userId, RoledId leader, TopicSession topicSession,
	                         TopicPublisher pub, TopicSubscriber sub, List<RoledId> participants, ObjectStorage<? extends NamedIdObject<Long>> usersStorage) {
		
		// The raw ObjectStorage cast lets the wildcard-typed storage pass to the superclass
		// constructor.
		super(chat, parent, chatId, userId, leader, (ObjectStorage) usersStorage);
		
		this.topicSession = topicSession;
		this.pub = pub;
		this.sub = sub;
		
		// List order is leader, then this user, then the participants as given; nothing here skips
		// duplicates.
		usersInChat.addElement(leader);
		usersInChat.addElement(userId);
		
		for (RoledId participant : participants) {
		      usersInChat.addElement(participant);
		}

		// Called last, after sub is assigned, because setupSubscriber uses it and incoming
		// messages can reach handlers that read the fields set above.
		setupSubscriber();
	}
	

	/**
	 * A failure to attach the listener is shown to the user rather than thrown, leaving the dialog
	 * open but receiving no messages.
	 */
	protected void setupSubscriber() {
		try {
			// onMessage runs on the JMS provider's delivery thread, so handleMessage and
			// everything it calls run off the Swing event thread.
			sub.setMessageListener(new MessageListener() {
				public void onMessage(Message message) {
					handleMessage(message);
				}
			});			
		}
		catch (Exception e) {
			UIUtils.displayError(this, MessageConstants.MSG_SETUP_CHAT, e, false);
		}
	}	

	protected void handleMessage(final Message message) {
		
		try {
			
		    // Types 11 to 15 are handled and any other value is ignored; a property that cannot be
		    // read as an int, or a type-11 message that is not a TextMessage, throws and reaches
		    // the error display below.
		    switch (message.getIntProperty("type")) {
		    
			// chat message
			case 11:
				receiveChatMessage((TextMessage) message);
				repaint();				
				break;
				
			// user joined
			case 12:
				userJoinedChat(message);				
				break;

			// user left
			case 13:
				userLeftChat(message);
				break;
				
			// chat ended
			case 14:
				chatEnded(message);
				break;

			// chat killed
			case 15:
				chatKilled(message);
				break;

			default:
				break;
			}			
			

		}
		catch (Exception e) {
			UIUtils.displayError(this, MessageConstants.MSG_HANDLE_MESSAGE, e, false);
		}
	}
	
	protected JToolBar createToolBar() {
		
		JToolBar toolBar = new JToolBar();

		JToggleButton muteButton = new JToggleButton(UIConstants.BUTTON_MUTE);
		
		muteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				muted = !muted;
			}
		});
		
        // Fires the listener once, flipping muted and leaving the button selected.
        muteButton.doClick();
        toolBar.add(muteButton);
        
		AbstractButton button = UIUtils.createToolbarButton(UIConstants.BUTTON_EXPORT_TRANSCRIPT, null);
		
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportTranscript();
			}
		});
		
		toolBar.add(button);
		
		toolBar.addSeparator();

		button = UIUtils.createToolbarButton(UIConstants.BUTTON_EXIT_CHAT, null);
		
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});		
		
		toolBar.add(button);
		
		return toolBar;
	}
	
	protected void close() {
		// Once the chat has ended, chatEnded() has already closed the subscriber, so the window is
		// disposed without asking.
		if (chatEnded) {
			setVisible(false);
			dispose();
		} else if (JOptionPane.showConfirmDialog(this, MessageConstants.MSG_REALLY_EXIT_CHAT_MONITOR, 
				UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			setVisible(false);
			// Closing the subscriber stops further messages reaching this dialog; a failure is
			// only printed so disposal still happens.
			try {
				sub.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			dispose();			
		}		
	}

	/**
	 * No-op in the monitor dialog.
	 */
	public void kickedFromChat(RoledId agentId) {		
	}
	
	
	protected void sendChatMessage() {
		// check if muted
		if (muted) {
			Five9OptionPane.showMessageDialog(this, MessageConstants.MSG_YOU_ARE_ON_MUTE);
			return;
		}
		// check killed
		if (killed) {
			Five9OptionPane.showWarningDialog(this, com.syratec.constants.client.MessageConstants.MSG_CHAT_SESSION_NOT_VALID);
			return;
		}
		// check ended
		if (chatEnded) {
			Five9OptionPane.showWarningDialog(this, MessageConstants.MSG_CHAT_HAS_ENDED);
			return;
		}
		// Reached only when unmuted, not killed and not ended; the first failing check above shows
		// its own dialog and returns.
		TextMessage tMsg = null;
		try {
			tMsg = topicSession.createTextMessage();
			tMsg.setIntProperty("type", 11);
			tMsg.setStringProperty("id", chatId);
			tMsg.setStringProperty("from", userId.toString());
			tMsg.setBooleanProperty("monitormsg", true);
			tMsg.setText(chatField.getText());
			// Persistent delivery, priority 4 and a time-to-live of 3,600,000 ms, i.e. one hour.
			// The monitormsg flag lets receivers tell monitor text from participant text.
			pub.publish(tMsg, DeliveryMode.PERSISTENT, 4, 3600000L);			
		}
		catch (Exception jmse) {
			UIUtils.displayError(this, MessageConstants.MSG_SEND_CHAT_MESSAGE, jmse, false);
			// Returning before the field is cleared keeps the typed text for another try.
			return;
		}
		chatField.setText(null);
		chatField.requestFocus();
		chatField.setCaretPosition(0);
	}
	
	public void chatEnded() {
		// Set before the dialog is shown, so a send or close made while or after it is shown
		// already sees the ended state.
		chatEnded = true;
		Five9OptionPane.showMessageDialog(this, MessageConstants.MSG_CHAT_SESSION_ENDED);
		try {
			sub.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected void receiveChatMessage(TextMessage message) {
		try {
			String chatId = message.getStringProperty("id");
			// Messages for other chats on the same topic are ignored.
			if (this.chatId.equals(chatId)) {
				RoledId from = RoledId.fromString(message.getStringProperty("from"));
				String msg = message.getText();
				boolean monitorMsg = message.getBooleanProperty("monitormsg");
				messageReceived(msg, from, monitorMsg);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void userLeftChat(final Message message) {
		try {
			RoledId from = RoledId.fromString(message.getStringProperty("from"));			
			userLeft(from);
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
	}

	protected void userJoinedChat(final Message message) {
		try {
			RoledId from = RoledId.fromString(message.getStringProperty("from"));
			final String chatId = message.getStringProperty("id");
			if (this.chatId.equals(chatId)) {
				userJoined(from);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	protected void chatEnded(final Message message) {
		try {
			final String chatId = message.getStringProperty("id");
			// Returns without ending on a different chat id or on a failure reading it; only a
			// matching id reaches chatEnded().
			if (!this.chatId.equals(chatId)) {
				return;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		chatEnded();
	}

	/**
	 * Always closes the subscriber after a kill of this chat so no more events arrive. Errors are
	 * printed, not rethrown, despite the throws clause.
	 */
	public void chatKilled(final Message message) throws Exception {
		try {
			final String chatId = message.getStringProperty("id");
			if (!this.chatId.equals(chatId)) {
				return;
			}
			// The sender is passed to the chatKilled(RoledId) overload before the subscriber is
			// closed.
			RoledId from = RoledId.fromString(message.getStringProperty("from"));
			chatKilled(from);
			try {
				sub.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
