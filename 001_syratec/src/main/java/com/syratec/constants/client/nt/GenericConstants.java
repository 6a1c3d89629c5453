/*
 * Holds a flat set of public String constants, each loaded once, when the class is first
 * initialized, from a Messages bundle found by this class's fully qualified name, using a key
 * spelled exactly like the field. No value is written in the code: each one comes only from the
 * bundle, so a field's name fixes nothing about its content. Because the values come from method
 * calls rather than literals, they are not compile-time constants. Other classes therefore read
 * them at run time instead of inlining them, and they cannot serve as switch case labels or
 * annotation values.
 */
package com.syratec.constants.client.nt;

import com.syratec.i18n.Messages;

/**
 * Only static fields are declared and there is no explicit constructor, so the implicit public one
 * still allows instances, which hold no state of their own.
 */
public class GenericConstants
{
	/**
	 * Must stay the first static field: static initializers run in textual order, so a constant
	 * declared above it would call getString on a still-null MESSAGES and throw
	 * NullPointerException during class initialization. The lookup name comes from the class
	 * object, so moving or renaming the class changes which bundle is loaded.
	 */
	private static final Messages	MESSAGES							= Messages.getMessages(GenericConstants.class.getName());
	/**
	 * Every field follows one pattern: the key passed to getString is the field's own name. Adding
	 * a constant therefore means adding the same key to the bundle, and renaming one means
	 * changing both the field and its key string.
	 */
	public static final String		CON_AUDIO_ONMESSAGE					= GenericConstants.MESSAGES.getString("CON_AUDIO_ONMESSAGE");
	public static final String		CON_BOLD_TEXT						= GenericConstants.MESSAGES.getString("CON_BOLD_TEXT");
	public static final String		CON_BUTTON_BACKGROUND				= GenericConstants.MESSAGES.getString("CON_BUTTON_BACKGROUND");
	public static final String		CON_C								= GenericConstants.MESSAGES.getString("CON_C");
	public static final String		CON_CLOSE_BRACKET					= GenericConstants.MESSAGES.getString("CON_CLOSE_BRACKET");
	public static final String		CON_CLOSE_CURLY_BRACKET				= GenericConstants.MESSAGES.getString("CON_CLOSE_CURLY_BRACKET");
	/**
	 * This and CON_COLON_SPACE_STRING read separate keys, so their values can differ even though
	 * the names overlap; the same holds for pairs such as CON_EMPTY and CON_EMPTY_STRING.
	 */
	public static final String		CON_COLON_SPACE						= GenericConstants.MESSAGES.getString("CON_COLON_SPACE");
	public static final String		CON_COLON_SPACE_STRING				= GenericConstants.MESSAGES.getString("CON_COLON_SPACE_STRING");
	public static final String		CON_COLON_STRING					= GenericConstants.MESSAGES.getString("CON_COLON_STRING");
	public static final String		CON_COLUMN_WIDTH					= GenericConstants.MESSAGES.getString("CON_COLUMN_WIDTH");
	public static final String		CON_COMMA							= GenericConstants.MESSAGES.getString("CON_COMMA");
	public static final String		CON_COMMAND_COLON					= GenericConstants.MESSAGES.getString("CON_COMMAND_COLON");
	public static final String		CON_COMMA_SPACE						= GenericConstants.MESSAGES.getString("CON_COMMA_SPACE");
	public static final String		CON_COMMA_TXMAP_EQL					= GenericConstants.MESSAGES.getString("CON_COMMA_TXMAP_EQL");
	public static final String		CON_COMMA_TXMGR						= GenericConstants.MESSAGES.getString("CON_COMMA_TXMGR");
	public static final String		CON_COMPLETIONDATE_EQL				= GenericConstants.MESSAGES.getString("CON_COMPLETIONDATE_EQL");
	public static final String		CON_CR								= GenericConstants.MESSAGES.getString("CON_CR");
	public static final String		CON_CURLY_BRACKET_MGR				= GenericConstants.MESSAGES.getString("CON_CURLY_BRACKET_MGR");
	public static final String		CON_CURLY_BRACKET_TXID				= GenericConstants.MESSAGES.getString("CON_CURLY_BRACKET_TXID");
	public static final String		CON_DASH							= GenericConstants.MESSAGES.getString("CON_DASH");
	public static final String		CON_DAYS_COMMA						= GenericConstants.MESSAGES.getString("CON_DAYS_COMMA");
	public static final String		CON_DAY_COMMA						= GenericConstants.MESSAGES.getString("CON_DAY_COMMA");
	public static final String		CON_DAY_EQL							= GenericConstants.MESSAGES.getString("CON_DAY_EQL");
	/**
	 * Delimiters are Strings rather than chars, so the bundle entry may be longer than one
	 * character; callers that split or join on them should not assume a length of one.
	 */
	public static final String		CON_DEFAULT_CSV_DELIM				= GenericConstants.MESSAGES.getString("CON_DEFAULT_CSV_DELIM");
	public static final String		CON_DEFAULT_QUOTED_DELIM			= GenericConstants.MESSAGES.getString("CON_DEFAULT_QUOTED_DELIM");
	public static final String		CON_DONE_EQL						= GenericConstants.MESSAGES.getString("CON_DONE_EQL");
	public static final String		CON_DOT_RET							= GenericConstants.MESSAGES.getString("CON_DOT_RET");
	public static final String		CON_DOT_STRING						= GenericConstants.MESSAGES.getString("CON_DOT_STRING");
	public static final String		CON_EMAIL_ADDRESSES_DELIM			= GenericConstants.MESSAGES.getString("CON_EMAIL_ADDRESSES_DELIM");
	public static final String		CON_EMPTY							= GenericConstants.MESSAGES.getString("CON_EMPTY");
	public static final String		CON_EMPTY_STRING					= GenericConstants.MESSAGES.getString("CON_EMPTY_STRING");
	public static final String		CON_END								= GenericConstants.MESSAGES.getString("CON_END");
	public static final String		CON_END_PNG							= GenericConstants.MESSAGES.getString("CON_END_PNG");
	public static final String		CON_FILE_EXT_WAV					= GenericConstants.MESSAGES.getString("CON_FILE_EXT_WAV");
	public static final String		CON_FLAGS_EQL						= GenericConstants.MESSAGES.getString("CON_FLAGS_EQL");
	public static final String		CON_FONT_SIZE						= GenericConstants.MESSAGES.getString("CON_FONT_SIZE");
	public static final String		CON_FORWARD_SLASH_STRING			= GenericConstants.MESSAGES.getString("CON_FORWARD_SLASH_STRING");
	public static final String		CON_FRAME_HEIGHT_PROP				= GenericConstants.MESSAGES.getString("CON_FRAME_HEIGHT_PROP");
	public static final String		CON_FRAME_WIDTH_PROP				= GenericConstants.MESSAGES.getString("CON_FRAME_WIDTH_PROP");
	public static final String		CON_FRAME_X_PROP					= GenericConstants.MESSAGES.getString("CON_FRAME_X_PROP");
	public static final String		CON_FRAME_Y_PROP					= GenericConstants.MESSAGES.getString("CON_FRAME_Y_PROP");
	public static final String		CON_HEX_FFFFFFFF					= GenericConstants.MESSAGES.getString("CON_HEX_FFFFFFFF");
	public static final String		CON_HOUR							= GenericConstants.MESSAGES.getString("CON_HOUR");
	public static final String		CON_HOURS_COMMA						= GenericConstants.MESSAGES.getString("CON_HOURS_COMMA");
	public static final String		CON_HOUR_COMMA						= GenericConstants.MESSAGES.getString("CON_HOUR_COMMA");
	public static final String		CON_HTML_TAG_A						= GenericConstants.MESSAGES.getString("CON_HTML_TAG_A");
	public static final String		CON_INCREMENT_EQUAL					= GenericConstants.MESSAGES.getString("CON_INCREMENT_EQUAL");
	public static final String		CON_INTERRUPTED_WAITING				= GenericConstants.MESSAGES.getString("CON_INTERRUPTED_WAITING");
	public static final String		CON_INVALID_THREAD_POOL_REQ			= GenericConstants.MESSAGES.getString("CON_INVALID_THREAD_POOL_REQ");
	public static final String		CON_LASTDAY_EQUAL					= GenericConstants.MESSAGES.getString("CON_LASTDAY_EQUAL");
	public static final String		CON_LAST_STATION_PREF				= GenericConstants.MESSAGES.getString("CON_LAST_STATION_PREF");
	public static final String		CON_LAST_STATION_TYPE_PREF			= GenericConstants.MESSAGES.getString("CON_LAST_STATION_TYPE_PREF");
	public static final String		CON_LAST_USERNAME_PREF				= GenericConstants.MESSAGES.getString("CON_LAST_USERNAME_PREF");
	/**
	 * The key string repeats the field name letter for letter, here and in CON_RIGHT_BRAKET and
	 * CON_TREE_TXTFORGROUND, so the bundle entry must use that exact spelling for the lookup to
	 * match.
	 */
	public static final String		CON_LEFT_BRAKET						= GenericConstants.MESSAGES.getString("CON_LEFT_BRAKET");
	public static final String		CON_LIST_FOCUS_CELL_HIGHLIGHT_BORDER= GenericConstants.MESSAGES.getString("CON_LIST_FOCUS_CELL_HIGHLIGHT_BORDER");
	public static final String		CON_LIST_FOCUS_HIGHLIGHT			= GenericConstants.MESSAGES.getString("CON_LIST_FOCUS_HIGHLIGHT");
	public static final String		CON_MINUTE							= GenericConstants.MESSAGES.getString("CON_MINUTE");
	public static final String		CON_MINUTES							= GenericConstants.MESSAGES.getString("CON_MINUTES");
	public static final String		CON_MONO_SLASH_N					= GenericConstants.MESSAGES.getString("CON_MONO_SLASH_N");
	public static final String		CON_NEXT_PNG						= GenericConstants.MESSAGES.getString("CON_NEXT_PNG");
	public static final String		CON_NOTES_EQL						= GenericConstants.MESSAGES.getString("CON_NOTES_EQL");
	public static final String		CON_NO_11_KHZ_SLASH_N				= GenericConstants.MESSAGES.getString("CON_NO_11_KHZ_SLASH_N");
	public static final String		CON_NO_PASSWORD						= GenericConstants.MESSAGES.getString("CON_NO_PASSWORD");
	public static final String		CON_NO_PCM_SLASH_N					= GenericConstants.MESSAGES.getString("CON_NO_PCM_SLASH_N");
	public static final String		CON_ONE								= GenericConstants.MESSAGES.getString("CON_ONE");
	public static final String		CON_OPEN_BRACKET					= GenericConstants.MESSAGES.getString("CON_OPEN_BRACKET");
	public static final String		CON_OPEN_CURLY_BRACKET				= GenericConstants.MESSAGES.getString("CON_OPEN_CURLY_BRACKET");
	/**
	 * Reading any one constant initializes the whole class. If a lookup throws an unchecked
	 * exception, the first access fails with ExceptionInInitializerError, and every later access
	 * fails with NoClassDefFoundError.
	 */
	public static final String		CON_OVERFLOWTHREAD					= GenericConstants.MESSAGES.getString("CON_OVERFLOWTHREAD");
	public static final String		CON_PARAM_COLON_PARAM				= GenericConstants.MESSAGES.getString("CON_PARAM_COLON_PARAM");
	public static final String		CON_PARAM_COLON_SPACE				= GenericConstants.MESSAGES.getString("CON_PARAM_COLON_SPACE");
	public static final String		CON_POOLTHREAD						= GenericConstants.MESSAGES.getString("CON_POOLTHREAD");
	public static final String		CON_PREVIOUS_PNG					= GenericConstants.MESSAGES.getString("CON_PREVIOUS_PNG");
	public static final String		CON_PRIORITY_EQL					= GenericConstants.MESSAGES.getString("CON_PRIORITY_EQL");
	public static final String		CON_PROGRESS						= GenericConstants.MESSAGES.getString("CON_PROGRESS");
	public static final String		CON_Q								= GenericConstants.MESSAGES.getString("CON_Q");
	public static final String		CON_RESPONSE_EQL					= GenericConstants.MESSAGES.getString("CON_RESPONSE_EQL");
	public static final String		CON_RIGHT_BRAKET					= GenericConstants.MESSAGES.getString("CON_RIGHT_BRAKET");
	public static final String		CON_SANSERIF_FONT					= GenericConstants.MESSAGES.getString("CON_SANSERIF_FONT");
	public static final String		CON_SELECTEDSTEP_PNG				= GenericConstants.MESSAGES.getString("CON_SELECTEDSTEP_PNG");
	public static final String		CON_SLASH_IDLE						= GenericConstants.MESSAGES.getString("CON_SLASH_IDLE");
	public static final String		CON_SOURCE_EQL						= GenericConstants.MESSAGES.getString("CON_SOURCE_EQL");
	/**
	 * Separators such as this one and CON_COMMA_SPACE also come from the bundle, so editing the
	 * bundle changes how text joined with them looks, with no code change.
	 */
	public static final String		CON_SPACE							= GenericConstants.MESSAGES.getString("CON_SPACE");
	public static final String		CON_SPACE_OPEN_BRACKET				= GenericConstants.MESSAGES.getString("CON_SPACE_OPEN_BRACKET");
	public static final String		CON_STARTDATE_EQL					= GenericConstants.MESSAGES.getString("CON_STARTDATE_EQL");
	public static final String		CON_START_PNG						= GenericConstants.MESSAGES.getString("CON_START_PNG");
	public static final String		CON_STATUS_EQL						= GenericConstants.MESSAGES.getString("CON_STATUS_EQL");
	/**
	 * The table and tree entries below are grouped only by name; the class ties none of them
	 * together. Each is loaded during initialization even if no caller ever reads it, because
	 * every field initializer runs.
	 */
	public static final String		CON_TABHDR_CELLBORDER				= GenericConstants.MESSAGES.getString("CON_TABHDR_CELLBORDER");
	public static final String		CON_TABLE_CELLBACKGROUND			= GenericConstants.MESSAGES.getString("CON_TABLE_CELLBACKGROUND");
	public static final String		CON_TABLE_CELLFORE					= GenericConstants.MESSAGES.getString("CON_TABLE_CELLFORE");
	public static final String		CON_TABLE_CELLHIGHLIGHT				= GenericConstants.MESSAGES.getString("CON_TABLE_CELLHIGHLIGHT");
	public static final String		CON_TABLE_FOCUS_CELL_BACKGROUND		= GenericConstants.MESSAGES.getString("CON_TABLE_FOCUS_CELL_BACKGROUND");
	public static final String		CON_TABLE_FOCUS_CELL_FOREGROUND		= GenericConstants.MESSAGES.getString("CON_TABLE_FOCUS_CELL_FOREGROUND");
	public static final String		CON_TABLE_FOCUS_CELL_HIGHLIGHT_BORDER= GenericConstants.MESSAGES.getString("CON_TABLE_FOCUS_CELL_HIGHLIGHT_BORDER");
	public static final String		CON_TASKPANELSHUT					= GenericConstants.MESSAGES.getString("CON_TASKPANELSHUT");
	public static final String		CON_TASK_EQL						= GenericConstants.MESSAGES.getString("CON_TASK_EQL");
	public static final String		CON_TEXT_HTML						= GenericConstants.MESSAGES.getString("CON_TEXT_HTML");
	public static final String		CON_TIMEOUT_THREAD					= GenericConstants.MESSAGES.getString("CON_TIMEOUT_THREAD");
	public static final String		CON_TREE_SELBACKGROUND				= GenericConstants.MESSAGES.getString("CON_TREE_SELBACKGROUND");
	public static final String		CON_TREE_SELBORDERCOLOR				= GenericConstants.MESSAGES.getString("CON_TREE_SELBORDERCOLOR");
	public static final String		CON_TREE_SELFOREGROUND				= GenericConstants.MESSAGES.getString("CON_TREE_SELFOREGROUND");
	public static final String		CON_TREE_TXTBACKGROUND				= GenericConstants.MESSAGES.getString("CON_TREE_TXTBACKGROUND");
	public static final String		CON_TREE_TXTFORGROUND				= GenericConstants.MESSAGES.getString("CON_TREE_TXTFORGROUND");
	public static final String		CON_TYPE_EQL						= GenericConstants.MESSAGES.getString("CON_TYPE_EQL");
	public static final String		CON_UNSELECTEDSTEP_PNG				= GenericConstants.MESSAGES.getString("CON_UNSELECTEDSTEP_PNG");
	public static final String		CON_WAV								= GenericConstants.MESSAGES.getString("CON_WAV");
	/**
	 * Typed as String like every other field, so any numeric use of this or CON_ONE needs an
	 * explicit parse that copes with whatever text the bundle holds under the key.
	 */
	public static final String		CON_ZERO							= GenericConstants.MESSAGES.getString("CON_ZERO");
}
