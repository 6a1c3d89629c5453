/*
 * Reads a fixed set of strings from a message bundle looked up by this class's fully qualified
 * name and publishes each one as a public static final String field. Every lookup happens once, in
 * declaration order, while the JVM initializes the class on its first active use, so later reads
 * are plain field accesses with no further bundle calls. The only shared state is the private
 * MESSAGES handle, which must exist before any field below it is set.
 */
package com.syratec.constants.client.nt;

import com.syratec.i18n.Messages;

/**
 * Constants read from the message bundle named after this class.
 */
public class GenericConstants {

    /**
     * Declared above every constant because static initializers run from top to bottom; if this
     * line moved below a field, that field's getString call would run while MESSAGES is still null
     * and class initialization would fail. The bundle name comes from the class name, so moving or
     * renaming the class changes which bundle is loaded.
     */
    private static final Messages MESSAGES = Messages.getMessages(GenericConstants.class.getName());
    
    /**
     * Each field passes a key spelled exactly like its own name, including odd spellings such as
     * BRAKET and FORGROUND further down; when copying a line to add a constant, change both the
     * field name and the key string, or two fields will read the same entry.
     */
    public static final String CON_BUTTON_BACKGROUND=MESSAGES.getString("CON_BUTTON_BACKGROUND");
    public static final String CON_TREE_SELBACKGROUND=MESSAGES.getString("CON_TREE_SELBACKGROUND");
    public static final String CON_TABLE_CELLBACKGROUND=MESSAGES.getString("CON_TABLE_CELLBACKGROUND");
    public static final String CON_TABLE_CELLFORE=MESSAGES.getString("CON_TABLE_CELLFORE");
    public static final String CON_TABLE_CELLHIGHLIGHT=MESSAGES.getString("CON_TABLE_CELLHIGHLIGHT");
    public static final String CON_TREE_SELFOREGROUND=MESSAGES.getString("CON_TREE_SELFOREGROUND");
    public static final String CON_TREE_TXTBACKGROUND=MESSAGES.getString("CON_TREE_TXTBACKGROUND");
    public static final String CON_TREE_TXTFORGROUND=MESSAGES.getString("CON_TREE_TXTFORGROUND");
    /**
     * Stored as text like every field here, even where the key suggests a number; nothing in this
     * class parses or checks the value, so any conversion, and handling of its failure, belongs to
     * the reader.
     */
    public static final String CON_COLUMN_WIDTH=MESSAGES.getString("CON_COLUMN_WIDTH");
    public static final String CON_EMAIL_ADDRESSES_DELIM=MESSAGES.getString("CON_EMAIL_ADDRESSES_DELIM");
    public static final String CON_DEFAULT_CSV_DELIM=MESSAGES.getString("CON_DEFAULT_CSV_DELIM");
    public static final String CON_DEFAULT_QUOTED_DELIM=MESSAGES.getString("CON_DEFAULT_QUOTED_DELIM");
    public static final String CON_LEFT_BRAKET=MESSAGES.getString("CON_LEFT_BRAKET");
    public static final String CON_RIGHT_BRAKET=MESSAGES.getString("CON_RIGHT_BRAKET");
    /**
     * Because each initializer is a method call rather than a constant expression, javac does not
     * inline these values into other classes, and they cannot serve as case labels in a switch
     * statement; code that uses them reads the field at run time.
     */
    public static final String CON_EMPTY_STRING=MESSAGES.getString("CON_EMPTY_STRING");
    public static final String CON_DOT_STRING=MESSAGES.getString("CON_DOT_STRING");
    public static final String CON_PARAM_COLON_SPACE=MESSAGES.getString("CON_PARAM_COLON_SPACE");
    public static final String CON_COMMAND_COLON=MESSAGES.getString("CON_COMMAND_COLON");
    public static final String CON_COLON_STRING=MESSAGES.getString("CON_COLON_STRING");
    public static final String CON_FORWARD_SLASH_STRING=MESSAGES.getString("CON_FORWARD_SLASH_STRING");
    /**
     * Once initialization finishes, the value never changes; editing the bundle while the program
     * runs has no effect on fields that were already read.
     */
    public static final String CON_HOUR = MESSAGES.getString("CON_HOUR");
    public static final String CON_HOURS_COMMA = MESSAGES.getString("CON_HOURS_COMMA");
    public static final String CON_HOUR_COMMA = MESSAGES.getString("CON_HOUR_COMMA");
    public static final String CON_MINUTE = MESSAGES.getString("CON_MINUTE");
    public static final String CON_MINUTES = MESSAGES.getString("CON_MINUTES");
    /**
     * Class initialization is all or nothing: if any one lookup in this class throws, the first
     * access to any constant fails with ExceptionInInitializerError and later accesses fail with
     * NoClassDefFoundError, so a problem with one key disables all of them.
     */
    public static final String CON_TIMEOUT_THREAD = MESSAGES.getString("CON_TIMEOUT_THREAD");
    public static final String CON_POOLTHREAD = MESSAGES.getString("CON_POOLTHREAD");
    public static final String CON_OVERFLOWTHREAD = MESSAGES.getString("CON_OVERFLOWTHREAD");
    public static final String CON_INVALID_THREAD_POOL_REQ = MESSAGES.getString("CON_INVALID_THREAD_POOL_REQ");
    /**
     * The JVM's class initialization guarantees make values written during initialization visible
     * to every thread that reads them later, so these fields need no extra synchronization.
     */
    public static final String CON_LAST_USERNAME_PREF = MESSAGES.getString("CON_LAST_USERNAME_PREF");
    public static final String CON_LAST_STATION_PREF = MESSAGES.getString("CON_LAST_STATION_PREF");
    public static final String CON_LAST_STATION_TYPE_PREF = MESSAGES.getString("CON_LAST_STATION_TYPE_PREF");
    public static final String CON_DOT_RET = MESSAGES.getString("CON_DOT_RET");
    public static final String CON_DONE_EQL = MESSAGES.getString("CON_DONE_EQL");
    public static final String CON_ZERO = MESSAGES.getString("CON_ZERO");
    public static final String CON_SPACE = MESSAGES.getString("CON_SPACE");
    public static final String CON_INTERRUPTED_WAITING = MESSAGES.getString("CON_INTERRUPTED_WAITING");
    public static final String CON_DAY_COMMA = MESSAGES.getString("CON_DAY_COMMA");
    public static final String CON_STATUS_EQL = MESSAGES.getString("CON_STATUS_EQL");
    public static final String CON_COMPLETIONDATE_EQL = MESSAGES.getString("CON_COMPLETIONDATE_EQL");
    public static final String CON_NOTES_EQL = MESSAGES.getString("CON_NOTES_EQL");
    public static final String CON_RESPONSE_EQL = MESSAGES.getString("CON_RESPONSE_EQL");
    public static final String CON_DAYS_COMMA = MESSAGES.getString("CON_DAYS_COMMA");
    public static final String CON_DAY_EQL = MESSAGES.getString("CON_DAY_EQL");
    public static final String CON_STARTDATE_EQL = MESSAGES.getString("CON_STARTDATE_EQL");
    public static final String CON_TYPE_EQL = MESSAGES.getString("CON_TYPE_EQL");
    public static final String CON_TASK_EQL = MESSAGES.getString("CON_TASK_EQL");
    public static final String CON_CURLY_BRACKET_TXID = MESSAGES.getString("CON_CURLY_BRACKET_TXID");
    public static final String CON_CURLY_BRACKET_MGR = MESSAGES.getString("CON_CURLY_BRACKET_MGR");
    public static final String CON_COMMA_TXMAP_EQL = MESSAGES.getString("CON_COMMA_TXMAP_EQL");
    public static final String CON_COMMA_TXMGR = MESSAGES.getString("CON_COMMA_TXMGR");
    public static final String CON_COMMA_SPACE = MESSAGES.getString("CON_COMMA_SPACE");
    public static final String CON_CLOSE_CURLY_BRACKET = MESSAGES.getString("CON_CLOSE_CURLY_BRACKET");
    public static final String CON_END = MESSAGES.getString("CON_END");
    public static final String CON_DASH = MESSAGES.getString("CON_DASH");
    public static final String CON_COMMA = MESSAGES.getString("CON_COMMA");
    public static final String CON_C = MESSAGES.getString("CON_C");
    public static final String CON_Q = MESSAGES.getString("CON_Q");
    public static final String CON_FRAME_X_PROP = MESSAGES.getString("CON_FRAME_X_PROP");
    public static final String CON_FRAME_Y_PROP = MESSAGES.getString("CON_FRAME_Y_PROP");
    public static final String CON_FRAME_WIDTH_PROP = MESSAGES.getString("CON_FRAME_WIDTH_PROP");
    public static final String CON_FRAME_HEIGHT_PROP = MESSAGES.getString("CON_FRAME_HEIGHT_PROP");
    public static final String CON_COLON_SPACE = MESSAGES.getString("CON_COLON_SPACE");
    public static final String CON_EMPTY = MESSAGES.getString("CON_EMPTY");
    public static final String CON_COLON_SPACE_STRING = MESSAGES.getString("CON_COLON_SPACE_STRING");
    public static final String CON_LIST_FOCUS_CELL_HIGHLIGHT_BORDER = MESSAGES.getString("CON_LIST_FOCUS_CELL_HIGHLIGHT_BORDER");
    public static final String CON_LIST_FOCUS_HIGHLIGHT = MESSAGES.getString("CON_LIST_FOCUS_HIGHLIGHT");
    public static final String CON_CLOSE_BRACKET = MESSAGES.getString("CON_CLOSE_BRACKET");
    public static final String CON_FONT_SIZE = MESSAGES.getString("CON_FONT_SIZE");
    public static final String CON_SANSERIF_FONT = MESSAGES.getString("CON_SANSERIF_FONT");
    public static final String CON_TEXT_HTML = MESSAGES.getString("CON_TEXT_HTML");
    public static final String CON_PROGRESS = MESSAGES.getString("CON_PROGRESS");
    public static final String CON_START_PNG = MESSAGES.getString("CON_START_PNG");
    public static final String CON_SELECTEDSTEP_PNG = MESSAGES.getString("CON_SELECTEDSTEP_PNG");
    public static final String CON_UNSELECTEDSTEP_PNG = MESSAGES.getString("CON_UNSELECTEDSTEP_PNG");
    public static final String CON_END_PNG = MESSAGES.getString("CON_END_PNG");
    public static final String CON_NEXT_PNG = MESSAGES.getString("CON_NEXT_PNG");
    public static final String CON_PREVIOUS_PNG = MESSAGES.getString("CON_PREVIOUS_PNG");
    public static final String CON_AUDIO_ONMESSAGE = MESSAGES.getString("CON_AUDIO_ONMESSAGE");
    public static final String CON_TASKPANELSHUT = MESSAGES.getString("CON_TASKPANELSHUT");
    public static final String CON_FILE_EXT_WAV = MESSAGES.getString("CON_FILE_EXT_WAV");
    /**
     * The value comes from the bundle like every other field; the name itself guarantees nothing
     * about its content.
     */
    public static final String CON_HEX_FFFFFFFF = MESSAGES.getString("CON_HEX_FFFFFFFF");
    public static final String CON_HTML_TAG_A = MESSAGES.getString("CON_HTML_TAG_A");
    public static final String CON_NO_PASSWORD = MESSAGES.getString("CON_NO_PASSWORD");

    public static final String CON_FLAGS_EQL = MESSAGES.getString("CON_FLAGS_EQL");
    public static final String CON_OPEN_BRACKET = MESSAGES.getString("CON_OPEN_BRACKET");

    /**
     * The blank lines above split the declarations into groups but have no effect; the order among
     * lookups matters only if a future initializer reads another field of this class.
     */
    public static final String CON_TABHDR_CELLBORDER = MESSAGES.getString("CON_TABHDR_CELLBORDER");
    public static final String CON_MONO_SLASH_N=MESSAGES.getString("CON_MONO_SLASH_N");
    public static final String CON_PRIORITY_EQL = MESSAGES.getString("CON_PRIORITY_EQL");
    public static final String CON_BOLD_TEXT= MESSAGES.getString("CON_BOLD_TEXT");
    public static final String CON_OPEN_CURLY_BRACKET= MESSAGES.getString("CON_OPEN_CURLY_BRACKET");
    public static final String CON_ONE= MESSAGES.getString("CON_ONE");
    public static final String CON_TABLE_FOCUS_CELL_HIGHLIGHT_BORDER = MESSAGES.getString("CON_TABLE_FOCUS_CELL_HIGHLIGHT_BORDER");
    public static final String CON_TABLE_FOCUS_CELL_BACKGROUND = MESSAGES.getString("CON_TABLE_FOCUS_CELL_BACKGROUND");
    public static final String CON_TABLE_FOCUS_CELL_FOREGROUND = MESSAGES.getString("CON_TABLE_FOCUS_CELL_FOREGROUND");
    public static final String CON_TREE_SELBORDERCOLOR = MESSAGES.getString("CON_TREE_SELBORDERCOLOR");
    public static final String CON_SPACE_OPEN_BRACKET = MESSAGES.getString("CON_SPACE_OPEN_BRACKET");
    public static final String CON_PARAM_COLON_PARAM = MESSAGES.getString("CON_PARAM_COLON_PARAM");
    public static final String CON_NO_11_KHZ_SLASH_N = MESSAGES.getString("CON_NO_11_KHZ_SLASH_N");
    public static final String CON_NO_PCM_SLASH_N = MESSAGES.getString("CON_NO_PCM_SLASH_N");
    public static final String CON_CR = MESSAGES.getString("CON_CR");
    public static final String CON_WAV = MESSAGES.getString("CON_WAV");
    /**
     * Last lookup; no static block follows. A field added below may refer to constants declared
     * above it, which are already set, but reading one declared later through the class name would
     * see null during initialization.
     */
    public static final String CON_SLASH_IDLE = MESSAGES.getString("CON_SLASH_IDLE");
}
