package com.syratec.integrations.client.bridge;

/**
 * Texts of the agent bridge (about dialog, logging settings, tray menu).
 * Each text is read once, when the class is first used, from the message bundle named after
 * this class; the bundle key is the field name.
 */
public class Messages {

	private static final com.syratec.i18n.Messages MESSAGES =
			com.syratec.i18n.Messages.getMessages(Messages.class.getName());

	public static final String ABOUT_DIALOG_TITLE = MESSAGES.getString("ABOUT_DIALOG_TITLE");
	public static final String FIVE9_AGENT_BRIDGE_NAME = MESSAGES.getString("FIVE9_AGENT_BRIDGE_NAME");
	public static final String LOGGING_DIALOG_TITLE = MESSAGES.getString("LOGGING_DIALOG_TITLE");
	public static final String LOGGING_LEVEL_LABEL = MESSAGES.getString("LOGGING_LEVEL_LABEL");
	public static final String LOGGING_OK_BUTTON = MESSAGES.getString("LOGGING_OK_BUTTON");
	public static final String EXIT_MENU_ITEM = MESSAGES.getString("EXIT_MENU_ITEM");
}
