/*
 * Loads the supervisor client's UI text once, by key, from a Messages object made for this class's
 * fully qualified name, and exposes each string as a public static String. There are no methods,
 * so all the work happens in the static initializer. Java runs that initializer in textual order
 * the first time any field is read. MESSAGES is set first, and each later field calls its
 * getString with a key spelled exactly like the field's own name, so a field name and its resource
 * key must change together.
 */
package com.syratec.constants.client.supervisor;

import com.syratec.i18n.Messages;

/**
 * Holds only static state. Each value comes from a method call, so no field here is a compile-time
 * constant. None can serve as a switch case label or an annotation element value, and other
 * classes read each field at run time rather than inlining its text.
 */
public class UIConstants
{
   /**
    * Must stay the first static initializer. Java runs static initializers top to bottom, so a
    * String field declared above this line would see MESSAGES still null and throw
    * NullPointerException. Class initialization would then fail with ExceptionInInitializerError,
    * and every later access to any field would fail too. The argument is the full name
    * com.syratec.constants.client.supervisor.UIConstants, so renaming the class or moving its
    * package changes what Messages is asked for.
    */
   private static final Messages MESSAGES = Messages.getMessages(UIConstants.class.getName());
	
   /** Menu Items */
   public static String MENUITEM_LOGOUT_USER = MESSAGES.getString("MENUITEM_LOGOUT_USER");
	
   /**
    * The key always matches the field name letter for letter: MENUITEM_COUNT reads key
    * MENUITEM_COUNT. The compiler does not check the key, so a misspelled key only shows up when
    * getString runs for it during class initialization.
    */
   public static String MENUITEM_COUNT = MESSAGES.getString("MENUITEM_COUNT");
	
   public static String MENUITEM_PERCENTS = MESSAGES.getString("MENUITEM_PERCENTS");
	
   /**
    * Each menu label is fetched exactly once, when the class initializes. Reading
    * MENUITEM_RUN_REPORT later returns that stored String and does not call getString again.
    */
   public static String MENUITEM_RUN_REPORT = MESSAGES.getString("MENUITEM_RUN_REPORT");
	
   public static String MENUITEM_VIEW_REPORT_PROPERTIES = MESSAGES.getString("MENUITEM_VIEW_REPORT_PROPERTIES");
	
   public static String MENUITEM_MONITOR_CHAT_SESSION = MESSAGES.getString("MENUITEM_MONITOR_CHAT_SESSION");
	
   public static String MENUITEM_REQUEST_CHAT_WITH_USER = MESSAGES.getString("MENUITEM_REQUEST_CHAT_WITH_USER");
	
   public static String MENUITEM_END_CHAT_SESSION = MESSAGES.getString("MENUITEM_END_CHAT_SESSION");
	
   public static String MENUITEM_SEND_TEST_CALL_TO_SKILLS = MESSAGES.getString("MENUITEM_SEND_TEST_CALL_TO_SKILLS");
	
   public static String MENUITEM_SEND_MESSAGE_TO_USER = MESSAGES.getString("MENUITEM_SEND_MESSAGE_TO_USER");
	
   /**
    * The Menu Items heading above has no effect on these TITLE_ and BUTTON_ fields. Grouping under
    * a heading is layout only, and only the field name decides the key that is looked up.
    */
   public static String TITLE_ACTIVE_CHAT_SESSION = MESSAGES.getString("TITLE_ACTIVE_CHAT_SESSION");
	
   public static String BUTTON_MUTE = MESSAGES.getString("BUTTON_MUTE");
	
   public static String BUTTON_EXIT_CHAT = MESSAGES.getString("BUTTON_EXIT_CHAT");
	
   public static String BUTTON_EXPORT_TRANSCRIPT = MESSAGES.getString("BUTTON_EXPORT_TRANSCRIPT");
	
   /**
    * BUTTON_CLOSE is a separate key from BUTTON_EXIT_CHAT and BUTTON_MUTE, so each button text can
    * be changed in the resource data without touching the others.
    */
   public static String BUTTON_CLOSE = MESSAGES.getString("BUTTON_CLOSE");
	
   /** Column Headers */
   public static String COLUMN_TOTAL_RECORDS = MESSAGES.getString("COLUMN_TOTAL_RECORDS");
	
   /**
    * Many COLUMN_ fields have a TOOLTIP_ twin with the same suffix, such as COLUMN_SESSION_START
    * and TOOLTIP_SESSION_START. The pairing is by name only. Nothing in this class links the two
    * values, and some columns have no twin.
    */
   public static String COLUMN_SESSION_START = MESSAGES.getString("COLUMN_SESSION_START"); 
	
   public static String COLUMN_USERNAME = MESSAGES.getString("COLUMN_USERNAME");
	
   /**
    * COLUMN_DESCRIPTION has no TOOLTIP_DESCRIPTION field in this class. Adding one means declaring
    * a new field below MESSAGES whose name matches its key.
    */
   public static String COLUMN_DESCRIPTION = MESSAGES.getString("COLUMN_DESCRIPTION");
	
   public static String COLUMN_CUSTOMER = MESSAGES.getString("COLUMN_CUSTOMER");
	
   public static String COLUMN_SESSION_TYPE = MESSAGES.getString("COLUMN_SESSION_TYPE");
	
   /**
    * Neither COLUMN_ID nor COLUMN_SESSION_ID has a matching TOOLTIP_ field in this class.
    */
   public static String COLUMN_ID = MESSAGES.getString("COLUMN_ID");
	
   public static String COLUMN_SESSION_ID = MESSAGES.getString("COLUMN_SESSION_ID"); 
	
   public static String COLUMN_STATION_ID = MESSAGES.getString("COLUMN_STATION_ID");
	
   /**
    * COLUMN_CAMPAIGN and COLUMN_CAMPAIGN_NAME read different keys, so their texts can differ even
    * though the names overlap.
    */
   public static String COLUMN_CAMPAIGN = MESSAGES.getString("COLUMN_CAMPAIGN");
	
   /**
    * COLUMN_GROUP_ID, COLUMN_GROUP_SERIAL and COLUMN_GROUP_NAME are three separate keys. Each has
    * its own tooltip field further down, TOOLTIP_GROUP_ID, TOOLTIP_GROUP_SERIAL and
    * TOOLTIP_GROUP_NAME.
    */
   public static String COLUMN_GROUP_ID = MESSAGES.getString("COLUMN_GROUP_ID"); 
	
   public static String COLUMN_TOTAL_CHARGES = MESSAGES.getString("COLUMN_TOTAL_CHARGES");
	
   public static String COLUMN_START_TIME = MESSAGES.getString("COLUMN_START_TIME");
	
   public static String COLUMN_CALLS_ABANDONED = MESSAGES.getString("COLUMN_CALLS_ABANDONED");
	
   public static String COLUMN_CALLS_CONNECTED = MESSAGES.getString("COLUMN_CALLS_CONNECTED");
	
   public static String COLUMN_STATE_DURATION = MESSAGES.getString("COLUMN_STATE_DURATION");
	
   public static String COLUMN_NUM_NOT_READY = MESSAGES.getString("COLUMN_NUM_NOT_READY");
	
   public static String COLUMN_AGENTS_READY = MESSAGES.getString("COLUMN_AGENTS_READY");
   
   public static String COLUMN_FIRST_CALL_RESOLUTION = MESSAGES.getString("COLUMN_FIRST_CALL_RESOLUTION");
	
   public static String COLUMN_MODE = MESSAGES.getString("COLUMN_MODE");
	
   public static String COLUMN_LEADER = MESSAGES.getString("COLUMN_LEADER");
	
   public static String COLUMN_ENABLED = MESSAGES.getString("COLUMN_ENABLED"); 
	
   public static String COLUMN_CHAT_ID = MESSAGES.getString("COLUMN_CHAT_ID");
	
   public static String COLUMN_PARTICIPANTS = MESSAGES.getString("COLUMN_PARTICIPANTS");
	
   public static String COLUMN_STATE_SINCE = MESSAGES.getString("COLUMN_STATE_SINCE");
	
   public static String COLUMN_STATION = MESSAGES.getString("COLUMN_STATION"); 
	
   public static String COLUMN_CLASSNAME = MESSAGES.getString("COLUMN_CLASSNAME"); 
	
   public static String COLUMN_PROFILE = MESSAGES.getString("COLUMN_PROFILE"); 

   public static String COLUMN_REPORT_NAME = MESSAGES.getString("COLUMN_REPORT_NAME"); 
   	
   /**
    * The average-time columns pair with tooltips by suffix. COLUMN_AVG_HANDLE_TIME is the
    * exception: there is no TOOLTIP_AVG_HANDLE_TIME, only TOOLTIP_CAMPAIGN_AVG_HANDLE_TIME.
    */
   public static String COLUMN_AVG_NOT_READY_TIME = MESSAGES.getString("COLUMN_AVG_NOT_READY_TIME");
	
   public static String COLUMN_AVG_AVAIL_TIME = MESSAGES.getString("COLUMN_AVG_AVAIL_TIME");
	
   public static String COLUMN_AVG_CALL_TIME = MESSAGES.getString("COLUMN_AVG_CALL_TIME"); 
	
   public static String COLUMN_AVG_WRAP_TIME = MESSAGES.getString("COLUMN_AVG_WRAP_TIME");

   public static String COLUMN_AVG_HANDLE_TIME = MESSAGES.getString("COLUMN_AVG_HANDLE_TIME");
	
   public static String COLUMN_LONGEST_HOLD_TIME_TOTAL = MESSAGES.getString("COLUMN_LONGEST_HOLD_TIME_TOTAL");
	
   public static String COLUMN_LONGEST_HOLD_TIME_QUEUE = MESSAGES.getString("COLUMN_LONGEST_HOLD_TIME_QUEUE");
	
   public static String COLUMN_SERVICE_LEVEL_TALK = MESSAGES.getString("COLUMN_SERVICE_LEVEL_TALK"); 
	
   public static String COLUMN_SERVICE_LEVEL_QUEUE = MESSAGES.getString("COLUMN_SERVICE_LEVEL_QUEUE");
	
   /**
    * COLUMN_NO_PARTY_CONTACT_SYS and COLUMN_NO_PARTY_CONTACT_AGENT are two keys, but the only
    * tooltip field for them is TOOLTIP_NO_PARTY_CONTACT, which both suffixes leave out.
    */
   public static String COLUMN_NO_PARTY_CONTACT_SYS = MESSAGES.getString("COLUMN_NO_PARTY_CONTACT_SYS");
	
   public static String COLUMN_NO_PARTY_CONTACT_AGENT = MESSAGES.getString("COLUMN_NO_PARTY_CONTACT_AGENT"); 
	
   public static String COLUMN_AVG_SPEED_OF_ANSWER = MESSAGES.getString("COLUMN_AVG_SPEED_OF_ANSWER");
   
   public static String COLUMN_AVG_SESSION_TIME = MESSAGES.getString("COLUMN_AVG_SESSION_TIME");
   
   public static String COLUMN_AVG_IDLE_TIME = MESSAGES.getString("COLUMN_AVG_IDLE_TIME");
	
   public static String COLUMN_UTILIZATION = MESSAGES.getString("COLUMN_UTILIZATION");
	
   public static String COLUMN_OCCUPANCY = MESSAGES.getString("COLUMN_OCCUPANCY");  
	
   public static String COLUMN_TOTAL_CALLS = MESSAGES.getString("COLUMN_TOTAL_CALLS");
	
   public static String COLUMN_HANDLED_CALLS = MESSAGES.getString("COLUMN_HANDLED_CALLS"); 
	
   /**
    * COLUMN_CALL_TYPE, COLUMN_STATION_TYPE and COLUMN_SESSION_TYPE each have a tooltip of their
    * own. TOOLTIP_TYPE further down is a fourth, unsuffixed key.
    */
   public static String COLUMN_CALL_TYPE = MESSAGES.getString("COLUMN_CALL_TYPE"); 
	
   public static String COLUMN_STATION_TYPE = MESSAGES.getString("COLUMN_STATION_TYPE");
	
   public static String COLUMN_CAMPAIGN_NAME = MESSAGES.getString("COLUMN_CAMPAIGN_NAME");
	
   public static String COLUMN_CALL_CHARGES = MESSAGES.getString("COLUMN_CALL_CHARGES");
   
   public static String COLUMN_GROUP_SERIAL = MESSAGES.getString("COLUMN_GROUP_SERIAL");
	
   public static String COLUMN_GROUP_NAME = MESSAGES.getString("COLUMN_GROUP_NAME");
	
   public static String COLUMN_MAC_ADDRESS = MESSAGES.getString("COLUMN_MAC_ADDRESS");  
	
   /** Tooltips for the column headers */ 
   public static String TOOLTIP_SESSION_TYPE = MESSAGES.getString("TOOLTIP_SESSION_TYPE");
	
   /**
    * These TOOLTIP_ fields follow the same rule as the columns: each reads the key named exactly
    * like itself, once, at class initialization.
    */
   public static String TOOLTIP_STATION_TYPE = MESSAGES.getString("TOOLTIP_STATION_TYPE");
	
   public static String TOOLTIP_CALL_TYPE = MESSAGES.getString("TOOLTIP_CALL_TYPE");
	
   public static String TOOLTIP_STATION = MESSAGES.getString("TOOLTIP_STATION");
	
   public static String TOOLTIP_SESSION_START = MESSAGES.getString("TOOLTIP_SESSION_START");

   public static String TOOLTIP_START_TIME = MESSAGES.getString("TOOLTIP_START_TIME");
	
   public static String TOOLTIP_LONGEST_HOLD_TIME_TOTAL = MESSAGES.getString("TOOLTIP_LONGEST_HOLD_TIME_TOTAL");
	
   public static String TOOLTIP_CALLS_CONNECTED = MESSAGES.getString("TOOLTIP_CALLS_CONNECTED");
	
   public static String TOOLTIP_CALLS_ABANDONED = MESSAGES.getString("TOOLTIP_CALLS_ABANDONED");

   /**
    * TOOLTIP_CALLS_IN_QUEUE has no COLUMN_CALLS_IN_QUEUE counterpart here, unlike its neighbours
    * TOOLTIP_CALLS_CONNECTED and TOOLTIP_CALLS_ABANDONED.
    */
   public static String TOOLTIP_CALLS_IN_QUEUE = MESSAGES.getString("TOOLTIP_CALLS_IN_QUEUE");
	
   public static String TOOLTIP_STATE_DURATION = MESSAGES.getString("TOOLTIP_STATE_DURATION"); 
	
   public static String TOOLTIP_CUSTOMER = MESSAGES.getString("TOOLTIP_CUSTOMER");
	
   public static String TOOLTIP_FIRST_CALL_RESOLUTION = MESSAGES.getString("TOOLTIP_FIRST_CALL_RESOLUTION");
   
   public static String TOOLTIP_NUM_NOT_READY = MESSAGES.getString("TOOLTIP_NUM_NOT_READY");
	
   public static String TOOLTIP_MODE = MESSAGES.getString("TOOLTIP_MODE");
	
   public static String TOOLTIP_AGENTS_READY = MESSAGES.getString("TOOLTIP_AGENTS_READY");
	
   public static String TOOLTIP_LEADER = MESSAGES.getString("TOOLTIP_LEADER"); 
	
   public static String TOOLTIP_USERNAME = MESSAGES.getString("TOOLTIP_USERNAME");
	
   /**
    * TOOLTIP_FULL_NAME has no COLUMN_FULL_NAME field, and TOOLTIP_STATE further down has no
    * COLUMN_STATE.
    */
   public static String TOOLTIP_FULL_NAME = MESSAGES.getString("TOOLTIP_FULL_NAME"); 
	
   public static String TOOLTIP_STATE_SINCE = MESSAGES.getString("TOOLTIP_STATE_SINCE");
	
   public static String TOOLTIP_PARTICIPANTS = MESSAGES.getString("TOOLTIP_PARTICIPANTS"); 
	
   public static String TOOLTIP_TOTAL_RECORDS = MESSAGES.getString("TOOLTIP_TOTAL_RECORDS"); 

   public static String TOOLTIP_TOTAL_CALLS = MESSAGES.getString("TOOLTIP_TOTAL_CALLS");
	
   public static String TOOLTIP_STATE = MESSAGES.getString("TOOLTIP_STATE");
	
   public static String TOOLTIP_GROUP_ID = MESSAGES.getString("TOOLTIP_GROUP_ID"); 

   public static String TOOLTIP_PROFILE = MESSAGES.getString("TOOLTIP_PROFILE");
	
   public static String TOOLTIP_AVG_NOT_READY_TIME = MESSAGES.getString("TOOLTIP_AVG_NOT_READY_TIME");
	
   public static String TOOLTIP_AVG_AVAIL_TIME = MESSAGES.getString("TOOLTIP_AVG_AVAIL_TIME");
	
   public static String TOOLTIP_AVG_CALL_TIME = MESSAGES.getString("TOOLTIP_AVG_CALL_TIME");
	
   public static String TOOLTIP_AVG_WRAP_TIME = MESSAGES.getString("TOOLTIP_AVG_WRAP_TIME");

   /**
    * The five TOOLTIP_CAMPAIGN_ fields are separate keys from the plain TOOLTIP_AVG_ ones. For
    * example, TOOLTIP_CAMPAIGN_AVG_CALL_TIME and TOOLTIP_AVG_CALL_TIME can hold different text for
    * the same suffix.
    */
   public static String TOOLTIP_CAMPAIGN_AVG_CALL_TIME = MESSAGES.getString("TOOLTIP_CAMPAIGN_AVG_CALL_TIME");

   public static String TOOLTIP_CAMPAIGN_AVG_HANDLE_TIME = MESSAGES.getString("TOOLTIP_CAMPAIGN_AVG_HANDLE_TIME");

   public static String TOOLTIP_CAMPAIGN_AVG_WRAP_TIME = MESSAGES.getString("TOOLTIP_CAMPAIGN_AVG_WRAP_TIME");

   public static String TOOLTIP_CAMPAIGN_INBOUND_TOTAL_CALLS = MESSAGES.getString("TOOLTIP_CAMPAIGN_INBOUND_TOTAL_CALLS");

   public static String TOOLTIP_CAMPAIGN_OUTBOUND_TOTAL_CALLS = MESSAGES.getString("TOOLTIP_CAMPAIGN_OUTBOUND_TOTAL_CALLS");
	
   public static String TOOLTIP_OCCUPANCY = MESSAGES.getString("TOOLTIP_OCCUPANCY");
	
   public static String TOOLTIP_SERVICE_LEVEL_TALK = MESSAGES.getString("TOOLTIP_SERVICE_LEVEL_TALK");
	
   public static String TOOLTIP_LONGEST_HOLD_TIME_QUEUE = MESSAGES.getString("TOOLTIP_LONGEST_HOLD_TIME_QUEUE"); 
	
   public static String TOOLTIP_NO_PARTY_CONTACT = MESSAGES.getString("TOOLTIP_NO_PARTY_CONTACT");
	
   public static String TOOLTIP_SERVICE_LEVEL_QUEUE = MESSAGES.getString("TOOLTIP_SERVICE_LEVEL_QUEUE");
   
   public static String TOOLTIP_AVG_SPEED_OF_ANSWER = MESSAGES.getString("TOOLTIP_AVG_SPEED_OF_ANSWER");
   
   public static String TOOLTIP_AVG_SESSION_TIME = MESSAGES.getString("TOOLTIP_AVG_SESSION_TIME");
   
   public static String TOOLTIP_AVG_IDLE_TIME = MESSAGES.getString("TOOLTIP_AVG_IDLE_TIME");
	
   public static String TOOLTIP_HANDLED_CALLS = MESSAGES.getString("TOOLTIP_HANDLED_CALLS");   
	
   public static String TOOLTIP_CALL_CHARGES = MESSAGES.getString("TOOLTIP_CALL_CHARGES");
	
   public static String TOOLTIP_UTILIZATION = MESSAGES.getString("TOOLTIP_UTILIZATION"); 
	
   /**
    * TOOLTIP_TYPE reads its own key. It is not derived from TOOLTIP_CALL_TYPE,
    * TOOLTIP_STATION_TYPE or TOOLTIP_SESSION_TYPE.
    */
   public static String TOOLTIP_TYPE = MESSAGES.getString("TOOLTIP_TYPE");  
	
   public static String TOOLTIP_CAMPAIGN_NAME = MESSAGES.getString("TOOLTIP_CAMPAIGN_NAME"); 
	
   public static String TOOLTIP_GROUP_NAME = MESSAGES.getString("TOOLTIP_GROUP_NAME");
	
   public static String TOOLTIP_GROUP_SERIAL = MESSAGES.getString("TOOLTIP_GROUP_SERIAL");
	
   public static String TOOLTIP_MAC_ADDRESS = MESSAGES.getString("TOOLTIP_MAC_ADDRESS");  
	
   public static String TOOLTIP_ENABLED = MESSAGES.getString("TOOLTIP_ENABLED");
   
   /** Parameter panel tool tips. */
   public static String PARAM_TOOLTIP_GAUGE = MESSAGES.getString("PARAM_TOOLTIP_GAUGE");

   /**
    * The following are the tab titles.
    */
   public static String TAB_GENERAL =
         MESSAGES.getString("TAB_GENERAL");

   /**
    * Each tab title is an independent key, so TAB_DISPOSITION_TOTALS and TITLE_DISPOSITION_TOTALS
    * further down can differ.
    */
   public static String TAB_REPORTS =
         MESSAGES.getString("TAB_REPORTS");

   public static String TAB_CALL_TOTALS =
         MESSAGES.getString("TAB_CALL_TOTALS");

   public static String TAB_CAMPAIGN_TOTALS =
         MESSAGES.getString("TAB_CAMPAIGN_TOTALS");

   public static String TAB_DISPOSITION_TOTALS =
         MESSAGES.getString("TAB_DISPOSITION_TOTALS");

   /**
    * Titles/Headers for the tables
    */
   public static String TITLE_CAMPAIGN =
         MESSAGES.getString("TITLE_CAMPAIGN");

   /**
    * There are eight ALERT_TABLE_HEADER_ fields. They are separate fields rather than an array, so
    * nothing in this class fixes an order among them.
    */
   public static String ALERT_TABLE_HEADER_GAUGE = MESSAGES.getString("ALERT_TABLE_HEADER_GAUGE");
   public static String ALERT_TABLE_HEADER_COMPARISON = MESSAGES.getString("ALERT_TABLE_HEADER_COMPARISON");
   public static String ALERT_TABLE_HEADER_VALUE = MESSAGES.getString("ALERT_TABLE_HEADER_VALUE");
   public static String ALERT_TABLE_HEADER_PERCENT = MESSAGES.getString("ALERT_TABLE_HEADER_PERCENT");
   public static String ALERT_TABLE_HEADER_COLOR = MESSAGES.getString("ALERT_TABLE_HEADER_COLOR");
   public static String ALERT_TABLE_HEADER_EMAIL = MESSAGES.getString("ALERT_TABLE_HEADER_EMAIL");
   public static String ALERT_TABLE_HEADER_ALARM = MESSAGES.getString("ALERT_TABLE_HEADER_ALARM");
   public static String ALERT_TABLE_HEADER_ENABLE = MESSAGES.getString("ALERT_TABLE_HEADER_ENABLE");

   /**
    * The two alert tooltips are read separately from the TOOLTIP_ column group above, even though
    * they share its prefix.
    */
   public static String TOOLTIP_ALERT_SELECT_ALARM = MESSAGES.getString("TOOLTIP_ALERT_SELECT_ALARM");
   public static String TOOLTIP_ALERT_DELETE_ALARM = MESSAGES.getString("TOOLTIP_ALERT_DELETE_ALARM");
   
   /**
    * Each of these four ALARM_ fields reads its own key, and each value is an independent String.
    */
   public static String ALARM_PERIODICITY_PERIOD = MESSAGES.getString("ALARM_PERIODICITY_PERIOD");
   public static String ALARM_PERIODICITY_ONCE = MESSAGES.getString("ALARM_PERIODICITY_ONCE");
   public static String ALARM_INTERVAL_PREFICS = MESSAGES.getString("ALARM_INTERVAL_PREFICS");
   public static String ALARM_INTERVAL_SUFFICS = MESSAGES.getString("ALARM_INTERVAL_SUFFICS");
   
   /**
    * The DASHBOARD_INTERVAL_ pair uses different keys from the ALARM_INTERVAL_ pair, so the two
    * sets can change independently in the resource data.
    */
   public static String DASHBOARD_INTERVAL_PREFICS = MESSAGES.getString("DASHBOARD_INTERVAL_PREFICS");
   public static String DASHBOARD_INTERVAL_SUFFICS = MESSAGES.getString("DASHBOARD_INTERVAL_SUFFICS");
   
   public static String TITLE_ALERT_SETTINGS = MESSAGES.getString("TITLE_ALERT_SETTINGS");
   public static String TITLE_PREFERENCES_ALERTS = MESSAGES.getString("TITLE_PREFERENCES_ALERTS");
   public static String TITLE_PREFERENCES_DASHBOARD = MESSAGES.getString("TITLE_PREFERENCES_DASHBOARD");
   
   /**
    * Titles written across two lines behave the same as the one-line fields; the line break has no
    * effect on the lookup.
    */
   public static String TITLE_AGENT_STATISTICS =
         MESSAGES.getString("TITLE_AGENT_STATISTICS");

   public static String TITLE_CAMPAIGN_STATISTICS =
         MESSAGES.getString("TITLE_CAMPAIGN_STATISTICS");

   public static String TITLE_CAMPAIGN_STATE =
         MESSAGES.getString("TITLE_CAMPAIGN_STATE");

   public static String TITLE_CAMPAIGN_STATE_MENU =
         MESSAGES.getString("TITLE_CAMPAIGN_STATE_MENU");

   public static String TITLE_INSTALLED_REPORTS =
         MESSAGES.getString("TITLE_INSTALLED_REPORTS");

   public static String TITLE_DISPOSITION =
         MESSAGES.getString("TITLE_DISPOSITION");

   public static String TITLE_VERSION_STATION =
         MESSAGES.getString("TITLE_VERSION_STATION");

   public static String TITLE_MEMORY_USAGE =
         MESSAGES.getString("TITLE_MEMORY_USAGE");

   /**
    * Like every title here, TITLE_STATIONS_LICENSED is fixed text read once. It holds no value
    * computed at run time.
    */
   public static String TITLE_STATIONS_LICENSED =
         MESSAGES.getString("TITLE_STATIONS_LICENSED");

   public static String TITLE_DOMAIN_SUPERVISOR =
         MESSAGES.getString("TITLE_DOMAIN_SUPERVISOR");

   public static String TITLE_ACD_STATUS =
         MESSAGES.getString("TITLE_ACD_STATUS");

   public static String TITLE_CALL_TYPE =
         MESSAGES.getString("TITLE_CALL_TYPE");

   /**
    * Tooltips for the label.
    */
   public static String TOOL_TIP_CURRENTLY_CONNECTED =
         MESSAGES.getString("TOOL_TIP_CURRENTLY_CONNECTED");

   /**
    * These fields are spelled TOOL_TIP_ with an extra underscore, and their keys are spelled the
    * same way. A search for TOOLTIP_ will not find them.
    */
   public static String TOOL_TIP_NOT_CONNECTED =
         MESSAGES.getString("TOOL_TIP_NOT_CONNECTED");

   public static String TOOL_TIP_DOMAIN_LOGGED_INTO =
         MESSAGES.getString("TOOL_TIP_DOMAIN_LOGGED_INTO");

   public static String TOOL_TIP_TIME_RANGE_STATUS =
         MESSAGES.getString("TOOL_TIP_TIME_RANGE_STATUS");

   public static String TOOL_TIP_ROLLING_TIME_PERIOD_STATUS = MESSAGES.getString("TOOL_TIP_ROLLING_TIME_PERIOD_STATUS");

   public static String TOOL_TIP_FILTER_STATUS =
         MESSAGES.getString("TOOL_TIP_FILTER_STATUS");

   public static String TOOL_TIP_SOFTPHONE_STATUS =
         MESSAGES.getString("TOOL_TIP_SOFTPHONE_STATUS");

   /**
    * Row labels.
    */
   public static String TITLE_NONE = MESSAGES.getString("TITLE_NONE");
   /**
    * TITLE_NONE and LABEL_NO_DATA_AVAILABLE are two separate keys, so the text for each can be set
    * independently.
    */
   public static String LABEL_NO_DATA_AVAILABLE = MESSAGES.getString("LABEL_NO_DATA_AVAILABLE");

   public static String TITLE_AGENT_STATE =
         MESSAGES.getString("TITLE_AGENT_STATE");

   public static String TITLE_CONFIRM =
         MESSAGES.getString("TITLE_CONFIRM");

   /**
    * ROW_TOTAL shares the Row labels heading with TITLE_ fields. Its prefix differs, but it is
    * looked up the same way.
    */
   public static String ROW_TOTAL =
         MESSAGES.getString("ROW_TOTAL");

   /**
    * Title for dialogs.
    */
   public static String TITLE_AGENT_MENU =
         MESSAGES.getString("TITLE_AGENT_MENU");

   public static String TITLE_ACD_MENU =
         MESSAGES.getString("TITLE_ACD_MENU");

   public static String TITLE_REPORT_MENU =
         MESSAGES.getString("TITLE_REPORT_MENU");

   /**
    * TITLE_DISPOSITION_TOTALS and TITLE_DISPOSITION_TOTALS_FOR are distinct keys, as are
    * TITLE_TOTALS_FOR and TAB_CALL_TOTALS.
    */
   public static String TITLE_DISPOSITION_TOTALS =
         MESSAGES.getString("TITLE_DISPOSITION_TOTALS");

   public static String TITLE_TOTALS_FOR =
         MESSAGES.getString("TITLE_TOTALS_FOR");

   public static String TITLE_DISPOSITION_TOTALS_FOR =
         MESSAGES.getString("TITLE_DISPOSITION_TOTALS_FOR");

   /**
    * Each of these four campaign titles reads its own key, with no shared base string.
    */
   public static String TITLE_AUTODIAL_CAMPAIGN_STATISTICS = MESSAGES.getString("TITLE_AUTODIAL_CAMPAIGN_STATISTICS");
   public static String TITLE_INBOUND_CAMPAIGN_STATISTICS = MESSAGES.getString("TITLE_INBOUND_CAMPAIGN_STATISTICS");
   public static String TITLE_OUTBOUND_CAMPAIGN_STATISTICS = MESSAGES.getString("TITLE_OUTBOUND_CAMPAIGN_STATISTICS");
   public static String TITLE_OUTBOUND_CAMPAIGN_MANAGER = MESSAGES.getString("TITLE_OUTBOUND_CAMPAIGN_MANAGER");
   
   public static String TITLE_PD_SUPERVISOR_TOOLBAR = MESSAGES.getString("TITLE_PD_SUPERVISOR_TOOLBAR");

   /**
    * Title for a percented table entry.
    */
   public static String PERCENTED_TITLE =
         MESSAGES.getString("PERCENTED_TITLE");

   /** Title for Dialogs */
   public static String TITLE_FATAL_ERROR = MESSAGES.getString("TITLE_FATAL_ERROR");	

   /**
    * TITLE_FATAL_ERROR, just above, is loaded by the same static initializer as every other field.
    * If any single lookup in this class throws, that text becomes unreachable as well.
    */
   public static String TITLE_LOGIN =
         MESSAGES.getString("TITLE_LOGIN");

   public static String TITLE_PREFERENCES =
         MESSAGES.getString("TITLE_PREFERENCES");

   public static String TITLE_CHAT_MENU =
         MESSAGES.getString("TITLE_CHAT_MENU");

   public static String TITLE_USER_MENU =
         MESSAGES.getString("TITLE_USER_MENU");

   /**
    * TITLE_SENT_MESSAGE_HISTORY and TITLE_RECEIVED_MESSAGE_HISTORY are separate keys, not one base
    * string with a variant.
    */
   public static String TITLE_SENT_MESSAGE_HISTORY = 
         MESSAGES.getString("TITLE_SENT_MESSAGE_HISTORY");

   public static String TITLE_RECEIVED_MESSAGE_HISTORY =
         MESSAGES.getString("TITLE_RECEIVED_MESSAGE_HISTORY");

   public static String TITLE_SEND_MESSAGE =
         MESSAGES.getString("TITLE_SEND_MESSAGE");

   public static String TITLE_SESSION_HISTORY =
         MESSAGES.getString("TITLE_SESSION_HISTORY");

   public static String TITLE_ACTIVE_USER_SESSIONS =
         MESSAGES.getString("TITLE_ACTIVE_USER_SESSIONS");

   public static String TITLE_DASHBOARD_DIALOG =
         MESSAGES.getString("TITLE_DASHBOARD_DIALOG");

   public static String TITLE_DASHBOARD_TEMPLATE =
         MESSAGES.getString("TITLE_DASHBOARD_TEMPLATE");

   public static String TITLE_DASHBOARD_WORKSHEETS =
         MESSAGES.getString("TITLE_DASHBOARD_WORKSHEETS");

   /** Dashboard labels */
   public static String LABEL_DASHBOARD_TEMP_CREATED = MESSAGES.getString("LABEL_DASHBOARD_TEMP_CREATED");

   /**
    * Each dashboard status label is its own key. For example, LABEL_DASHBOARD_TEMP_CREATING and
    * LABEL_DASHBOARD_TEMP_CREATING_FAILED do not share text in this class.
    */
   public static String LABEL_DASHBOARD_TEMP_SAVING = MESSAGES.getString("LABEL_DASHBOARD_TEMP_SAVING");

   public static String LABEL_DASHBOARD_TEMP_CANCELED = MESSAGES.getString("LABEL_DASHBOARD_TEMP_CANCELED");	

   public static String LABEL_DASHBOARD_TEMP_CREATING = MESSAGES.getString("LABEL_DASHBOARD_TEMP_CREATING");	

   public static String LABEL_DASHBOARD_TEMP_CREATE = MESSAGES.getString("LABEL_DASHBOARD_TEMP_CREATE");	

   public static String LABEL_DASHBOARD_TEMP_CREATING_FAILED = MESSAGES.getString("LABEL_DASHBOARD_TEMP_CREATING_FAILED");	

   public static String LABEL_DASHBOARD_TEMP_WORKSHEET = MESSAGES.getString("LABEL_DASHBOARD_TEMP_WORKSHEET");	

   public static String LABEL_DASHBOARD_PREF_PERIODICALLY = MESSAGES.getString("LABEL_DASHBOARD_PREF_PERIODICALLY");	

   public static String LABEL_DASHBOARD_PREF_IMMEDIATELY = MESSAGES.getString("LABEL_DASHBOARD_PREF_IMMEDIATELY");	

   public static String LABEL_DASHBOARD_BROWSE = MESSAGES.getString("LABEL_DASHBOARD_BROWSE");

   public static String LABEL_DASHBOARD_OPEN = MESSAGES.getString("LABEL_DASHBOARD_OPEN");

   public static String LABEL_DASHBOARD_EMBED = MESSAGES.getString("LABEL_DASHBOARD_EMBED");
   /**
    * LABEL_DASHBOARD_EMBED and LABEL_DASHBOARD_SEPARATE are read independently, and nothing here
    * ties one to the other.
    */
   public static String LABEL_DASHBOARD_SEPARATE = MESSAGES.getString("LABEL_DASHBOARD_SEPARATE");
   
   public static String LABEL_DASHBOARD_STATEMENT = MESSAGES.getString("LABEL_DASHBOARD_STATEMENT");
   public static String LABEL_DASHBOARD_MOREOPT = MESSAGES.getString("LABEL_DASHBOARD_MOREOPT");
   public static String LABEL_DASHBOARD_LESSOPT = MESSAGES.getString("LABEL_DASHBOARD_LESSOPT");

   /**
    * All ten COL_PREFS_ fields follow the field-equals-key rule, from COL_PREFS_BTN_ADD to
    * COL_PREFS_WINDOW_TITLE.
    */
   public static String COL_PREFS_BTN_ADD = MESSAGES.getString("COL_PREFS_BTN_ADD");
   public static String COL_PREFS_BTN_REMOVE = MESSAGES.getString("COL_PREFS_BTN_REMOVE");
   public static String COL_PREFS_BTN_DEFAULT = MESSAGES.getString("COL_PREFS_BTN_DEFAULT");
   public static String COL_PREFS_BTN_MOVE_UP = MESSAGES.getString("COL_PREFS_BTN_MOVE_UP");
   public static String COL_PREFS_BTN_MOVE_DOWN = MESSAGES.getString("COL_PREFS_BTN_MOVE_DOWN");
   public static String COL_PREFS_LBL_AVAIL_COLUMNS = MESSAGES.getString("COL_PREFS_LBL_AVAIL_COLUMNS");
   public static String COL_PREFS_LBL_SHOW_COLUMNS = MESSAGES.getString("COL_PREFS_LBL_SHOW_COLUMNS");
   public static String COL_PREFS_LBL_SELECT_COLUMNS_FROM = MESSAGES.getString("COL_PREFS_LBL_SELECT_COLUMNS_FROM");
   public static String COL_PREFS_TAB_TITLE = MESSAGES.getString("COL_PREFS_TAB_TITLE");
   public static String COL_PREFS_WINDOW_TITLE = MESSAGES.getString("COL_PREFS_WINDOW_TITLE");

   //**TitledBorder service labels**//
   public static String LABEL_TIME_RANGE = MESSAGES.getString("LABEL_TIME_RANGE");
   /**
    * These labels are read once, like the rest. LABEL_TIME_RANGE is a separate key from the
    * TIME_RANGE_ entries below.
    */
   public static String LABEL_SHIFT_START = MESSAGES.getString("LABEL_SHIFT_START");
   public static String LABEL_TIME_ZONE = MESSAGES.getString("LABEL_TIME_ZONE");

   //**Time range list labels**//
   public static String TIME_RANGE_LIFETIME = MESSAGES.getString("TIME_RANGE_LIFETIME");
   /**
    * There are six TIME_RANGE_ fields, declared in the order LIFETIME, DAY, WEEK, MONTH, SHIFT,
    * HOUR. They are plain fields, so any list built from them takes whatever order its builder
    * gives.
    */
   public static String TIME_RANGE_DAY = MESSAGES.getString("TIME_RANGE_DAY");
   public static String TIME_RANGE_WEEK = MESSAGES.getString("TIME_RANGE_WEEK");
   public static String TIME_RANGE_MONTH = MESSAGES.getString("TIME_RANGE_MONTH");
   public static String TIME_RANGE_SHIFT = MESSAGES.getString("TIME_RANGE_SHIFT");
   public static String TIME_RANGE_HOUR = MESSAGES.getString("TIME_RANGE_HOUR");   
}
