/*
 * Builds chat-topic JMS text messages. The sender is always written as a "from" property; the
 * recipient and the chat id are added only when they are set. The message type comes from the
 * constructor used: 0 or 1 from the recipient, or an explicit type from the two-argument
 * constructor.
 */
package com.syratec.inf.notification.messages;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.ChatTopic;
import com.syratec.inf.notification.NotificationMessage;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.jms.TopicSession;

import org.jboss.logging.Logger;

public class ChatMessage extends NotificationMessage implements ChatTopic {
	private static final Logger log = Logger.getLogger(ChatMessage.class);
	
	private final RoledId from;
	private RoledId to;
	private String message;
	private String chatId;

	// type 0 without a recipient, 1 with a recipient
	public ChatMessage(RoledId to, RoledId from, String message) {
		// The type follows the recipient. Example: a null "to" gives type 0, and any non-null "to"
		// gives type 1.
		this(to == null ? 0 : 1, to, from, message);
	}
	
	public ChatMessage(int type, RoledId from) {
		this(type, (RoledId)null, from, null);
	}
	
	private ChatMessage(int type, RoledId to, RoledId from, String message) {
		super(type, "chat");
		this.from = from;
		this.to = to;
		this.message = message;
	}
	
	public ChatMessage setChatId(String id) {
		chatId = id;
		return this;
	}

	@Override
	public Message build(TopicSession session) throws JMSException {
		TextMessage msg = session.createTextMessage();
		super.build(msg);
		// from must not be null here; a null sender makes toString throw a NullPointerException
		// during build.
		msg.setStringProperty("from", from.toString());
		if (to != null)
			msg.setStringProperty("to", to.toString());
		if (chatId != null)
			msg.setStringProperty("id", chatId);
		// A message built with the (type, from) constructor has null text.
		msg.setText(message);
		return msg;
	}
	
	@Override
	public Logger getLog() {
		return log;
	}
}
