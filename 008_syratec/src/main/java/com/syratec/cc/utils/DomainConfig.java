/*
 * Holds one domain's settings in an XMLConfig document and offers each setting as a typed getter
 * and setter pair. Each setting has a path built once, when the class loads, from nested element
 * names, and most settings have a fallback constant. Reads go through getElemValue and turn the
 * text into an int, long, boolean, enum, TimeZone or Base64-decoded bytes. Writes turn values back
 * into text and store them with setElemValue. Text that fails to parse is logged through
 * handleConfigException and answered with the fallback, while an XMLConfigException on a read is
 * mostly rethrown as IllegalStateException. createDefaultValueMap feeds both initDefaultVals,
 * which writes every default, and updateDefaultSettings, which fills only blank entries.
 */
package com.syratec.cc.utils;

import com.syratec.cc.interfaces.ClientAppType;
import com.syratec.cc.interfaces.LivePersonAccountConfig;
import com.syratec.cc.interfaces.RecordOnHoldType;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.cc.interfaces.agent.AgentMiscConfig;
import com.syratec.util.Base64;
import com.syratec.util.StrUtils;
import com.syratec.util.XMLConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The only instance field is the logger, so every setting lives in the XML held by the XMLConfig
 * superclass and is read from there on each getter call.
 */
public class DomainConfig extends XMLConfig {
    private static final String RCSID = "$Id$";
    /**
     * Class-wide logger, passed to the instance by the public constructor.
     */
    private final static Logger LOG = Logger.getLogger(DomainConfig.class);
    /**
     * Receives every error, info and debug message from this instance. It is assigned after
     * super(config) returns, so by Java's rules any code run from inside the superclass
     * constructor would still see it as null.
     */
    private final Logger log;
    private final static String STR_STATISTIC = "statistic_config";
    private final static String STR_SERVICE_LVL = "service_level";
    private final static String STR_SPEED_OF_ANSWER = "speed_of_answer";
    private final static String STR_MINIMUM_TIME = "minimum_time";
    /**
     * Resolves to statistic_config, then service_level, then speed_of_answer; the other
     * service-level paths share the same two parent elements.
     */
    private final static String STR_SPEED_OF_ANSWER_PATH = 
            makePath(new String[]{STR_STATISTIC, STR_SERVICE_LVL, STR_SPEED_OF_ANSWER});
    private final static String STR_MINIMUM_TIME_PATH = 
            makePath(new String[]{STR_STATISTIC, STR_SERVICE_LVL, STR_MINIMUM_TIME});
    
    /**
     * Returned by getSpeedOfAnswer and getMinimumTime when the stored text does not parse as an
     * int, and written as "20000" and "5000" by createDefaultValueMap.
     */
    public final static int DEF_SPEED_OF_ANSWER = 20000;
    public final static int DEF_MINIMUM_TIME = 5000;
    
    private final static String STR_QCB_OPTION = "qcb_option";
    /**
     * Sits next to speed_of_answer and minimum_time under statistic_config and service_level; a
     * blank value reads as false.
     */
    private final static String STR_QCB_OPTION_PATH = 
            makePath(new String[]{STR_STATISTIC, STR_SERVICE_LVL, STR_QCB_OPTION});
    private final static boolean DEF_QCB_OPTION = false;
    
    private final static String STR_EMAIL = "email";
    private final static String STR_EMAIL_SEND_INITIAL = "send_initial_email";
    /**
     * Path email, then send_initial_email; the blank fallback and the value in the default map are
     * both false.
     */
    private final static String STR_EMAIL_SEND_INITIAL_PATH = 
            makePath(new String[]{STR_EMAIL, STR_EMAIL_SEND_INITIAL});
    private final static boolean DEF_EMAIL_SEND_INITIAL = false;
    
    private final static String STR_EMAIL_LINE_UTILIZATION = "line_utilization";
    /**
     * Parent path email, then line_utilization; the threshold and emails paths below are built on
     * top of it.
     */
    private final static String STR_EMAIL_LINE_UTILIZATION_PATH =
    		makePath(new String[]{STR_EMAIL,STR_EMAIL_LINE_UTILIZATION});
    
    private final static String STR_EMAIL_LINE_UTILIZATION_THRESHOLD = "threshold";
    /**
     * Built from the finished line_utilization path plus threshold, which places the value three
     * levels deep: email, line_utilization, threshold.
     */
    private final static String STR_EMAIL_LINE_UTILIZATION_THRESHOLD_PATH = 
            makePath(new String[]{STR_EMAIL_LINE_UTILIZATION_PATH, STR_EMAIL_LINE_UTILIZATION_THRESHOLD});
    /**
     * Returned both when the threshold text does not parse and when reading the element raises
     * XMLConfigException.
     */
    private final static int DEF_EMAIL_LINE_UTILIZATION_THRESHOLD=80;
    
    private final static String STR_EMAIL_LINE_UTILIZATION_EMAILS="emails";
    private final static String STR_EMAIL_LINE_UTILIZATION_EMAILS_PATH = 
            makePath(new String[]{STR_EMAIL_LINE_UTILIZATION_PATH, STR_EMAIL_LINE_UTILIZATION_EMAILS});
    
    /**
     * The internal_call element groups a queue timeout (default 20) and a transfer flag (default
     * true); both defaults are also written by createDefaultValueMap.
     */
    private final static String STR_INT_CALL = "internal_call";
    private final static String STR_INT_CALL_QUEUE_TO = "queue_timeout";
    private final static String STR_INT_CALL_TRANSFER_SKILL_VM = "transfer_to_skill_vm";
    private final static int DEF_INT_CALL_QUEUE_TO = 20;
    private final static boolean DEF_INT_CALL_TRANSFER_SKILL_VM = true;
    private final static String STR_INT_CALL_QUEUE_TO_PATH = 
            makePath(new String[]{STR_INT_CALL, STR_INT_CALL_QUEUE_TO});
    private final static String STR_INT_CALL_TRANSFER_SKILL_VM_PATH = 
            makePath(new String[]{STR_INT_CALL, STR_INT_CALL_TRANSFER_SKILL_VM});
    
    private final static String STR_VOICEMAIL = "voicemail";
    /**
     * Parse fallback for getVmRingTimeout, and the value written for the voicemail,
     * vm_ring_timeout path in the default map.
     */
    private static final int DEF_VM_RING_TIMEOUT = 20;
    private final static String STR_VM_RING_TIMEOUT = "vm_ring_timeout";
    private final static String STR_VM_RING_TIMEOUT_PATH = 
            makePath(new String[]{STR_VOICEMAIL, STR_VM_RING_TIMEOUT});
    
    private final static String STR_REASON_CODES = "reason_codes";
    private final static String STR_REASON_CODES_ENABLED = "reason_codes_enabled";
    /**
     * Path reason_codes, then reason_codes_enabled; the public default is false, both when the
     * value is blank and in the default map.
     */
    private static final String STR_REASON_CODES_ENABLED_PATH =
            makePath(new String[]{STR_REASON_CODES, STR_REASON_CODES_ENABLED});
    public static final boolean DEF_REASON_CODE_ENABLED = false;
    
    private static final String STR_DIAL_ATTEMPTS = "dial_attempts";
    private static final String STR_SHOW_DIAL_ATTEMPTS = "show_dial_attempts";
    /**
     * Path dial_attempts, then show_dial_attempts; getAgentMiscConfig reads it as one of its four
     * fields.
     */
    private static final String STR_SHOW_DIAL_ATTEMPTS_PATH = makePath(new String[]{STR_DIAL_ATTEMPTS, STR_SHOW_DIAL_ATTEMPTS});
    public static final boolean DEF_SHOW_DIAL_ATTEMPTS = false;

    /**
     * A bare element name with no parent; the getter, the setter and the default map all pass it
     * to XMLConfig as a one-segment path.
     */
    private static final String STR_ENHANCED_CALL_LOGGING = "enhanced_call_logging";
    public static final boolean DEF_ENHANCED_CALL_LOGGING = false;
    /**
     * There are two defaults. The getter falls back to false when the element is blank, while
     * createDefaultValueMap writes true, so a document filled from the default map reads true.
     */
    public static final boolean DEF_NEW_DOMAIN_ENHANCED_CALL_LOGGING = true;
            
    private final static String STR_ASSOCIATING_MANUAL_CALLS = "associating_manual_calls_with_campaigns";
    private final static String STR_DEFAULT_CAMPAIGN = "def_campaign_for_manual_calls";
    private final static String STR_DEFAULT_CAMPAIGN_PATH = makePath(new String[]{STR_ASSOCIATING_MANUAL_CALLS, STR_DEFAULT_CAMPAIGN});
    public static final int DEF_CAMPAIGN_FOR_MANUAL_CALLS = 0;
    /**
     * Stored as the constant's name(); getAssociatingManualCallMode parses it back with a
     * case-sensitive valueOf.
     */
    public static enum AssociatingManualCallMode {SELECT_MANUALLY, USE_DEFAULT};
    private final static String STR_ASSOCIATING_MANUAL_CALLS_MODE = "mode";
    private final static String STR_ASSOCIATING_MANUAL_CALLS_MODE_PATH = 
            makePath(new String[]{STR_ASSOCIATING_MANUAL_CALLS, STR_ASSOCIATING_MANUAL_CALLS_MODE});
    /**
     * Returned when the stored mode is null or is not exactly the name of a constant, and written
     * as "SELECT_MANUALLY" by the default map.
     */
    private final static AssociatingManualCallMode DEF_ASSOCIATING_MANUAL_CALLS_MODE = AssociatingManualCallMode.SELECT_MANUALLY;
    private final static String STR_MAY_SELECT_NONE = "may_select_none";
    private final static String STR_MAY_SELECT_NONE_PATH = makePath(new String[]{STR_ASSOCIATING_MANUAL_CALLS, STR_MAY_SELECT_NONE});
    
    private static final String STR_DIALPAD_BEFORE_CONNECTION = "dialpad_before_connection";
    public static final boolean DEF_DIALPAD_BEFORE_CONNECTION = false;
    
    /**
     * Parent element of the stored default time-zone ID; the full path is crm_fields, then
     * date_timezone.
     */
    private final static String STR_DEFAULT_TIME_ZONE = "crm_fields";
    private final static String STR_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE_ID = "date_timezone";
    private final static String STR_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE_ID_PATH = makePath(new String[]{STR_DEFAULT_TIME_ZONE, STR_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE_ID});
    public final static String DEF_DEFAULT_TIME_ZONE_ID = "US/Pacific";
    /**
     * Resolved once, when the class loads, and returned as-is whenever no ID is stored, so each
     * such call hands back this same TimeZone instance.
     */
    public final static TimeZone DEF_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE = TimeZone.getTimeZone(DomainConfig.DEF_DEFAULT_TIME_ZONE_ID);
    
    
    private static final String STR_NEGATIVE_AGENT_BEHAVIORS = "negative_agent_behaviors";
    private static final String STR_LONG_CALL_DURATION = "long_call_duration";
	/**
	 * All six negative-behaviour thresholds sit directly under negative_agent_behaviors, each in
	 * its own child element.
	 */
	private static final String STR_LONG_CALL_DURATION_PATH = makePath(new String[] { STR_NEGATIVE_AGENT_BEHAVIORS,
			STR_LONG_CALL_DURATION });
	private static final String STR_SHORT_CALL_DURATION = "short_call_duration";
	private static final String STR_SHORT_CALL_DURATION_PATH = makePath(new String[] { STR_NEGATIVE_AGENT_BEHAVIORS,
			STR_SHORT_CALL_DURATION });
	private static final String STR_LONG_ACW_TIME = "long_acw_time";
	private static final String STR_LONG_ACW_TIME_PATH = makePath(new String[] { STR_NEGATIVE_AGENT_BEHAVIORS,
			STR_LONG_ACW_TIME });
	private static final String STR_SHORT_ACW_TIME = "short_acw_time";
	private static final String STR_SHORT_ACW_TIME_PATH = makePath(new String[] { STR_NEGATIVE_AGENT_BEHAVIORS,
			STR_SHORT_ACW_TIME });
	private static final String STR_LONG_HOLD_DURATION = "long_hold_duration";
	private static final String STR_LONG_HOLD_DURATION_PATH = makePath(new String[] { STR_NEGATIVE_AGENT_BEHAVIORS,
			STR_LONG_HOLD_DURATION });
	private static final String STR_LONG_PARK_DURATION = "long_park_duration";
	private static final String STR_LONG_PARK_DURATION_PATH = makePath(new String[] { STR_NEGATIVE_AGENT_BEHAVIORS,
			STR_LONG_PARK_DURATION });
	
	private static final String STR_MAINTENANCE_NOTICE_NOTIFICATION_EMAILS = "mn_notification_emails";
	/**
	 * Each of the three notification email lists (maintenance notice, password change, PSTN login)
	 * is a child of the email element and is stored as one raw string.
	 */
	private static final String STR_MAINTENANCE_NOTICE_NOTIFICATION_EMAILS_PATH = makePath(new String[]{STR_EMAIL, STR_MAINTENANCE_NOTICE_NOTIFICATION_EMAILS});

	private static final String STR_PASSWORD_CHANGED_NOTIFICATION_EMAILS = "pswd_change_notification_emails";
	private static final String STR_PASSWORD_CHANGED_NOTIFICATION_EMAILS_PATH = makePath(new String[]{STR_EMAIL, STR_PASSWORD_CHANGED_NOTIFICATION_EMAILS});

    private static final String STR_PSTN_LOGIN_NOTIFICATION_EMAILS = "pstn_login_notification_emails";
    private static final String STR_PSTN_LOGIN_NOTIFICATION_EMAILS_PATH = makePath(new String[]{STR_EMAIL, STR_PSTN_LOGIN_NOTIFICATION_EMAILS});
	
	/**
	 * Parse fallbacks for the six negative-behaviour getters. Only short call, short ACW, long
	 * hold and long park are also written by createDefaultValueMap; long call and long ACW act
	 * only as read fallbacks.
	 */
	public static final int DEF_LONG_CALL_DURATION = 600;
	public static final int DEF_SHORT_CALL_DURATION = 10;
	public static final int DEF_LONG_ACW_TIME = 600;
	public static final int DEF_SHORT_ACW_TIME = 0;
	public static final int DEF_LONG_HOLD_DURATION = 300;
	public static final int DEF_LONG_PARK_DURATION = 300;
	/**
	 * Used when the may_select_none text is blank, and written as "true" by the default map.
	 */
	public static final boolean DEF_MAY_SELECT_NONE = true;
	

	
    /**
     * Element and attribute names for the DNIS-prefix map: one top-level dnis_prefixes_for_ani
     * element holds entry children, and each child carries one prefix attribute and one ani
     * attribute.
     */
    final static String STR_DNIS_PREFIXES_FOR_ANI="dnis_prefixes_for_ani";
    final static String STR_DNIS_PREFIX_ENTRY="entry";
    final static String STR_DNIS_PREFIX="prefix";
    final static String STR_ANI="ani";
 
    

	/**
	 * Top-level element names with no parent path. The password, security token, consumer key and
	 * consumer secret elements hold Base64 text that goes through getByteArray and setByteArray;
	 * the usernames are plain text.
	 */
	private static final String STR_L360_USERNAME = "l360_username";
	public static final String STR_L360_PASSWORD = "l360_password";
	private static final String STR_L360_ASSIGN_ON_SCREENPOP = "l360_assign_on_screenpop";
	private static final String STR_L360_REASSIGN_ON_SCREENPOP = "l360_reassign_on_screenpop";
	public static final boolean DEF_L360_ASSIGN_ON_SCREENPOP = false;
	public static final boolean DEF_L360_REASSIGN_ON_SCREENPOP = false;
	private static final String STR_SALESFORCE_USERNAME = "salesforce_username";
	public static final String STR_SALESFORCE_PASSWORD = "salesforce_password";
	public static final String STR_SALESFORCE_SECURITY_TOKEN = "salesforce_security_token";
	public static final String STR_SALESFORCE_CONSUMER_KEY = "salesforce_consumer_key";
	public static final String STR_SALESFORCE_CONSUMER_SECRET = "salesforce_consumer_secret";
	private static final String STR_SALESFORCE_EMAIL_ENABLED = "salesforce_email_enabled";
	public static final boolean DEF_SALESFORCE_EMAIL_ENABLED = false;
 
	/**
	 * Five top-level elements that getLivePersonAccountConfig reads together and
	 * setLivePersonAccountConfig writes one after another.
	 */
	private static final String STR_LIVE_PERSON_ACCOUNT_ID = "live_person_account_id";
	private static final String STR_LIVE_PERSON_APP_KEY = "live_person_app_key";
	private static final String STR_LIVE_PERSON_APP_SECRET = "live_person_app_secret";
	private static final String STR_LIVE_PERSON_ACCESS_TOKEN = "live_person_access_token";
	private static final String STR_LIVE_PERSON_ACCESS_TOKEN_SECRET = "live_person_access_token_secret";
	
	private static final String STR_OUTBOUND_LINES = "outbound_lines";
	private static final String STR_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD = "auto_calls_threshold";
	/**
	 * Path outbound_lines, then auto_calls_threshold.
	 */
	private static final String STR_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD_PATH = makePath(new String[] {
			STR_OUTBOUND_LINES, STR_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD });
	private static final int DEF_NEW_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD = 95;
	/**
	 * Two fallbacks for the same path: the default map writes 95, while getAutoCallsThreshold
	 * returns 100 when the element is null or empty.
	 */
	public static final int DEF_OLD_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD = 100;
	
	private static final String STR_CONTINUE_ON_HOLD_RECORDING = "on_hold_recording";
	private static final String STR_CONTINUE_ON_HOLD_RECORDING_TYPE = "on_hold_recording_type";
	/**
	 * Path on_hold_recording, then on_hold_recording_type; it holds the text of a RecordOnHoldType
	 * value.
	 */
	private static final String STR_CONTINUE_ON_HOLD_RECORDING_PATH = makePath(new String[] {
			STR_CONTINUE_ON_HOLD_RECORDING, STR_CONTINUE_ON_HOLD_RECORDING_TYPE });
	
	private static final String STR_PREIEW_INTERRUPT_OPTIONS = "preview_interrupt_options";

	private static final String STR_PREVIEW_INTERRUPTIBLE_BY_CALLS = "preview_interruptible_by_calls";
	/**
	 * Both preview-interrupt flags live under preview_interrupt_options and read as false when
	 * blank.
	 */
	private static final String STR_PREVIEW_INTERRUPTIBLE_BY_CALLS_PATH = 
			makePath(new String[] { STR_PREIEW_INTERRUPT_OPTIONS, STR_PREVIEW_INTERRUPTIBLE_BY_CALLS });
	public static final boolean DEF_PREVIEW_INTERRUPTIBLE_BY_CALLS = false;
	
	private static final String STR_PREVIEW_INTERRUPTIBLE_BY_VMS = "preview_interruptible_by_voicemails";
	private static final String STR_PREVIEW_INTERRUPTIBLE_BY_VMS_PATH = 
			makePath(new String[] { STR_PREIEW_INTERRUPT_OPTIONS, STR_PREVIEW_INTERRUPTIBLE_BY_VMS });
	public static final boolean DEF_PREVIEW_INTERRUPTIBLE_BY_VMS = false;
	
	/**
	 * Agent client type settings: an overload flag and a value element, both under
	 * client_app_type; a missing or unknown value resolves to JAVA.
	 */
	public static final ClientAppType DEF_CLIENT_APP_TYPE = ClientAppType.JAVA;
	private static final boolean DEF_CLIENT_APP_TYPE_OVERLOAD = false;
	private static final String STR_CLIENT_APP_TYPE = "client_app_type";
	private static final String STR_CLIENT_APP_TYPE_OVERLOAD = "overload";
	private static final String STR_CLIENT_APP_TYPE_VALUE = "value";
	private static final String STR_CLIENT_APP_TYPE_OVERLOAD_PATH = makePath(new String[]{STR_CLIENT_APP_TYPE, STR_CLIENT_APP_TYPE_OVERLOAD});
	/**
	 * Package-private, unlike its sibling paths, so other classes in this package can address the
	 * client-type value element directly.
	 */
	static final String STR_CLIENT_APP_TYPE_VALUE_PATH = makePath(new String[]{STR_CLIENT_APP_TYPE, STR_CLIENT_APP_TYPE_VALUE});
	
	/**
	 * Supervisor client type mirrors the client_app_type layout under its own supervisor_app_type
	 * element and goes through the same getClientAppType helper.
	 */
	public static final ClientAppType DEF_SUPERVISOR_APP_TYPE = ClientAppType.JAVA;	
	private static final boolean DEF_SUPERVISOR_APP_TYPE_OVERLOAD = false;
	private static final String STR_SUPERVISOR_APP_TYPE = "supervisor_app_type";
	private static final String STR_SUPERVISOR_APP_TYPE_OVERLOAD = "overload";
	private static final String STR_SUPERVISOR_APP_TYPE_VALUE = "value";
	private static final String STR_SUPERVISOR_APP_TYPE_OVERLOAD_PATH = 
			makePath(new String[]{STR_SUPERVISOR_APP_TYPE, STR_SUPERVISOR_APP_TYPE_OVERLOAD});
	private static final String STR_SUPERVISOR_APP_TYPE_VALUE_PATH = makePath(new String[]{
			STR_SUPERVISOR_APP_TYPE, STR_SUPERVISOR_APP_TYPE_VALUE});
	
	private static final String STR_WEB_SESSION_EXPIRATION_OPTIONS = "web_session_expiration_options";
	private static final String STR_WEB_SESSION_EXPIRATION_ENABLED = "web_session_expiration_enabled";
	/**
	 * Path web_session_expiration_options, then web_session_expiration_enabled.
	 */
	public static final String STR_WEB_SESSION_EXPIRATION_ENABLED_PATH = 
			makePath(new String[]{STR_WEB_SESSION_EXPIRATION_OPTIONS, STR_WEB_SESSION_EXPIRATION_ENABLED});
	public static final boolean DEF_WEB_SESSION_EXPIRATION_ENABLED_FOR_OLD_DOMAINS = false;
	/**
	 * Both the getter's blank fallback and the value in createDefaultValueMap are true.
	 */
	public static final boolean DEF_WEB_SESSION_EXPIRATION_ENABLED = true;

	private static final String STR_WEB_SESSION_EXPIRATION_TIMEOUT = "web_session_expiration_timeout";
	private static final String STR_WEB_MAX_INACTIVE_TIME_PATH = 
			makePath(new String[]{STR_WEB_SESSION_EXPIRATION_OPTIONS, STR_WEB_SESSION_EXPIRATION_TIMEOUT});
	/**
	 * 8*60*60*1000 = 28,800,000 ms, which is eight hours. The product is computed in int, where it
	 * fits, and then widened to long.
	 */
	public static final long DEF_WEB_MAX_INACTIVE_TIME = 8*60*60*1000;

	private static final String STR_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION = "web_warn_time_before_session_expiration";
	private static final String STR_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION_PATH = 
			makePath(new String[]{STR_WEB_SESSION_EXPIRATION_OPTIONS, STR_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION});
	/**
	 * 20*60*1000 = 1,200,000 ms, which is twenty minutes; used only as a read fallback and not
	 * written by the default map.
	 */
	public static final long DEF_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION = 20*60*1000;
		
	public static final String STR_TIME_ZONE_DIALING = "time_zone_dialing";
	public static final String STR_TIME_ZONE_ASSIGNMENT = "time_zone_assignment";
	public static final String STR_STATE_DIALING_RULE = "state_dialing_rule";

	/**
	 * Both dialing settings live under time_zone_dialing, and their stored text is an enum name()
	 * of TimeZoneAssignment or StateDialingRule.
	 */
	public static final String STR_TIME_ZONE_ASSIGNMENT_PATH = makePath(new String[] {
		    STR_TIME_ZONE_DIALING, STR_TIME_ZONE_ASSIGNMENT });
    public static final String STR_STATE_DIALING_RULE_PATH = makePath(new String[] {
	    	STR_TIME_ZONE_DIALING, STR_STATE_DIALING_RULE });
	
	
	/**
	 * XMLConfig hook that writes every entry of createDefaultValueMap, overwriting anything
	 * already stored; updateDefaultSettings is the variant that writes only into blank entries.
	 */
	@Override
	protected void initDefaultVals() {
		try {
			Map<String,String> defaultValues = createDefaultValueMap();
			// Entries are written in HashMap iteration order, so if one write fails the loop stops
			// partway with an unpredictable subset already written, and the failure is only
			// logged.
			for (Map.Entry<String,String> entry : defaultValues.entrySet()) {
				String item = entry.getKey();
				setElemValue(item, entry.getValue());
			}
		} catch (XMLConfigException ex) {
			log.error(ex);
		}
	}
	
	/**
	 * Public entry point; it delegates to the package-private constructor with the class-wide
	 * logger.
	 */
	public DomainConfig(String config) throws XMLConfigException {
	    this(config, LOG);
	}

	/**
	 * Lets code in this package supply its own Logger; the config text goes to the superclass
	 * before the logger field is assigned.
	 */
	DomainConfig(String config, Logger log) throws XMLConfigException {
	    super(config);
	    this.log = log;
	}
	
	
	/**
	 * Shortcut for the three-argument form with no custom message, so a generated "Invalid integer
	 * value for <path>" message is logged instead.
	 */
	private int getIntValue(String path, int defaultValue) throws XMLConfigException {
	    return getIntValue(path, null, defaultValue);
	}
	
	/**
	 * Reads the element text and parses it as a decimal int. On NumberFormatException it logs the
	 * caller's message, or a generated one, together with the offending text, and returns
	 * defaultValue. Example: "12a" at the speed-of-answer path logs the custom message with
	 * Value="12a" and returns 20000. XMLConfigException from getElemValue is not caught here.
	 */
	private int getIntValue(String path, String errorMessage, int defaultValue) throws XMLConfigException {
        final String s = getElemValue(path);
        try {
            // Integer.parseInt also rejects null, empty text and values outside int range such as
            // "3000000000", so all of these take the logging and default path.
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            handleConfigException(errorMessage == null ?
                                        String.format("Invalid integer value for %1$s", path) :
                                        errorMessage, s);
        }
	    return defaultValue;
	}
	
	/**
	 * Shortcut for the three-argument form, which then logs "Invalid long value for <path>" on bad
	 * text.
	 */
	private long getLongValue(String path, long defaultValue) throws XMLConfigException {
	    return getLongValue(path, null, defaultValue);
	}
	
	/**
	 * Same flow as getIntValue but with Long.parseLong, so numbers beyond int range, such as
	 * millisecond durations, parse as long as they fit in a long.
	 */
	private long getLongValue(String path, String errorMessage, long defaultValue) throws XMLConfigException {
        final String s = getElemValue(path);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ex) {
            handleConfigException(errorMessage == null ?
                                        String.format("Invalid long value for %1$s", path) :
                                        errorMessage, s);

        }
	    return defaultValue;
	}
	
	/**
	 * Blank text, as judged by StrUtils.isBlank, yields defaultValue. Any other text goes to
	 * Boolean.parseBoolean, so only "true" in any letter case gives true, and text such as "yes"
	 * or "1" gives false rather than the default.
	 */
	private boolean getBooleanValue(String path, boolean defaultValue) {
	    try {
            final String s = getElemValue(path);
            if (StrUtils.isBlank(s)) {
            	return defaultValue;
            }
            return Boolean.parseBoolean(s);
        } catch (XMLConfigException e) {
            // This is internal error, something is wrong witch XML structure, so
            // don't fail silently
            throw new IllegalStateException("Bad XML internal state", e);
        }
    }
	
	/**
	 * Returns the stored text unchanged, with no blank check or fallback; XMLConfigException is
	 * rethrown as IllegalStateException, which getLivePersonAccountConfig and getLocalization
	 * catch.
	 */
	private String getStringValue(String path) {
	    try {
	        return getElemValue(path);
	    }
	    catch (XMLConfigException e) {
	        // This is internal error, something is wrong witch XML structure, so
	        // don't fail silently
	        throw new IllegalStateException("Bad XML internal state", e);
	    }
	}

	/**
	 * Blank text maps to null instead of an empty array; any other text is Base64-decoded, so
	 * callers must handle a null return for credentials that are not set.
	 */
	private byte[] getByteArray(String path) {
	    try {
            final String s = getElemValue(path);
            if (StrUtils.isBlank(s)) {
                return null;
            }
	        return Base64.decode(s);
	    }
	    catch (XMLConfigException e) {
	        // This is internal error, something is wrong witch XML structure, so
	        // don't fail silently
	        throw new IllegalStateException("Bad XML internal state", e);
	    }
	}

	/**
	 * A null array is passed on to setElemValue as null; anything else is stored as its Base64
	 * encoding, which getByteArray reverses.
	 */
	private void setByteArray(String path, byte[] value) throws XMLConfigException {
        final String s = value != null ? Base64.encode(value) : null;
        setElemValue(path, s);
	}

    /**
     * XMLConfigException reaches the caller; text that does not parse logs the custom message and
     * yields 20000.
     */
    public int getSpeedOfAnswer() throws XMLConfigException {
        return getIntValue(STR_SPEED_OF_ANSWER_PATH, 
                "Error converting speed_of_answer to integer. Returning default value.",
                DEF_SPEED_OF_ANSWER);
    }

    public void setSpeedOfAnswer(int value) throws XMLConfigException {
        setElemValue(STR_SPEED_OF_ANSWER_PATH, String.valueOf(value));
    }

    /**
     * Same contract as getSpeedOfAnswer, with 5000 as the fallback for text that does not parse.
     */
    public int getMinimumTime() throws XMLConfigException {
        return getIntValue(STR_MINIMUM_TIME_PATH, 
                "Error converting minimum_time to integer. Returning default value.",
                DEF_MINIMUM_TIME);
    }

    public void setMinimumTime(int value) throws XMLConfigException {
        setElemValue(STR_MINIMUM_TIME_PATH, String.valueOf(value));
    }
    
	/**
	 * A blank value gives false; a broken XML structure surfaces as IllegalStateException from
	 * getBooleanValue.
	 */
	public boolean getQCBOption() {
	    return getBooleanValue(STR_QCB_OPTION_PATH, DEF_QCB_OPTION);
	}

	public void setQCBOption(boolean value) throws XMLConfigException {
	    setElemValue(STR_QCB_OPTION_PATH, String.valueOf(value));
	}
	
	/**
	 * Returns 20 when the stored text is not an int; XMLConfigException propagates.
	 */
	public int getInternalCallQueueTimeOut() throws XMLConfigException {
        return getIntValue(STR_INT_CALL_QUEUE_TO_PATH, DEF_INT_CALL_QUEUE_TO);
	}
	
    public void setInternalCallQueueTimeOut(int val) throws XMLConfigException {
        setElemValue(STR_INT_CALL_QUEUE_TO_PATH, String.valueOf(val));
	}
    
    /**
     * The declared XMLConfigException cannot come from getBooleanValue, which wraps it in
     * IllegalStateException; a blank value gives true.
     */
    public boolean getInternalCallTransferSkillVm() throws XMLConfigException {
        return getBooleanValue(STR_INT_CALL_TRANSFER_SKILL_VM_PATH, DEF_INT_CALL_TRANSFER_SKILL_VM);
    }

    public void setInternalCallTransferSkillVm(boolean val) throws XMLConfigException {
        setElemValue(STR_INT_CALL_TRANSFER_SKILL_VM_PATH, String.valueOf(val));
    }


    /**
     * Returns 20 when the stored text is not an int.
     */
    public int getVmRingTimeout() throws XMLConfigException {
        return getIntValue(STR_VM_RING_TIMEOUT_PATH, DEF_VM_RING_TIMEOUT);
    }

    public void setVmRingTimeout(int val)  throws XMLConfigException{
        setElemValue(STR_VM_RING_TIMEOUT_PATH, String.valueOf(val));
    }
    
    public boolean getSendInitialEmail() {
        return getBooleanValue(STR_EMAIL_SEND_INITIAL_PATH, DEF_EMAIL_SEND_INITIAL);
    }

    /**
     * Unlike most setters, it logs the failure before rethrowing it as IllegalStateException.
     */
    public void setSendInitialEmail(boolean val) {
        try {
            setElemValue(STR_EMAIL_SEND_INITIAL_PATH, String.valueOf(val));
        }
        catch (XMLConfigException e) {
            log.error("Bad XmL!", e);
            throw new IllegalStateException("Bad XML internal state", e);

        }
        
    }
    /**
     * Two ways to reach the default of 80: text that does not parse, handled inside getIntValue,
     * and XMLConfigException while reading, which is caught here, logged with only the path, and
     * then falls through to the return below.
     */
    public int getEmailLineUtilizationThreshold()
    {
    	try {
			return getIntValue(STR_EMAIL_LINE_UTILIZATION_THRESHOLD_PATH, DEF_EMAIL_LINE_UTILIZATION_THRESHOLD);
		} catch (XMLConfigException e) {
			this.handleConfigException(STR_EMAIL_LINE_UTILIZATION_THRESHOLD_PATH);
		}
		return DEF_EMAIL_LINE_UTILIZATION_THRESHOLD;
    }
    
    public void setEmailLineUtilizationThreshold(int threshold)
    {
    	try {
			setElemValue(STR_EMAIL_LINE_UTILIZATION_THRESHOLD_PATH, String.valueOf(threshold));
		} catch (XMLConfigException e) {
			 throw new IllegalStateException("Bad XML internal state", e);
		}
    }
    
    /**
     * Returns the stored text exactly as getElemValue gives it; the empty string is substituted
     * only when reading raises XMLConfigException.
     */
    public String getEmailLineUtilizationEmails()
    {
    	try {
			return getElemValue(STR_EMAIL_LINE_UTILIZATION_EMAILS_PATH);
		} catch (XMLConfigException e) {
			this.handleConfigException(STR_EMAIL_LINE_UTILIZATION_EMAILS_PATH);
		}
    	return "";
    }
    
    public void setEmailLineUtilizationEmails(String emails)
    {
    	try {
			setElemValue(STR_EMAIL_LINE_UTILIZATION_EMAILS_PATH, emails);
		} catch (XMLConfigException e) {
			 throw new IllegalStateException("Bad XML internal state", e);
		}
    }
    
    /**
     * A blank value gives false, the same value createDefaultValueMap writes.
     */
    public boolean getReasonCodesEnabled() {
        return getBooleanValue(STR_REASON_CODES_ENABLED_PATH, DEF_REASON_CODE_ENABLED);
    }

    public void setReasonCodesEnabled(boolean enabled) {
        try {
            setElemValue(STR_REASON_CODES_ENABLED_PATH, String.valueOf(enabled));
        }
        catch (XMLConfigException e) {
            throw new IllegalStateException("Bad XML internal state", e);
        }
    }
    
	public boolean getShowDialAttempts() {
		return getBooleanValue(STR_SHOW_DIAL_ATTEMPTS_PATH, DEF_SHOW_DIAL_ATTEMPTS);
	}
	
	public void setShowDialAttempts(boolean enabled) {
		try {
			setElemValue(STR_SHOW_DIAL_ATTEMPTS_PATH, String.valueOf(enabled));
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}

	/**
	 * Reads the bare enhanced_call_logging element, so a blank value yields false even though the
	 * default map would write true.
	 */
	public boolean getIsEnhancedCallLoggingEnabled() {
		return getBooleanValue(STR_ENHANCED_CALL_LOGGING, DEF_ENHANCED_CALL_LOGGING);
	}
	
	public void setIsEnhancedCallLoggingEnabled(boolean enabled) {
		try {
			setElemValue(STR_ENHANCED_CALL_LOGGING, String.valueOf(enabled));
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}

	/**
	 * Returns the stored value as a long; the int default 0 is widened both for text that does not
	 * parse and for the XMLConfigException fallback below.
	 */
	public long getDefCampaignForManualCalls() {
		try {
			return getLongValue(STR_DEFAULT_CAMPAIGN_PATH, DEF_CAMPAIGN_FOR_MANUAL_CALLS);
		} catch (XMLConfigException e) {
			// Logged with an empty Value, since no text was read before the failure.
			this.handleConfigException("Exception while getting default campaign for manual calls.", "");
		}
		return DEF_CAMPAIGN_FOR_MANUAL_CALLS;
	}
	
	public void setDefCampaignForManualCalls(long campaign) {
		try {
			setElemValue(STR_DEFAULT_CAMPAIGN_PATH, String.valueOf(campaign));
		} catch (XMLConfigException e) {
			 throw new IllegalStateException("Bad XML internal state", e);
		}
	}
	
	/**
	 * A read failure throws IllegalStateException; a value that was read but is unusable is logged
	 * and replaced with SELECT_MANUALLY.
	 */
	public AssociatingManualCallMode getAssociatingManualCallMode() {
		final String mode;
		try {
			mode = getElemValue(STR_ASSOCIATING_MANUAL_CALLS_MODE_PATH);
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
		try {
			// valueOf is case-sensitive and throws NullPointerException for null and
			// IllegalArgumentException for unknown names. Both are RuntimeExceptions caught below,
			// so for example "use_default" logs and yields SELECT_MANUALLY.
			return AssociatingManualCallMode.valueOf(mode);
		} catch (RuntimeException e) {
			handleConfigException("Invalid enum value for mode", mode);
		}
		return DEF_ASSOCIATING_MANUAL_CALLS_MODE;
	}
	
	public void setAssociatingManualCallMode(AssociatingManualCallMode mode) {
		try {
			// mode.name() throws NullPointerException for a null mode before anything is written.
			setElemValue(STR_ASSOCIATING_MANUAL_CALLS_MODE_PATH, mode.name());
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}
	
	public boolean getMaySelectNone() {
		return getBooleanValue(STR_MAY_SELECT_NONE_PATH, DEF_MAY_SELECT_NONE);
	}

	public void setMaySelectNone(boolean enabled) {
		try {
			setElemValue(STR_MAY_SELECT_NONE_PATH, String.valueOf(enabled));
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}
	
	public boolean getDialpadBeforeConnection() {
		return getBooleanValue(STR_DIALPAD_BEFORE_CONNECTION, DEF_DIALPAD_BEFORE_CONNECTION);
	}

	/**
	 * Unlike the getter, it lets XMLConfigException reach the caller.
	 */
	public void setDialpadBeforeConnection(boolean val)  throws XMLConfigException {
		setElemValue(STR_DIALPAD_BEFORE_CONNECTION, String.valueOf(val));
	}
	
	/**
	 * Builds the value object from four separate reads. Each read applies its own fallback, so a
	 * bad client-type value still yields JAVA alongside the other three flags.
	 */
	public AgentMiscConfig getAgentMiscConfig() {
		boolean showDialAttempts = getShowDialAttempts();
		boolean dialpadBeforeConnection = getDialpadBeforeConnection();
		boolean clientAppTypeOverload = getClientAppTypeOverload();
		ClientAppType clientAppType = getClientAppType();
		return new AgentMiscConfig(showDialAttempts, dialpadBeforeConnection, clientAppTypeOverload, clientAppType);
	}

	/**
	 * A null or empty ID returns the shared US/Pacific instance; any other text is resolved on
	 * every call.
	 */
	public TimeZone getDefaultTimeZone() {
		try {
			String tzId = getElemValue(STR_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE_ID_PATH);
			if (tzId==null||tzId.length()<=0) {
				return DEF_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE;
			} else {
				// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt
				// stored ID yields GMT rather than the US/Pacific default.
				return TimeZone.getTimeZone(tzId);
			}
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}

	public void setDefaultTimeZone(TimeZone timeZone) {
		try {
			// timeZone.getID() throws NullPointerException for a null argument before anything is
			// written.
			setElemValue(STR_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE_ID_PATH, timeZone.getID());
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}

	
	
	/**
	 * Fills a map supplied by the caller instead of returning a new one. A missing
	 * dnis_prefixes_for_ani element leaves the map empty, and child nodes that are not elements
	 * are logged and skipped.
	 */
	public void getDnisPrefixesForAni(Map<String, String> destination) {
		// Clearing first means stale entries never survive, even when the element is missing or
		// the lookup fails.
		destination.clear();
		try {
			// With false the lookup does not create the element; a missing one raises
			// ElementNotExistException, which is caught below and leaves the map empty.
			Element elem = getElemByPath(STR_DNIS_PREFIXES_FOR_ANI, false);
			NodeList entries = elem.getChildNodes();
			for (int i = 0; i < entries.getLength(); i++)
				try {
					// Whitespace text nodes between entry elements are also children; the cast
					// fails for them, and they are logged and skipped.
					Element entry = (Element) entries.item(i);
					// getAttribute returns "" for an absent attribute, so an entry without ani
					// maps its prefix to "". A repeated prefix keeps the ani of the later entry.
					destination.put(
							entry.getAttribute(STR_DNIS_PREFIX), 
							entry.getAttribute(STR_ANI));
				} catch (ClassCastException e) {
					handleConfigException("invalid configuration element: " + entries.item(i), 
							entries.item(i).getNodeValue());
				}
		} catch (DuplicatePathException e) {
		    handleConfigException("Failed to get DNIS prefixes");
		} catch (ElementNotExistException e) {
			// value is not configured for this domain, just spin
		}
			
	}
	
	/**
	 * Replaces the whole map. The old element is removed first, and a new one is created only when
	 * source has entries, so passing an empty map clears the setting completely.
	 */
	public void setDnisPrefixesForAni(Map<String, String> source) {
		// Remove old
		try {
			Element elem = getElemByPath(STR_DNIS_PREFIXES_FOR_ANI, false);
			// The element is detached from its parent, which takes all of its entry children with
			// it.
			elem.getParentNode().removeChild(elem);
		} catch (DuplicatePathException e) {
			log.error("Failed to remove dnis_prefixes_for_ani", e);
			throw new IllegalStateException(
                    "Bad XML internal state. Failed to remove dnis_prefixes_for_ani", 
                    e);
		} catch (ElementNotExistException e) {
			// value was not configured for this domain, nothing to remove
		}
		if (source.size() > 0) {
			// Save new
			try {
				// With true the element is created if absent, which is needed because the removal
				// above has just deleted it.
				Element elem = getElemByPath(STR_DNIS_PREFIXES_FOR_ANI, true);
				for (Map.Entry<String, String> entry: source.entrySet()) {
					// Each mapping becomes one entry element with prefix and ani attributes,
					// appended in source's iteration order.
					Element xmlEntry = createElement(STR_DNIS_PREFIX_ENTRY);
					xmlEntry.setAttribute(STR_DNIS_PREFIX, entry.getKey());
					xmlEntry.setAttribute(STR_ANI, entry.getValue());
					elem.appendChild(xmlEntry);
				}
			} catch (XMLConfigException e) {
				log.error("Failed to save dnis_prefixes_for_ani", e);
				throw new IllegalStateException(
	                    "Bad XML internal state. Failed to save dnis_prefixes_for_ani", 
	                    e);
			}
		}
	}

	/**
	 * The negative-behaviour getters below share one pattern: XMLConfigException propagates, and
	 * text that does not parse logs and returns the matching DEF_ constant. Their setters turn
	 * XMLConfigException into IllegalStateException.
	 */
	public int getLongCallDuration() throws XMLConfigException {
		return getIntValue(STR_LONG_CALL_DURATION_PATH, 
                DomainConfig.DEF_LONG_CALL_DURATION);
	}

	public void setLongCallDuration(int interval) {
    	try {
    	    setElemValue(STR_LONG_CALL_DURATION_PATH, String.valueOf(interval));
    	} catch (XMLConfigException e) {
    		throw new IllegalStateException("Bad XML internal state", e);
    	}
	}

	public int getShortCallDuration() throws XMLConfigException {
		return getIntValue(STR_SHORT_CALL_DURATION_PATH, 
                DomainConfig.DEF_SHORT_CALL_DURATION);
	}

	public void setShortCallDuration(int interval) {
    	try {
    	    setElemValue(STR_SHORT_CALL_DURATION_PATH, String.valueOf(interval));
    	} catch (XMLConfigException e) {
    		throw new IllegalStateException("Bad XML internal state", e);
    	}
	}

	public int getLongACWTime() throws XMLConfigException {
		return getIntValue(STR_LONG_ACW_TIME_PATH, 
                DomainConfig.DEF_LONG_ACW_TIME);
	}

	public void setLongACWTime(int interval) {
    	try {
    	    setElemValue(STR_LONG_ACW_TIME_PATH, String.valueOf(interval));
    	} catch (XMLConfigException e) {
    		throw new IllegalStateException("Bad XML internal state", e);
    	}
	}
	
	public int getShortACWTime() throws XMLConfigException {
		return getIntValue(STR_SHORT_ACW_TIME_PATH, 
                DomainConfig.DEF_SHORT_ACW_TIME);
	}

	public void setShortACWTime(int interval) {
    	try {
    	    setElemValue(STR_SHORT_ACW_TIME_PATH, String.valueOf(interval));
    	} catch (XMLConfigException e) {
    		throw new IllegalStateException("Bad XML internal state", e);
    	}
	}
	
	public int getLongHoldDuration() throws XMLConfigException {
		return getIntValue(STR_LONG_HOLD_DURATION_PATH, 
                DomainConfig.DEF_LONG_HOLD_DURATION);
	}

	public void setLongHoldDuration(int interval) {
    	try {
    	    setElemValue(STR_LONG_HOLD_DURATION_PATH, String.valueOf(interval));
    	} catch (XMLConfigException e) {
    		throw new IllegalStateException("Bad XML internal state", e);
    	}
	}

	/**
	 * A blank value does not parse, so it also falls back to 300 through getIntValue.
	 */
	public int getLongParkDuration() throws XMLConfigException {
		return getIntValue(STR_LONG_PARK_DURATION_PATH, DomainConfig.DEF_LONG_PARK_DURATION);
	}

	public void setLongParkDuration(int interval) {
    	try {
    	    setElemValue(STR_LONG_PARK_DURATION_PATH, String.valueOf(interval));
    	} catch (XMLConfigException e) {
    		throw new IllegalStateException("Bad XML internal state", e);
    	}
	}
	/**
	 * Returns the raw stored string; the empty string appears only after an XMLConfigException,
	 * logged with the path.
	 */
	public String getMaintenanceNoticeNotificationEmails() {
        try {
            return getElemValue(STR_MAINTENANCE_NOTICE_NOTIFICATION_EMAILS_PATH);
        }
        catch (XMLConfigException e) {
            this.handleConfigException(STR_MAINTENANCE_NOTICE_NOTIFICATION_EMAILS_PATH);
        }
        return "";
    }

    public void setMaintenanceNoticeNotificationEmails(String emails) {
        try {
            setElemValue(STR_MAINTENANCE_NOTICE_NOTIFICATION_EMAILS_PATH, emails);
        }
        catch (XMLConfigException e) {
             throw new IllegalStateException("Bad XML internal state", e);
        }
    }

	/**
	 * Plain-text value returned as stored; only a broken XML structure raises, as
	 * IllegalStateException.
	 */
	public String getL360Username() {
	    try {
	        return getElemValue(STR_L360_USERNAME);
	    }
	    catch (XMLConfigException e) {
	        throw new IllegalStateException("Bad XML internal state", e);
	    }
	}
	
	public void setL360Username(String value) {
	    try {
	        setElemValue(STR_L360_USERNAME, value);
	    }
	    catch (XMLConfigException e) {
	        throw new IllegalStateException("Bad XML internal state", e);
	    }
	}
	
	/**
	 * Base64-decoded bytes, or null when the element is blank.
	 */
	public byte[] getL360Password() {
	    return getByteArray(STR_L360_PASSWORD);
	}
	
	public void setL360Password(byte[] value) {
	    try {
	        setByteArray(STR_L360_PASSWORD, value);
	    }
	    catch (XMLConfigException e) {
	        throw new IllegalStateException("Bad XML internal state", e);
	    }
	}
    
    /**
     * Both screen-pop flags read as false when blank, and their setters let XMLConfigException
     * through.
     */
    public boolean getL360AssignOnScreenPop() {
        return getBooleanValue(STR_L360_ASSIGN_ON_SCREENPOP, DEF_L360_ASSIGN_ON_SCREENPOP);
    }

    public void setL360AssignOnScreenPop(boolean val)  throws XMLConfigException{
        setElemValue(STR_L360_ASSIGN_ON_SCREENPOP, String.valueOf(val));
    }

    public boolean getL360ReassignOnScreenPop() {
        return getBooleanValue(STR_L360_REASSIGN_ON_SCREENPOP, DEF_L360_REASSIGN_ON_SCREENPOP);
    }

    public void setL360ReassignOnScreenPop(boolean val)  throws XMLConfigException{
        setElemValue(STR_L360_REASSIGN_ON_SCREENPOP, String.valueOf(val));
    }
	
    /**
     * Plain-text username; the related password, token, key and secret below are stored as Base64
     * and returned as bytes, or null when blank.
     */
    public String getSalesforceUsername() {
        try {
            return getElemValue(STR_SALESFORCE_USERNAME);
        }
        catch (XMLConfigException e) {
            throw new IllegalStateException("Bad XML internal state", e);
        }
    }
    
    public void setSalesforceUsername(String value) {
        try {
            setElemValue(STR_SALESFORCE_USERNAME, value);
        }
        catch (XMLConfigException e) {
            throw new IllegalStateException("Bad XML internal state", e);
        }
    }
    
    public byte[] getSalesforcePassword() {
        return getByteArray(STR_SALESFORCE_PASSWORD);
    }
    
    public void setSalesforcePassword(byte[] value) {
        try {
            setByteArray(STR_SALESFORCE_PASSWORD, value);
        }
        catch (XMLConfigException e) {
            throw new IllegalStateException("Bad XML internal state", e);
        }
    }
    
    public byte[] getSalesforceSecurityToken() {
        return getByteArray(STR_SALESFORCE_SECURITY_TOKEN);
    }

    public void setSalesforceSecurityToken(byte[] value) {
        try {
            setByteArray(STR_SALESFORCE_SECURITY_TOKEN, value);
        }
        catch (XMLConfigException e) {
            throw new IllegalStateException("Bad XML internal state", e);
        }
    }
    
    public byte[] getSalesforceConsumerKey() {
        return getByteArray(STR_SALESFORCE_CONSUMER_KEY);
    }

    public void setSalesforceConsumerKey(byte[] value) {
        try {
            setByteArray(STR_SALESFORCE_CONSUMER_KEY, value);
        }
        catch (XMLConfigException e) {
            throw new IllegalStateException("Bad XML internal state", e);
        }
    }
    
    public byte[] getSalesforceConsumerSecret() {
        return getByteArray(STR_SALESFORCE_CONSUMER_SECRET);
    }

    public void setSalesforceConsumerSecret(byte[] value) {
        try {
            setByteArray(STR_SALESFORCE_CONSUMER_SECRET, value);
        }
        catch (XMLConfigException e) {
            throw new IllegalStateException("Bad XML internal state", e);
        }
    }
    
    /**
     * A blank value gives false; the setter declares XMLConfigException instead of wrapping it.
     */
    public boolean getSalesforceEmailEnabled() {
        return getBooleanValue(STR_SALESFORCE_EMAIL_ENABLED, DEF_SALESFORCE_EMAIL_ENABLED);
    }

    public void setSalesforceEmailEnabled(boolean val)  throws XMLConfigException{
        setElemValue(STR_SALESFORCE_EMAIL_ENABLED, String.valueOf(val));
    }
    
    /**
     * Reads all five elements as raw text and wraps them in one config object. If any read fails,
     * the IllegalStateException is caught, logged, and null is returned, so callers must handle a
     * null result.
     */
    public LivePersonAccountConfig getLivePersonAccountConfig() {
        try {
            final String accountId = getStringValue(DomainConfig.STR_LIVE_PERSON_ACCOUNT_ID);
            final String appKey = getStringValue(DomainConfig.STR_LIVE_PERSON_APP_KEY);
            final String appSecret = getStringValue(DomainConfig.STR_LIVE_PERSON_APP_SECRET);
            final String accessToken = getStringValue(DomainConfig.STR_LIVE_PERSON_ACCESS_TOKEN);
            final String accessTokenSecret = getStringValue(DomainConfig.STR_LIVE_PERSON_ACCESS_TOKEN_SECRET);
            
            return new LivePersonAccountConfig(accountId, appKey, appSecret, accessToken, accessTokenSecret);
        } catch (IllegalStateException e) {
            log.error("Can't complete getLivePersonAccountConfig(), will return null value for configuration.");
            return null;
        }
    }
    
    /**
     * Writes the five fields one after another. An exception partway leaves the earlier fields
     * already written, and a null config throws NullPointerException before the first write.
     */
    public void setLivePersonAccountConfig(LivePersonAccountConfig config) throws XMLConfigException {
        setElemValue(DomainConfig.STR_LIVE_PERSON_ACCOUNT_ID, config.getAccountId());
        setElemValue(DomainConfig.STR_LIVE_PERSON_APP_KEY, config.getAppKey());
        setElemValue(DomainConfig.STR_LIVE_PERSON_APP_SECRET, config.getAppSecret());
        setElemValue(DomainConfig.STR_LIVE_PERSON_ACCESS_TOKEN, config.getAccessToken());
        setElemValue(DomainConfig.STR_LIVE_PERSON_ACCESS_TOKEN_SECRET, config.getAccessTokenSecret());
    }

    /**
     * Both overloads only log at error level and never throw, so each caller supplies its own
     * fallback value after calling one.
     */
    private void handleConfigException(String message, String value) {
        log.error(String.format("%1$s. Value=\"%2$s\"", message, value));
    }

    private void handleConfigException(String message) {
        log.error(message);
    }
    
    /**
     * Builds a new map on each call, mapping element paths to default text, so callers may change
     * the result freely. Numbers and booleans go in as String.valueOf text and enums as name().
     */
    private static final Map<String, String> createDefaultValueMap(){
		Map<String, String> defaultValues = new HashMap<String, String>();
		defaultValues.put(STR_ASSOCIATING_MANUAL_CALLS_MODE_PATH, DEF_ASSOCIATING_MANUAL_CALLS_MODE.name());
		defaultValues.put(STR_DEFAULT_CAMPAIGN_PATH, String.valueOf(DEF_CAMPAIGN_FOR_MANUAL_CALLS));
		defaultValues.put(STR_INT_CALL_QUEUE_TO_PATH, String.valueOf(DEF_INT_CALL_QUEUE_TO));
		defaultValues.put(STR_INT_CALL_TRANSFER_SKILL_VM_PATH, String.valueOf(DEF_INT_CALL_TRANSFER_SKILL_VM));
		defaultValues.put(STR_LONG_HOLD_DURATION_PATH, String.valueOf(DEF_LONG_HOLD_DURATION));
		defaultValues.put(STR_LONG_PARK_DURATION_PATH, String.valueOf(DEF_LONG_PARK_DURATION));
		defaultValues.put(STR_MAY_SELECT_NONE_PATH, String.valueOf(DEF_MAY_SELECT_NONE));
		defaultValues.put(STR_MINIMUM_TIME_PATH, String.valueOf(DEF_MINIMUM_TIME));
		defaultValues.put(STR_REASON_CODES_ENABLED_PATH, String.valueOf(DEF_REASON_CODE_ENABLED));
		defaultValues.put(STR_EMAIL_SEND_INITIAL_PATH, String.valueOf(DEF_EMAIL_SEND_INITIAL));
		defaultValues.put(STR_SHORT_ACW_TIME_PATH, String.valueOf(DEF_SHORT_ACW_TIME));
		defaultValues.put(STR_SHORT_CALL_DURATION_PATH, String.valueOf(DEF_SHORT_CALL_DURATION));
		defaultValues.put(STR_SHOW_DIAL_ATTEMPTS_PATH, String.valueOf(DEF_SHOW_DIAL_ATTEMPTS));
		defaultValues.put(STR_SPEED_OF_ANSWER_PATH, String.valueOf(DEF_SPEED_OF_ANSWER));
		defaultValues.put(STR_VM_RING_TIMEOUT_PATH, String.valueOf(DEF_VM_RING_TIMEOUT));
		defaultValues.put(STR_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE_ID_PATH, DEF_DEFAULT_TIME_ZONE_ID);
		// The value for newly filled documents is 95, while the getter's blank fallback is the
		// separate value 100.
		defaultValues.put(STR_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD_PATH, 
				String.valueOf(DEF_NEW_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD));
		// Writes true, while the getter's blank fallback for the same element is false.
		defaultValues.put(STR_ENHANCED_CALL_LOGGING, String.valueOf(DEF_NEW_DOMAIN_ENHANCED_CALL_LOGGING));
		defaultValues.put(STR_WEB_SESSION_EXPIRATION_ENABLED_PATH, String.valueOf(DEF_WEB_SESSION_EXPIRATION_ENABLED));
		defaultValues.put(STR_WEB_MAX_INACTIVE_TIME_PATH, String.valueOf(DEF_WEB_MAX_INACTIVE_TIME));
		defaultValues.put(STR_TIME_ZONE_ASSIGNMENT, TimeZoneAssignment.getDefault().name());
		defaultValues.put(STR_STATE_DIALING_RULE, StateDialingRule.getDefault().name());
		return defaultValues;
	}

    /**
     * Fills only the entries whose current text is blank, logs each change at info level, and
     * returns true if at least one was written. Example: if only minimum_time is empty, it writes
     * "5000" there and returns true; a second call then returns false.
     */
    public final boolean updateDefaultSettings() throws XMLConfigException{
		Map<String,String> defaultValues = createDefaultValueMap();
		boolean result = false;
		for (Map.Entry<String,String> entry : defaultValues.entrySet()) {
			String item = entry.getKey();
			// An XMLConfigException here stops the loop, leaving any blanks filled earlier in
			// HashMap order already written.
			String value = getElemValue(item);
			if (StrUtils.isBlank(value)) {
				setElemValue(item, entry.getValue());
				log.info("The value of \"" + item + "\" is updated to \" "+ entry.getValue() +"\"");
				result = true;
			}
		}
		return result;
	}

	
	/**
	 * Null or empty text gives 100. Otherwise the text is parsed with Integer.valueOf and unboxed,
	 * so "95" returns 95.
	 */
	public int getAutoCallsThreshold() {
		try {
			String thresholdStr = getElemValue(STR_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD_PATH);
			if (thresholdStr==null || thresholdStr.length()<=0) {
				return DomainConfig.DEF_OLD_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD;
			} else {
				return Integer.valueOf(thresholdStr);
			}
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}
	
	public void setAutoCallsThreshold(int threshold) {
		try {
			setElemValue(STR_OUTBOUND_LINES_AUTO_CALLS_THRESHOLD_PATH, String.valueOf(threshold));
		} catch (XMLConfigException e) {
			 throw new IllegalStateException("Bad XML internal state", e);
		}	
	}
	
	/**
	 * Returns the raw stored string; the empty string appears only when reading raises
	 * XMLConfigException.
	 */
	public String getPasswordChangedNotificationEmails() {
		try {
			return getElemValue(STR_PASSWORD_CHANGED_NOTIFICATION_EMAILS_PATH);
		}
		catch (XMLConfigException e) {
			this.handleConfigException(STR_PASSWORD_CHANGED_NOTIFICATION_EMAILS_PATH);
		}
		return "";
	}

	public void setPasswordChangedNotificationEmails(String emails) {
		try {
			setElemValue(STR_PASSWORD_CHANGED_NOTIFICATION_EMAILS_PATH, emails);
		}
		catch (XMLConfigException e) {
			 throw new IllegalStateException("Bad XML internal state", e);
		}
	}

    /**
     * Same contract as the other notification-email getters: raw text, or "" after a logged
     * XMLConfigException.
     */
    public String getLoginPstnNotificationEmails() {
        try {
            return getElemValue(STR_PSTN_LOGIN_NOTIFICATION_EMAILS_PATH);
        }
        catch (XMLConfigException e) {
            this.handleConfigException(STR_PSTN_LOGIN_NOTIFICATION_EMAILS_PATH);
        }
        return "";
    }

    public void setLoginPstnNotificationEmails(String emails) {
        try {
            setElemValue(STR_PSTN_LOGIN_NOTIFICATION_EMAILS_PATH, emails);
        }
        catch (XMLConfigException e) {
             throw new IllegalStateException("Bad XML internal state", e);
        }
    }
	
	/**
	 * Empty text and any name that is not a constant of RecordOnHoldType both give NONE, without
	 * logging; only a broken XML structure raises.
	 */
	public RecordOnHoldType getOnHoldRecordingType() {
		try {
			String recStr = getElemValue(STR_CONTINUE_ON_HOLD_RECORDING_PATH);
			if (recStr != null && recStr.length() > 0) {
				try {
					return Enum.valueOf(RecordOnHoldType.class, recStr);
				} catch (IllegalArgumentException iae) {
					/* just ignore */
				}
			}
			return RecordOnHoldType.NONE;
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}
	
	public void setOnHoldRecordingType(RecordOnHoldType recType) {
		try {
			// String.valueOf writes the text "null" for a null argument, which the getter then
			// cannot match to a constant, so it reads back as NONE.
			setElemValue(STR_CONTINUE_ON_HOLD_RECORDING_PATH, String.valueOf(recType));
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
	}
	
	/**
	 * Both preview-interrupt flags read as false when blank, and their setters let
	 * XMLConfigException through.
	 */
	public boolean getPreviewInterruptibleByCalls() {
		return getBooleanValue(STR_PREVIEW_INTERRUPTIBLE_BY_CALLS_PATH, DEF_PREVIEW_INTERRUPTIBLE_BY_CALLS);
	}
	
    public void setPreviewInterruptibleByCalls(boolean val)  throws XMLConfigException {
        setElemValue(STR_PREVIEW_INTERRUPTIBLE_BY_CALLS_PATH, String.valueOf(val));
    }
    
	public boolean getPreviewInterruptibleByVoicemails() {
		return getBooleanValue(STR_PREVIEW_INTERRUPTIBLE_BY_VMS_PATH, DEF_PREVIEW_INTERRUPTIBLE_BY_VMS);
	}
	
    public void setPreviewInterruptibleByVoicemails(boolean val)  throws XMLConfigException {
        setElemValue(STR_PREVIEW_INTERRUPTIBLE_BY_VMS_PATH, String.valueOf(val));
    }
    
    /**
     * Returns defaultCountryCode only when reading throws. A value read without error is returned
     * even if it is blank, so callers may receive an empty or null string.
     */
    public String getLocalization(String defaultCountryCode) {
		try {
			// getStringValue turns XMLConfigException into IllegalStateException, which the broad
			// catch below turns into the caller's default.
			return getStringValue(STR_LOCALIZATION_PATH);
		} catch (Exception e) {
			//if domain don't have such path, config don't has localization param.
			return defaultCountryCode;
		}
	}
	
	public void setLocalization(String val) throws XMLConfigException {
		setElemValue(STR_LOCALIZATION_PATH, val);
	}
	
	
	/**
	 * Declared after the methods that use them; static final fields are initialised when the class
	 * loads, before any instance exists, so the order in the source does not matter at run time.
	 */
	private static final String STR_PHONE_NUMBER_FORMAT = "phone_nuimber_format";
	private static final String STR_LOCALIZATION = "localization";
	private final static String STR_LOCALIZATION_PATH = makePath(new String[]{STR_PHONE_NUMBER_FORMAT, STR_LOCALIZATION});

	private static final String STR_LOCALIZED_NUMBER_DISPLAY_FORMAT = "localized_number_display_format";
	private final static boolean DEF_LOCALIZED_NUMBER_DISPLAY_FORMAT = false;
	private final static String STR_LOCALIZED_NUMBER_DISPLAY_FORMAT_PATH = makePath(new String[]{STR_PHONE_NUMBER_FORMAT, STR_LOCALIZED_NUMBER_DISPLAY_FORMAT});

	private static final String STR_LOCALIZED_CRM_CONNECTORS_FORMAT = "localized_crm_and_connectors_format";
	private final static boolean DEF_LOCALIZED_CRM_CONNECTORS_FORMAT = false;
	private final static String STR_LOCALIZED_CRM_CONNECTORS_FORMAT_PATH = makePath(new String[]{STR_PHONE_NUMBER_FORMAT, STR_LOCALIZED_CRM_CONNECTORS_FORMAT});
	
	/**
	 * Both localized-format flags sit under phone_nuimber_format and read as false when blank.
	 */
	public boolean getLocalizedNumberDisplayFormat() {
		return getBooleanValue(STR_LOCALIZED_NUMBER_DISPLAY_FORMAT_PATH, DEF_LOCALIZED_NUMBER_DISPLAY_FORMAT);
	}
	
    public void setLocalizedNumberDisplayFormat(boolean val) throws XMLConfigException {
        setElemValue(STR_LOCALIZED_NUMBER_DISPLAY_FORMAT_PATH, String.valueOf(val));
    }
    
	public boolean getLocalizedCRMAndConnectorsFormat() {
		return getBooleanValue(STR_LOCALIZED_CRM_CONNECTORS_FORMAT_PATH, DEF_LOCALIZED_CRM_CONNECTORS_FORMAT);
	}
	
    public void setLocalizedCRMAndConnectorsFormat(boolean val) throws XMLConfigException {
        setElemValue(STR_LOCALIZED_CRM_CONNECTORS_FORMAT_PATH, String.valueOf(val));
    }
    
    /**
     * A blank value gives false; getAgentMiscConfig includes this flag together with the resolved
     * client type.
     */
    public boolean getClientAppTypeOverload() {
    	return getBooleanValue(STR_CLIENT_APP_TYPE_OVERLOAD_PATH, DEF_CLIENT_APP_TYPE_OVERLOAD);
    }
    
    public void setClientAppTypeOverload(boolean val) throws XMLConfigException {
        setElemValue(STR_CLIENT_APP_TYPE_OVERLOAD_PATH, String.valueOf(val));
    }
    
    /**
     * Resolves the agent client type from client_app_type, then value, falling back to JAVA.
     */
    public ClientAppType getClientAppType() {
    	return getClientAppType(STR_CLIENT_APP_TYPE_VALUE_PATH, DEF_CLIENT_APP_TYPE);
    }

	/**
	 * Shared by the agent and supervisor getters. A read failure throws IllegalStateException,
	 * empty text logs at debug level and returns defaultValue, and text that is not a constant
	 * name logs at error level and returns defaultValue.
	 */
	private ClientAppType getClientAppType(String path, ClientAppType defaultValue) {
		final String type;
		try {
			type = getElemValue(path);
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
		if (!StrUtils.isEmpty(type)) {
			try {
				// valueOf matches names exactly, including letter case; any RuntimeException it
				// throws is treated as invalid configuration.
				return ClientAppType.valueOf(type);
			} catch (RuntimeException e) {
				handleConfigException("Invalid enum value for " + path, type);
				return defaultValue;
			}
		} else {
			log.debug(ClientAppType.class.getSimpleName()+" is not configured, lets use default value");
			return defaultValue;
		}
	}
    
    public void setClientAppType(ClientAppType type) throws XMLConfigException {
        // Stores type.name(); a null type throws NullPointerException before anything is written.
        setElemValue(STR_CLIENT_APP_TYPE_VALUE_PATH, type.name());
    }
    
    public boolean getSupervisorAppTypeOverload() {
    	return getBooleanValue(STR_SUPERVISOR_APP_TYPE_OVERLOAD_PATH, DEF_SUPERVISOR_APP_TYPE_OVERLOAD);
    }
    
    public void setSupervisorAppTypeOverload(boolean val) throws XMLConfigException {
        setElemValue(STR_SUPERVISOR_APP_TYPE_OVERLOAD_PATH, String.valueOf(val));
    }
    
    /**
     * Uses the same helper as the agent type but with the supervisor path, so missing or unknown
     * text falls back to JAVA.
     */
    public ClientAppType getSupervisorAppType() {
    	return getClientAppType(STR_SUPERVISOR_APP_TYPE_VALUE_PATH, DEF_SUPERVISOR_APP_TYPE);
    }
    
    public void setSupervisorAppType(ClientAppType type) throws XMLConfigException {
        setElemValue(STR_SUPERVISOR_APP_TYPE_VALUE_PATH, type.name());
    }
    
    /**
     * Reads true when the element is blank, the same value the default map writes.
     */
    public boolean getWebSessionExpirationEnabled() {
		return getBooleanValue(STR_WEB_SESSION_EXPIRATION_ENABLED_PATH, DEF_WEB_SESSION_EXPIRATION_ENABLED);
	}
	
	public void setWebSessionExpirationEnabled(boolean enable) throws XMLConfigException {
		setElemValue(STR_WEB_SESSION_EXPIRATION_ENABLED_PATH, String.valueOf(enable));
	}

	/**
	 * Text that does not parse and XMLConfigException both lead to 28,800,000 ms; the first is
	 * logged with the text, the second with only the path.
	 */
	public long getWebMaxInactiveTime() {
		try {
			return getLongValue(STR_WEB_MAX_INACTIVE_TIME_PATH, DEF_WEB_MAX_INACTIVE_TIME);
		} catch (XMLConfigException e) {
			handleConfigException(STR_WEB_MAX_INACTIVE_TIME_PATH);
		}
		return DEF_WEB_MAX_INACTIVE_TIME;
	}

	public void setWebMaxInactiveTime(long millis) throws XMLConfigException {
		setElemValue(STR_WEB_MAX_INACTIVE_TIME_PATH, String.valueOf(millis));
	}
	
	/**
	 * Same fallback handling as getWebMaxInactiveTime, with 1,200,000 ms as the default.
	 */
	public long getWebWarnTimeBeforeExpiration() {
		try {
			return getLongValue(STR_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION_PATH, DEF_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION);
		} catch (XMLConfigException e) {
			handleConfigException(STR_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION_PATH);
		}
		return DEF_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION;
	}
	
	public void setWebWarnTimeBeforeExpirtaion(long millis) throws XMLConfigException {
		setElemValue(STR_WEB_WARN_TIME_BEFORE_SESSION_EXPIRATION_PATH, String.valueOf(millis));
	}
	
	/**
	 * A read failure throws IllegalStateException; empty text logs at debug level, and an unknown
	 * name logs at error level, and both fall through to TimeZoneAssignment.getDefault().
	 */
	public TimeZoneAssignment getTimeZoneAssignment() {
		final String mode;
		try {
			mode = getElemValue(STR_TIME_ZONE_ASSIGNMENT_PATH);
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
		if (StrUtils.isNotEmpty(mode)) {
			try {
				return TimeZoneAssignment.valueOf(mode);
			} catch (RuntimeException e) {
				handleConfigException("Invalid enum value for "+STR_TIME_ZONE_ASSIGNMENT, mode);
			}
		} else {
			log.debug(TimeZoneAssignment.class.getSimpleName()+" is not configured, lets use default value");
		}
		return TimeZoneAssignment.getDefault();
	}
	
	public void setTimeZoneAssignment(TimeZoneAssignment value) throws XMLConfigException {
		// Stores value.name(), which the getter parses back with a case-sensitive valueOf.
		setElemValue(STR_TIME_ZONE_ASSIGNMENT_PATH, value.name());
	}
	
	/**
	 * Same shape as getTimeZoneAssignment: empty or unknown text resolves to
	 * StateDialingRule.getDefault(), and only a read failure throws.
	 */
	public StateDialingRule getStateDialingRule() {
		final String rule;
		try {
			rule = getElemValue(STR_STATE_DIALING_RULE_PATH);
		} catch (XMLConfigException e) {
			throw new IllegalStateException("Bad XML internal state", e);
		}
		if (StrUtils.isNotEmpty(rule)) {
			try {
				return StateDialingRule.valueOf(rule);
			} catch (RuntimeException e) {
				handleConfigException("Invalid enum value for "+STR_STATE_DIALING_RULE, rule);
			}
		} else {
			log.debug(StateDialingRule.class.getSimpleName()+" is not configured, lets use default value");
		}
		return StateDialingRule.getDefault();
	}
	
	public void setStateDialingRule(StateDialingRule rule) throws XMLConfigException {
		// Stores rule.name(); a null rule throws NullPointerException before anything is written.
		setElemValue(STR_STATE_DIALING_RULE_PATH, rule.name());
	}
	

}
