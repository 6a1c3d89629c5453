package com.syratec.constants.client.nt;

import com.syratec.i18n.Messages;

/**
 * Messages shared by the client applications.
 * Each text is read once, when the class is first used, from the message bundle named after
 * this class; the bundle key is the field name.
 */
public class MessageConstants {

	/**
	 * Declared before the texts because static fields are set in textual order; placed below them,
	 * MESSAGES would still be null when the texts are read.
	 */
	private static final Messages MESSAGES = Messages.getMessages(MessageConstants.class.getName());

	/**
	 * A missing key throws MissingResourceException while the class initializes, and every later
	 * use of the class then fails with NoClassDefFoundError.
	 */
	public static final String MSG_CHATDESTROYED = MESSAGES.getString("MSG_CHATDESTROYED");
	public static final String MSG_CHAT_CREATED = MESSAGES.getString("MSG_CHAT_CREATED");
	public static final String MSG_GETPROFILEATTRIBUTES = MESSAGES.getString("MSG_GETPROFILEATTRIBUTES");
	public static final String MSG_GET_USERS_LOGGED_IN = MESSAGES.getString("MSG_GET_USERS_LOGGED_IN");
	public static final String MSG_LOADTEMP = MESSAGES.getString("MSG_LOADTEMP");
	public static final String MSG_NUMBER_ENTRY = MESSAGES.getString("MSG_NUMBER_ENTRY");
	public static final String MSG_REQUEST_HELP = MESSAGES.getString("MSG_REQUEST_HELP");
	public static final String MSG_REQUEST_TEST_CALL = MESSAGES.getString("MSG_REQUEST_TEST_CALL");
	public static final String MSG_SAVE_TEMPL = MESSAGES.getString("MSG_SAVE_TEMPL");
	public static final String MSG_SEND_MESSAGE_TO = MESSAGES.getString("MSG_SEND_MESSAGE_TO");
}
