/*
 * Supplies the localized strings that the chat windows use in titles, buttons, questions and
 * transcript notices. All constants are filled from one message bundle during class
 * initialization, so a text is changed in the bundle rather than here, and a renamed field needs
 * its bundle key renamed too.
 */
package com.syratec.cc.ui;

import com.syratec.i18n.Messages;

/**
 * Texts of the chat windows and questions. Each text is read once, when the class is first used,
 * from the message bundle named after this class; the bundle key is the field name.
 */
public class ChatTexts {

	/**
	 * MESSAGES must stay declared above the constants, because static fields initialize in textual
	 * order and a constant read before it would call getString on null and fail class
	 * initialization.
	 */
	private static final Messages MESSAGES = Messages.getMessages(ChatTexts.class.getName());

	public static final String TITLE_CHAT = MESSAGES.getString("TITLE_CHAT");
	/**
	 * ChatDialog passes this to MessageFormat.format with the leader's name as argument {0}, so
	 * any single quote in the bundle text must be doubled.
	 */
	public static final String TITLE_CHAT_WITH = MESSAGES.getString("TITLE_CHAT_WITH");
	public static final String TITLE_INVITE = MESSAGES.getString("TITLE_INVITE");
	public static final String LABEL_PARTICIPANTS = MESSAGES.getString("LABEL_PARTICIPANTS");
	public static final String BUTTON_SEND = MESSAGES.getString("BUTTON_SEND");
	public static final String BUTTON_INVITE = MESSAGES.getString("BUTTON_INVITE");
	public static final String BUTTON_EXPORT_TRANSCRIPT = MESSAGES.getString("BUTTON_EXPORT_TRANSCRIPT");
	public static final String BUTTON_LEAVE_CHAT = MESSAGES.getString("BUTTON_LEAVE_CHAT");
	public static final String BUTTON_END_CHAT = MESSAGES.getString("BUTTON_END_CHAT");
	public static final String TYPE_MESSAGE = MESSAGES.getString("TYPE_MESSAGE");
	public static final String MSG_CHAT_REQUEST = MESSAGES.getString("MSG_CHAT_REQUEST");
	public static final String MSG_CHAT_INVITATION = MESSAGES.getString("MSG_CHAT_INVITATION");
	public static final String MSG_HELP_REQUEST = MESSAGES.getString("MSG_HELP_REQUEST");
	public static final String MSG_REALLY_LEAVE_CHAT = MESSAGES.getString("MSG_REALLY_LEAVE_CHAT");
	public static final String MSG_NO_USERS_TO_INVITE = MESSAGES.getString("MSG_NO_USERS_TO_INVITE");
	public static final String MSG_CHAT_ERROR = MESSAGES.getString("MSG_CHAT_ERROR");
	public static final String MSG_EXPORT_TRANSCRIPT = MESSAGES.getString("MSG_EXPORT_TRANSCRIPT");
	/**
	 * This text and the joined, left, removed and killed notices are formatted with one user name,
	 * then get a time stamp and "***" prefix in the transcript.
	 */
	public static final String NOTICE_INVITED = MESSAGES.getString("NOTICE_INVITED");
	public static final String NOTICE_JOINED = MESSAGES.getString("NOTICE_JOINED");
	public static final String NOTICE_LEFT = MESSAGES.getString("NOTICE_LEFT");
	public static final String NOTICE_REMOVED = MESSAGES.getString("NOTICE_REMOVED");
	public static final String NOTICE_DECLINED = MESSAGES.getString("NOTICE_DECLINED");
	public static final String NOTICE_NO_ANSWER = MESSAGES.getString("NOTICE_NO_ANSWER");
	public static final String NOTICE_CHAT_ENDED = MESSAGES.getString("NOTICE_CHAT_ENDED");
	public static final String NOTICE_CHAT_KILLED = MESSAGES.getString("NOTICE_CHAT_KILLED");
	/**
	 * Wraps a monitoring supervisor's name; ": " and the message follow it.
	 */
	public static final String NOTICE_MONITOR = MESSAGES.getString("NOTICE_MONITOR");
}
