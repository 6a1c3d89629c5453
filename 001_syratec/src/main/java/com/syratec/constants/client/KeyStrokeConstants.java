package com.syratec.constants.client;

import com.syratec.i18n.Messages;

/**
 * Key strokes (in KeyStroke.getKeyStroke form) of the client accelerators.
 * Each text is read once, when the class is first used, from the message bundle named after
 * this class; the bundle key is the field name.
 */
public class KeyStrokeConstants {

	/**
	 * Declared before the fields because static initializers run in text order.
	 */
	private static final Messages MESSAGES = Messages.getMessages(KeyStrokeConstants.class.getName());

	/**
	 * Each text must be in KeyStroke.getKeyStroke form, such as "control alt D". That method
	 * returns null for text it cannot parse.
	 */
	public static final String KEYACCEL_ADD_CONF_PARTY = MESSAGES.getString("KEYACCEL_ADD_CONF_PARTY");
	public static final String KEYACCEL_CRM_1ST_FIELD = MESSAGES.getString("KEYACCEL_CRM_1ST_FIELD");
	public static final String KEYACCEL_CURRENT_CALL_GENERAL_TAB = MESSAGES.getString("KEYACCEL_CURRENT_CALL_GENERAL_TAB");
	public static final String KEYACCEL_CURRENT_CALL_PARKED_TAB = MESSAGES.getString("KEYACCEL_CURRENT_CALL_PARKED_TAB");
	public static final String KEYACCEL_CURRENT_CALL_QUEUE_TAB = MESSAGES.getString("KEYACCEL_CURRENT_CALL_QUEUE_TAB");
	public static final String KEYACCEL_CURRENT_CALL_SCRIPT_TAB = MESSAGES.getString("KEYACCEL_CURRENT_CALL_SCRIPT_TAB");
	public static final String KEYACCEL_DIALPAD = MESSAGES.getString("KEYACCEL_DIALPAD");
	public static final String KEYACCEL_HOLD_CALL = MESSAGES.getString("KEYACCEL_HOLD_CALL");
	public static final String KEYACCEL_PARK_CALL = MESSAGES.getString("KEYACCEL_PARK_CALL");
	public static final String KEYACCEL_SET_DISPOSITION = MESSAGES.getString("KEYACCEL_SET_DISPOSITION");
	public static final String KEYACCEL_TRANSFER_CURRENT_CALL = MESSAGES.getString("KEYACCEL_TRANSFER_CURRENT_CALL");
	public static final String KEYACCEL_WRAP_CALL = MESSAGES.getString("KEYACCEL_WRAP_CALL");
}
