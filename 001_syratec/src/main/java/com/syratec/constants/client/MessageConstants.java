/*
 * Declares the client message texts as static final Strings that are not compile-time constants,
 * so each use reads the field at run time and the first one initializes the class, which fetches
 * every text from the bundle in declaration order. The JVM runs this initialization once, under
 * its class-initialization lock, so threads racing to a first use all see the same values.
 */
package com.syratec.constants.client;

import com.syratec.i18n.Messages;

/**
 * Messages the client applications show to the user.
 * Each text is read once, when the class is first used, from the message bundle named after
 * this class; the bundle key is the field name.
 */
public class MessageConstants {

	/**
	 * Must stay above the fields: static initializers run in text order, and a field declared
	 * before this line would call getString on a still-null MESSAGES and fail class initialization
	 * with an exception.
	 */
	private static final Messages MESSAGES = Messages.getMessages(MessageConstants.class.getName());

	/**
	 * The bundle key is MGS_IS_NOT_CORRECT_FORMAT exactly as written, so a search for the MSG_
	 * prefix does not find it.
	 */
	public static final String MGS_IS_NOT_CORRECT_FORMAT = MESSAGES.getString("MGS_IS_NOT_CORRECT_FORMAT");
	/**
	 * Fields are kept in alphabetical order of key; a new one may go anywhere below MESSAGES, with
	 * its string literal equal to its name as the other fields keep.
	 */
	public static final String MSG_ACW = MESSAGES.getString("MSG_ACW");
	public static final String MSG_AUDIO_NOT_SUPPORTED = MESSAGES.getString("MSG_AUDIO_NOT_SUPPORTED");
	public static final String MSG_AUTODIAL = MESSAGES.getString("MSG_AUTODIAL");
	public static final String MSG_BROADCAST_COLON = MESSAGES.getString("MSG_BROADCAST_COLON");
	public static final String MSG_BROADCAST_MESSAGE = MESSAGES.getString("MSG_BROADCAST_MESSAGE");
	public static final String MSG_CANNOT_FIND_MEDIA_PLAYER = MESSAGES.getString("MSG_CANNOT_FIND_MEDIA_PLAYER");
	public static final String MSG_CHAT_SESSION_NOT_VALID = MESSAGES.getString("MSG_CHAT_SESSION_NOT_VALID");
	public static final String MSG_CONFIRM_FORCED_LOGIN = MESSAGES.getString("MSG_CONFIRM_FORCED_LOGIN");
	public static final String MSG_CORRUPTED_AUDIO_FILE = MESSAGES.getString("MSG_CORRUPTED_AUDIO_FILE");
	public static final String MSG_COULD_NOT_COMPLETE = MESSAGES.getString("MSG_COULD_NOT_COMPLETE");
	public static final String MSG_CREATING_HOOKS = MESSAGES.getString("MSG_CREATING_HOOKS");
	public static final String MSG_CREATING_MESSAGING = MESSAGES.getString("MSG_CREATING_MESSAGING");
	public static final String MSG_ERROR_WHILE_PLAYING = MESSAGES.getString("MSG_ERROR_WHILE_PLAYING");
	public static final String MSG_ERR_DURING_ONMESSAGE = MESSAGES.getString("MSG_ERR_DURING_ONMESSAGE");
	/**
	 * The MSG_EVENT_ keys are separate entries from MSG_ACW, MSG_NOT_READY, MSG_READY and the
	 * like, so the two texts for one name can differ and each must be edited on its own.
	 */
	public static final String MSG_EVENT_ACW = MESSAGES.getString("MSG_EVENT_ACW");
	public static final String MSG_EVENT_LOGIN = MESSAGES.getString("MSG_EVENT_LOGIN");
	public static final String MSG_EVENT_LONGOUT = MESSAGES.getString("MSG_EVENT_LONGOUT");
	public static final String MSG_EVENT_NOT_READY = MESSAGES.getString("MSG_EVENT_NOT_READY");
	public static final String MSG_EVENT_ON_CALL = MESSAGES.getString("MSG_EVENT_ON_CALL");
	public static final String MSG_EVENT_ON_PREVIEW = MESSAGES.getString("MSG_EVENT_ON_PREVIEW");
	public static final String MSG_EVENT_ON_VOICEMAIL = MESSAGES.getString("MSG_EVENT_ON_VOICEMAIL");
	public static final String MSG_EVENT_READY = MESSAGES.getString("MSG_EVENT_READY");
	public static final String MSG_EVENT_RINGING = MESSAGES.getString("MSG_EVENT_RINGING");
	public static final String MSG_EVENT_UNKNOWN = MESSAGES.getString("MSG_EVENT_UNKNOWN");
	public static final String MSG_EXPORTED_RECORD = MESSAGES.getString("MSG_EXPORTED_RECORD");
	public static final String MSG_EXPORTING_TO = MESSAGES.getString("MSG_EXPORTING_TO");
	/**
	 * If any getString call throws, class initialization fails and every later use of
	 * MessageConstants throws NoClassDefFoundError, so one failing lookup makes all of these texts
	 * unavailable.
	 */
	public static final String MSG_FATAL_ERROR = MESSAGES.getString("MSG_FATAL_ERROR");
	public static final String MSG_FILE_ALREADY_EXISTS = MESSAGES.getString("MSG_FILE_ALREADY_EXISTS");
	public static final String MSG_FILE_NOT_FOUND = MESSAGES.getString("MSG_FILE_NOT_FOUND");
	public static final String MSG_FILE_UPLOADED = MESSAGES.getString("MSG_FILE_UPLOADED");
	public static final String MSG_INBOUND = MESSAGES.getString("MSG_INBOUND");
	public static final String MSG_INVALID_NUMBER = MESSAGES.getString("MSG_INVALID_NUMBER");
	public static final String MSG_LOADED_TEMPL = MESSAGES.getString("MSG_LOADED_TEMPL");
	public static final String MSG_LOGGED_OUT = MESSAGES.getString("MSG_LOGGED_OUT");
	public static final String MSG_LOGIN_ERROR = MESSAGES.getString("MSG_LOGIN_ERROR");
	public static final String MSG_LOGOUT_FAILED = MESSAGES.getString("MSG_LOGOUT_FAILED");
	public static final String MSG_NOT_READY = MESSAGES.getString("MSG_NOT_READY");
	public static final String MSG_NOT_RUNNING = MESSAGES.getString("MSG_NOT_RUNNING");
	public static final String MSG_NOT_VALID_SESSION = MESSAGES.getString("MSG_NOT_VALID_SESSION");
	public static final String MSG_NO_TEXT_ENTERED = MESSAGES.getString("MSG_NO_TEXT_ENTERED");
	public static final String MSG_NO_USERS = MESSAGES.getString("MSG_NO_USERS");
	public static final String MSG_ON_CALL = MESSAGES.getString("MSG_ON_CALL");
	public static final String MSG_ON_PREVIEW = MESSAGES.getString("MSG_ON_PREVIEW");
	public static final String MSG_ON_VOICEMAIL = MESSAGES.getString("MSG_ON_VOICEMAIL");
	public static final String MSG_OUTBOUND = MESSAGES.getString("MSG_OUTBOUND");
	public static final String MSG_QUERYING_DATABASE = MESSAGES.getString("MSG_QUERYING_DATABASE");
	public static final String MSG_QUES_CONECT_UR_STATION = MESSAGES.getString("MSG_QUES_CONECT_UR_STATION");
	public static final String MSG_RATIO = MESSAGES.getString("MSG_RATIO");
	public static final String MSG_READY = MESSAGES.getString("MSG_READY");
	/**
	 * Because the fields are final, no text can be replaced at run time; a new text needs a bundle
	 * change and a fresh load of this class, such as a restart of the JVM.
	 */
	public static final String MSG_REALLY_CANCEL_THIS_WORKSHEET = MESSAGES.getString("MSG_REALLY_CANCEL_THIS_WORKSHEET");
	public static final String MSG_RECORD_EXPORTED = MESSAGES.getString("MSG_RECORD_EXPORTED");
	public static final String MSG_RINGING = MESSAGES.getString("MSG_RINGING");
	public static final String MSG_RUNNING = MESSAGES.getString("MSG_RUNNING");
	public static final String MSG_SAVE = MESSAGES.getString("MSG_SAVE");
	public static final String MSG_STOPPING = MESSAGES.getString("MSG_STOPPING");
	public static final String MSG_UNKNOWN = MESSAGES.getString("MSG_UNKNOWN");
	public static final String MSG_UPLOADING = MESSAGES.getString("MSG_UPLOADING");
	public static final String MSG_VALIDATION_FAILED = MESSAGES.getString("MSG_VALIDATION_FAILED");
	/**
	 * Texts are fixed when the class initializes, so a change of the default locale made
	 * afterwards alters none of them.
	 */
	public static final String MSG_WRITING_COLUMN = MESSAGES.getString("MSG_WRITING_COLUMN");
}
