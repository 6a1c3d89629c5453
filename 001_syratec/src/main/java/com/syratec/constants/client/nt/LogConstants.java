package com.syratec.constants.client.nt;

import com.syratec.i18n.Messages;

/**
 * Texts written to the log.
 * Each text is read once, when the class is first used, from the message bundle named after
 * this class; the bundle key is the field name.
 */
public class LogConstants {

	/**
	 * Declared before the texts because static fields are set in textual order; placed below them,
	 * MESSAGES would still be null when the texts are read.
	 */
	private static final Messages MESSAGES = Messages.getMessages(LogConstants.class.getName());

	public static final String LOG_MSG_MISSING_DOMAINHOST_PROP = MESSAGES.getString("LOG_MSG_MISSING_DOMAINHOST_PROP");
	public static final String LOG_NOT_MONO_SLASH_N = MESSAGES.getString("LOG_NOT_MONO_SLASH_N");
	public static final String LOG_NO_SIXTEEN_BIT_SLASH_N = MESSAGES.getString("LOG_NO_SIXTEEN_BIT_SLASH_N");
}
