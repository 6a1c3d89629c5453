/*
 * Supplies display words and format patterns as static final Strings fetched from one bundle on
 * first use, so each locale's bundle can give its own words and its own patterns.
 */
package com.syratec.constants.client;

import com.syratec.i18n.Messages;

/**
 * Texts and format patterns with which the client applications show values.
 * Each text is read once, when the class is first used, from the message bundle named after
 * this class; the bundle key is the field name.
 */
public class UserFormatConstants {

	/**
	 * Must precede the fields, since static initializers run in text order and an earlier field
	 * would find MESSAGES still null.
	 */
	private static final Messages MESSAGES = Messages.getMessages(UserFormatConstants.class.getName());

	public static final String AGENT_STRING = MESSAGES.getString("AGENT_STRING");
	public static final String AUTODIAL_STRING = MESSAGES.getString("AUTODIAL_STRING");
	public static final String CALL_LENGTH_STRING = MESSAGES.getString("CALL_LENGTH_STRING");
	public static final String CALL_TYPE_STRING = MESSAGES.getString("CALL_TYPE_STRING");
	/**
	 * This and REPORT_DATE_FORMAT are taken as plain text; nothing here checks them, so a bundle
	 * text that a formatter would reject is not caught when the class loads.
	 */
	public static final String DEFAULT_MIN_SEC_FORMAT = MESSAGES.getString("DEFAULT_MIN_SEC_FORMAT");
	/**
	 * Read from the bundle like every other field rather than written as a literal, so its text is
	 * whatever the bundle holds.
	 */
	public static final String EMPTY_STRING = MESSAGES.getString("EMPTY_STRING");
	public static final String INBOUND_STRING = MESSAGES.getString("INBOUND_STRING");
	public static final String INBOUND_VOICEMAIL_STRING = MESSAGES.getString("INBOUND_VOICEMAIL_STRING");
	public static final String INTERNAL_STRING = MESSAGES.getString("INTERNAL_STRING");
	public static final String INTERNAL_VOICEMAIL_STRING = MESSAGES.getString("INTERNAL_VOICEMAIL_STRING");
	public static final String INT_STRING = MESSAGES.getString("INT_STRING");
	public static final String MED_TIME_STRING = MESSAGES.getString("MED_TIME_STRING");
	public static final String MSG_DEFAULT_SKILL_STRING = MESSAGES.getString("MSG_DEFAULT_SKILL_STRING");
	public static final String NONE_STRING = MESSAGES.getString("NONE_STRING");
	public static final String OUTBOUND_PREVIEW_STRING = MESSAGES.getString("OUTBOUND_PREVIEW_STRING");
	public static final String OUTBOUND_STRING = MESSAGES.getString("OUTBOUND_STRING");
	public static final String OUTBOUND_VOICEMAIL_STRING = MESSAGES.getString("OUTBOUND_VOICEMAIL_STRING");
	public static final String QUEUE_CALLBACK_STRING = MESSAGES.getString("QUEUE_CALLBACK_STRING");
	public static final String REPORT_DATE_FORMAT = MESSAGES.getString("REPORT_DATE_FORMAT");
	public static final String TEST_STRING = MESSAGES.getString("TEST_STRING");
	public static final String TIME_STRING = MESSAGES.getString("TIME_STRING");
	/**
	 * Fields stay sorted by key, and each key literal must equal its field name.
	 */
	public static final String UNKNOWN_STRING = MESSAGES.getString("UNKNOWN_STRING");
}
