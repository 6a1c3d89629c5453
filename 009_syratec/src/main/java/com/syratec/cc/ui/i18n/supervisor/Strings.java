package com.syratec.cc.ui.i18n.supervisor;

import com.syratec.i18n.Messages;

/**
 * This class contains strings used by the Supervisor user interface. These correspond with
 * strings accessed by the methods of {@link com.syratec.i18n.Messages}.
 */
public class Strings {
	/**
	 * The message bundle is looked up by this class's fully qualified name, so moving or renaming
	 * the class changes which bundle is read. This field must stay above every string field.
	 * Static initializers run in textual order, and a field declared above it would call getString
	 * on a null reference while the class loads.
	 */
	private final static Messages MESSAGES = Messages.getMessages(Strings.class.getName());

	/**
	 * Each field is filled once, when the class is first initialized, using the key spelled the
	 * same as the field name. Later reads return that stored value, so a locale change after the
	 * class has loaded is not seen here unless a field is assigned again. When adding a string,
	 * keep the key identical to the field name so the two can be matched by search.
	 */
	public static String ACTION_ADD = MESSAGES.getString("ACTION_ADD");

	public static String ACTION_DASHBOARD_MENU = MESSAGES.getString("ACTION_DASHBOARD_MENU");

	/**
	 * This string and the next one belong to the dashboard menu named above them. Keep their keys
	 * in step with that menu key when renaming.
	 */
	public static String ACTION_DASHBOARD_NEW_ACTION = MESSAGES.getString("ACTION_DASHBOARD_NEW_ACTION");

	public static String ACTION_DASHBOARD_OPEN_ACTION = MESSAGES.getString("ACTION_DASHBOARD_OPEN_ACTION");

	public static String ACTION_DOWN = MESSAGES.getString("ACTION_DOWN");

	public static String ACTION_EDIT_AGENT_SKILLS = MESSAGES.getString("ACTION_EDIT_AGENT_SKILLS");

	public static String ACTION_FORCE_STOP_CAMPAIGN = MESSAGES.getString("ACTION_FORCE_STOP_CAMPAIGN");

	public static String ACTION_LIST_SUPERVISORS_MONITOR_AGENT = MESSAGES.getString("ACTION_LIST_SUPERVISORS_MONITOR_AGENT");

	public static String ACTION_MAKE_ECHO_CALL = MESSAGES.getString("ACTION_MAKE_ECHO_CALL");

	/**
	 * The three monitor mode labels (barge-in, silent, whisper) are read as a set. Adding a mode
	 * means adding a matching field and key here.
	 */
	public static String ACTION_MONITOR_MODE_BARGEIN = MESSAGES.getString("ACTION_MONITOR_MODE_BARGEIN");

	public static String ACTION_MONITOR_MODE_SILENT = MESSAGES.getString("ACTION_MONITOR_MODE_SILENT");

	public static String ACTION_MONITOR_MODE_WHISPER = MESSAGES.getString("ACTION_MONITOR_MODE_WHISPER");

	public static String ACTION_RANDOMLY_MONITOR_AGENTS = MESSAGES.getString("ACTION_RANDOMLY_MONITOR_AGENTS");

	public static String ACTION_RECORD_CALLS_THIS_SESSION = MESSAGES.getString("ACTION_RECORD_CALLS_THIS_SESSION");

	public static String ACTION_REFRESH = MESSAGES.getString("ACTION_REFRESH");

	public static String ACTION_REFRESH_RUNTIME_STATISTIC = MESSAGES.getString("ACTION_REFRESH_RUNTIME_STATISTIC");

	public static String ACTION_REMOVE = MESSAGES.getString("ACTION_REMOVE");

	public static String ACTION_REQUEST_CHAT_WITH_AGENT = MESSAGES.getString("ACTION_REQUEST_CHAT_WITH_AGENT");

	public static String ACTION_RESET_CAMPAIGN = MESSAGES.getString("ACTION_RESET_CAMPAIGN");

	public static String ACTION_RESET_DISPOSITIONS_IN_CAMPAIGN = MESSAGES.getString("ACTION_RESET_DISPOSITIONS_IN_CAMPAIGN");

	public static String ACTION_RESTART_STATION = MESSAGES.getString("ACTION_RESTART_STATION");

	public static String ACTION_ROLLING_TIME_PERIOD = MESSAGES.getString("ACTION_ROLLING_TIME_PERIOD");

	public static String ACTION_SEND_MESSAGE_TO_AGENT = MESSAGES.getString("ACTION_SEND_MESSAGE_TO_AGENT");

	public static String ACTION_SEND_TEST_CALL = MESSAGES.getString("ACTION_SEND_TEST_CALL");

	public static String ACTION_START_CAMPAIGN = MESSAGES.getString("ACTION_START_CAMPAIGN");

	public static String ACTION_START_STOP_MONITOR_AGENT = MESSAGES.getString("ACTION_START_STOP_MONITOR_AGENT");

	public static String ACTION_STOP_ALARM_PLAYING = MESSAGES.getString("ACTION_STOP_ALARM_PLAYING");

	public static String ACTION_STOP_CAMPAIGN = MESSAGES.getString("ACTION_STOP_CAMPAIGN");

	public static String ACTION_SWITCH_AGENT_VM_READY_VM_NOT_READY_STATE = MESSAGES.getString("ACTION_SWITCH_AGENT_VM_READY_VM_NOT_READY_STATE");

	public static String ACTION_UP = MESSAGES.getString("ACTION_UP");

	public static String ACTION_VIEW_ALL_GROUPS = MESSAGES.getString("ACTION_VIEW_ALL_GROUPS");

	public static String ACTION_VIEW_ALL_SKILLS = MESSAGES.getString("ACTION_VIEW_ALL_SKILLS");

	public static String ACTION_VIEW_CALLBACKS = MESSAGES.getString("ACTION_VIEW_CALLBACKS");

	public static String ACTION_VIEW_FILTER_AGENTS_BY_GROUPS = MESSAGES.getString("ACTION_VIEW_FILTER_AGENTS_BY_GROUPS");

	public static String ACTION_VIEW_FILTER_BY_SKILLS = MESSAGES.getString("ACTION_VIEW_FILTER_BY_SKILLS");

	public static String ACTION_VIEW_INDIVIDUAL_GROUPS = MESSAGES.getString("ACTION_VIEW_INDIVIDUAL_GROUPS");

	public static String ACTION_VIEW_INDIVIDUAL_SKILL = MESSAGES.getString("ACTION_VIEW_INDIVIDUAL_SKILL");

	public static String ACTION_VIEW_MESSAGES_RECEIVED = MESSAGES.getString("ACTION_VIEW_MESSAGES_RECEIVED");

	public static String ACTION_VIEW_MESSAGES_SENT = MESSAGES.getString("ACTION_VIEW_MESSAGES_SENT");

	public static String ACTION_VIEW_MY_GROUPS = MESSAGES.getString("ACTION_VIEW_MY_GROUPS");

	public static String ACTION_VIEW_MY_SKILLS = MESSAGES.getString("ACTION_VIEW_MY_SKILLS");

	public static String ACTION_VIEW_PARKED_CALLS = MESSAGES.getString("ACTION_VIEW_PARKED_CALLS");

	public static String ACTION_VIEW_PREFERENCES = MESSAGES.getString("ACTION_VIEW_PREFERENCES");

	public static String ACTION_VIEW_RANGE = MESSAGES.getString("ACTION_VIEW_RANGE");

	public static String ACTION_VIEW_SELECT_SHOWN_FIELDS = MESSAGES.getString("ACTION_VIEW_SELECT_SHOWN_FIELDS");

	public static String ACTION_VIEW_SESSION_HISTORY = MESSAGES.getString("ACTION_VIEW_SESSION_HISTORY");

	public static String ACTION_VIEW_SYSTEM_MESSAGE = MESSAGES.getString("ACTION_VIEW_SYSTEM_MESSAGE");

	public static String ACTION_VIEW_VOICEMAIL_RECORDINGS = MESSAGES.getString("ACTION_VIEW_VOICEMAIL_RECORDINGS");

	/**
	 * Fields with the CAPTION_ prefix hold window, tab and menu titles. The prefix is part of the
	 * bundle key, so changing it means renaming the key too.
	 */
	public static String CAPTION_ALARM_OPTIONS = MESSAGES.getString("CAPTION_ALARM_OPTIONS");

	public static String CAPTION_CAMPAIGN_LIST_STATS = MESSAGES.getString("CAPTION_CAMPAIGN_LIST_STATS");

	public static String CAPTION_COLOR_CODING_SETTINGS = MESSAGES.getString("CAPTION_COLOR_CODING_SETTINGS");

	public static String CAPTION_ECHO_CALL = MESSAGES.getString("CAPTION_ECHO_CALL");

	/**
	 * Title for the tab that lists details about lists
	 */
	public static String CAPTION_LIST_DETAILS_TAB = MESSAGES.getString("CAPTION_LIST_DETAILS_TAB");

	/**
	 * Title for worksheet that lists details about the calls of lists
	 */
	public static String CAPTION_LIST_DETAILS_WORKSHEET = MESSAGES.getString("CAPTION_LIST_DETAILS_WORKSHEET");

	/**
	 * Title for the tab that lists status information about lists
	 */
	public static String CAPTION_LIST_STATUS_TAB = MESSAGES.getString("CAPTION_LIST_STATUS_TAB");

	/**
	 * Title for worksheet that lists status information about lists
	 */
	public static String CAPTION_LIST_STATUS_WORKSHEET = MESSAGES.getString("CAPTION_LIST_STATUS_WORKSHEET");

	public static String CAPTION_OUTBOUND_CAMPAIGN_MGR_MENU = MESSAGES.getString("CAPTION_OUTBOUND_CAMPAIGN_MGR_MENU");

	public static String CAPTION_PARKED_CALLS = MESSAGES.getString("CAPTION_PARKED_CALLS");

	public static String CAPTION_PREFERENCES_COLOR_CODING = MESSAGES.getString("CAPTION_PREFERENCES_COLOR_CODING");

	public static String CAPTION_PROGRESS_MONITOR = MESSAGES.getString("CAPTION_PROGRESS_MONITOR");

	public static String CAPTION_PROGRESS_TAB = MESSAGES.getString("CAPTION_PROGRESS_TAB");

	public static String CAPTION_RANDOM_MONITORING = MESSAGES.getString("CAPTION_RANDOM_MONITORING");

	public static String CAPTION_SCC_PANEL = MESSAGES.getString("CAPTION_SCC_PANEL");

	public static String CAPTION_SELECT_ITEM = MESSAGES.getString("CAPTION_SELECT_ITEM");

	public static String CAPTION_STATISTICS_CHART = MESSAGES.getString("CAPTION_STATISTICS_CHART");

	public static String CHECK_PLAY_ALARM_FOR_FIRST_ALERT = MESSAGES.getString("CHECK_PLAY_ALARM_FOR_FIRST_ALERT");

	public static String CHECK_SHOW_SLEEPING_CAMPAIGNS_IN_OUTBOUND_CAMPAIGN_MGR = MESSAGES.getString("CHECK_SHOW_SLEEPING_CAMPAIGNS_IN_OUTBOUND_CAMPAIGN_MGR");

	/**
	 * This column title is paired with TOOLTIP_FCC_CALLS_CONNECTED further down. Keep the two keys
	 * in step when renaming.
	 */
	public static String COLUMN_FCC_CALLS_CONNECTED = MESSAGES.getString("COLUMN_FCC_CALLS_CONNECTED");

	public static String FILTER_STATUS = MESSAGES.getString("FILTER_STATUS");

	/**
	 * Tool tip for the list status bar in the lower right of the ACD call/voicemail tab.
	 */
	public static String FILTER_STATUS_TOOLTIP = MESSAGES.getString("FILTER_STATUS_TOOLTIP");

	/**
	 * This text is used together with FILTER_STATUS_TOOLTIP just above it. Renaming one key
	 * without the other splits the pair.
	 */
	public static String FILTER_STATUS_TOOLTIP_ANDMORE = MESSAGES.getString("FILTER_STATUS_TOOLTIP_ANDMORE");

	/**
	 * Checkbox checks whether dashboard agent selection change triggers user's notification.
	 */
	public static String LABEL_DASHBOARD_LOW_PRIORITY = MESSAGES.getString("LABEL_DASHBOARD_LOW_PRIORITY");

	public static String LABEL_MICROPHONE = MESSAGES.getString("LABEL_MICROPHONE");

	public static String LABEL_MUTE = MESSAGES.getString("LABEL_MUTE");

	public static String LABEL_SPEAKERS = MESSAGES.getString("LABEL_SPEAKERS");

	public static String OPTION_DISABLE_ALARMS = MESSAGES.getString("OPTION_DISABLE_ALARMS");

	/**
	 * Title for the label that hosts status of rolling time period updating (now it's either "Updating..." or empty)
	 */
	public static String ROLLING_TIME_PERIOD_STATUS = MESSAGES.getString("ROLLING_TIME_PERIOD_STATUS");

	/**
	 * Title on the label that shows on switching rolling time period
	 */
	public static String ROLLING_TIME_PERIOD_SWITCHING = MESSAGES.getString("ROLLING_TIME_PERIOD_SWITCHING");

	/**
	 * From here on, most X or X_COLUMN fields have a matching X_TOOLTIP field right after them.
	 * Adding a column title without its tooltip key breaks that pattern.
	 */
	public static String TEXT_ABANDON_CALL_RATE_COLUMN = MESSAGES.getString("TEXT_ABANDON_CALL_RATE_COLUMN");

	public static String TEXT_ABANDON_CALL_RATE_TOOLTIP = MESSAGES.getString("TEXT_ABANDON_CALL_RATE_TOOLTIP");

	public static String TEXT_AGENTS = MESSAGES.getString("TEXT_AGENTS");

	public static String TEXT_AGENTS_AVAILABLE = MESSAGES.getString("TEXT_AGENTS_AVAILABLE");

	/**
	 * Title for agent column in VM list: number (and total count) of agents waiting for the VM to be pushed to them
	 */
	public static String TEXT_AGENTS_IN_CALL_QUEUE = MESSAGES.getString("TEXT_AGENTS_IN_CALL_QUEUE");

	public static String TEXT_AGENTS_IN_CALL_QUEUE_TOOLTIP = MESSAGES.getString("TEXT_AGENTS_IN_CALL_QUEUE_TOOLTIP");

	/**
	 * Title for agent column in call list: number (and total count) of agents logged into station
	 */
	public static String TEXT_AGENTS_LOGGED_IN = MESSAGES.getString("TEXT_AGENTS_LOGGED_IN");

	public static String TEXT_AGENTS_LOGGED_IN_NOTE = MESSAGES.getString("TEXT_AGENTS_LOGGED_IN_NOTE");

	public static String TEXT_AGENTS_LOGGED_IN_TOOLTIP = MESSAGES.getString("TEXT_AGENTS_LOGGED_IN_TOOLTIP");

	public static String TEXT_AGENTS_NOT_READY_FOR_CALLS = MESSAGES.getString("TEXT_AGENTS_NOT_READY_FOR_CALLS");

	public static String TEXT_AGENTS_NOT_READY_FOR_CALLS_TOOLTIP = MESSAGES.getString("TEXT_AGENTS_NOT_READY_FOR_CALLS_TOOLTIP");

	/**
	 * Title for agent column in call list: number (and total count) of agents talking to a party
	 */
	public static String TEXT_AGENTS_ON_CALL = MESSAGES.getString("TEXT_AGENTS_ON_CALL");

	public static String TEXT_AGENTS_ON_CALL_TOOLTIP = MESSAGES.getString("TEXT_AGENTS_ON_CALL_TOOLTIP");

	/**
	 * Title for agent column in call list: number (and total count) of agents ready for calls
	 */
	public static String TEXT_AGENTS_READY_FOR_CALLS = MESSAGES.getString("TEXT_AGENTS_READY_FOR_CALLS");

	public static String TEXT_AGENTS_READY_FOR_CALLS_TOOLTIP = MESSAGES.getString("TEXT_AGENTS_READY_FOR_CALLS_TOOLTIP");

	/**
	 * Title for agent column in VM list: number (and total count) of agents ready to VMs
	 */
	public static String TEXT_AGENTS_READY_FOR_VMS = MESSAGES.getString("TEXT_AGENTS_READY_FOR_VMS");

	public static String TEXT_AGENTS_READY_FOR_VMS_TOOLTIP = MESSAGES.getString("TEXT_AGENTS_READY_FOR_VMS_TOOLTIP");

	/**
	 * The agent state strings come in groups of four: DURATION, DURATION_TOOLTIP, SINCE and
	 * SINCE_TOOLTIP. Each new state should add all four fields and keys.
	 */
	public static String TEXT_AGENT_AFTER_CALL_WORK_STATE_DURATION = MESSAGES.getString("TEXT_AGENT_AFTER_CALL_WORK_STATE_DURATION");

	public static String TEXT_AGENT_AFTER_CALL_WORK_STATE_DURATION_TOOLTIP = MESSAGES.getString("TEXT_AGENT_AFTER_CALL_WORK_STATE_DURATION_TOOLTIP");

	public static String TEXT_AGENT_AFTER_CALL_WORK_STATE_SINCE = MESSAGES.getString("TEXT_AGENT_AFTER_CALL_WORK_STATE_SINCE");

	public static String TEXT_AGENT_AFTER_CALL_WORK_STATE_SINCE_TOOLTIP = MESSAGES.getString("TEXT_AGENT_AFTER_CALL_WORK_STATE_SINCE_TOOLTIP");

	public static String TEXT_AGENT_CALLS_SKIPPED_IN_PREVIEW = MESSAGES.getString("TEXT_AGENT_CALLS_SKIPPED_IN_PREVIEW");

	public static String TEXT_AGENT_CALLS_SKIPPED_IN_PREVIEW_TOOLTIP = MESSAGES.getString("TEXT_AGENT_CALLS_SKIPPED_IN_PREVIEW_TOOLTIP");

	public static String TEXT_AGENT_LOGGED_OUT_STATE_DURATION = MESSAGES.getString("TEXT_AGENT_LOGGED_OUT_STATE_DURATION");

	public static String TEXT_AGENT_LOGGED_OUT_STATE_DURATION_TOOLTIP = MESSAGES.getString("TEXT_AGENT_LOGGED_OUT_STATE_DURATION_TOOLTIP");

	public static String TEXT_AGENT_LOGGED_OUT_STATE_SINCE = MESSAGES.getString("TEXT_AGENT_LOGGED_OUT_STATE_SINCE");

	public static String TEXT_AGENT_LOGGED_OUT_STATE_SINCE_TOOLTIP = MESSAGES.getString("TEXT_AGENT_LOGGED_OUT_STATE_SINCE_TOOLTIP");

	public static String TEXT_AGENT_MEDIA_AVAILABILITY = MESSAGES.getString("TEXT_AGENT_MEDIA_AVAILABILITY");

	public static String TEXT_AGENT_NOT_READY_STATE_DURATION = MESSAGES.getString("TEXT_AGENT_NOT_READY_STATE_DURATION");

	public static String TEXT_AGENT_NOT_READY_STATE_DURATION_TOOLTIP = MESSAGES.getString("TEXT_AGENT_NOT_READY_STATE_DURATION_TOOLTIP");

	public static String TEXT_AGENT_NOT_READY_STATE_SINCE = MESSAGES.getString("TEXT_AGENT_NOT_READY_STATE_SINCE");

	public static String TEXT_AGENT_NOT_READY_STATE_SINCE_TOOLTIP = MESSAGES.getString("TEXT_AGENT_NOT_READY_STATE_SINCE_TOOLTIP");

	public static String TEXT_AGENT_ON_CALL_STATE_DURATION = MESSAGES.getString("TEXT_AGENT_ON_CALL_STATE_DURATION");

	public static String TEXT_AGENT_ON_CALL_STATE_DURATION_TOOLTIP = MESSAGES.getString("TEXT_AGENT_ON_CALL_STATE_DURATION_TOOLTIP");

	public static String TEXT_AGENT_ON_CALL_STATE_SINCE = MESSAGES.getString("TEXT_AGENT_ON_CALL_STATE_SINCE");

	public static String TEXT_AGENT_ON_CALL_STATE_SINCE_TOOLTIP = MESSAGES.getString("TEXT_AGENT_ON_CALL_STATE_SINCE_TOOLTIP");

	public static String TEXT_AGENT_ON_HOLD_DURATION = MESSAGES.getString("TEXT_AGENT_ON_HOLD_DURATION");

	public static String TEXT_AGENT_ON_HOLD_DURATION_TOOLTIP = MESSAGES.getString("TEXT_AGENT_ON_HOLD_DURATION_TOOLTIP");

	public static String TEXT_AGENT_ON_HOLD_SINCE = MESSAGES.getString("TEXT_AGENT_ON_HOLD_SINCE");

	public static String TEXT_AGENT_ON_HOLD_SINCE_TOOLTIP = MESSAGES.getString("TEXT_AGENT_ON_HOLD_SINCE_TOOLTIP");

	public static String TEXT_AGENT_ON_PARK_DURATION = MESSAGES.getString("TEXT_AGENT_ON_PARK_DURATION");

	public static String TEXT_AGENT_ON_PARK_DURATION_TOOLTIP = MESSAGES.getString("TEXT_AGENT_ON_PARK_DURATION_TOOLTIP");

	public static String TEXT_AGENT_ON_PARK_SINCE = MESSAGES.getString("TEXT_AGENT_ON_PARK_SINCE");

	public static String TEXT_AGENT_ON_PARK_SINCE_TOOLTIP = MESSAGES.getString("TEXT_AGENT_ON_PARK_SINCE_TOOLTIP");

	public static String TEXT_AGENT_PARKED_CALLS = MESSAGES.getString("TEXT_AGENT_PARKED_CALLS");

	public static String TEXT_AGENT_READY_STATE_DURATION = MESSAGES.getString("TEXT_AGENT_READY_STATE_DURATION");

	public static String TEXT_AGENT_READY_STATE_DURATION_TOOLTIP = MESSAGES.getString("TEXT_AGENT_READY_STATE_DURATION_TOOLTIP");

	public static String TEXT_AGENT_READY_STATE_SINCE = MESSAGES.getString("TEXT_AGENT_READY_STATE_SINCE");

	public static String TEXT_AGENT_READY_STATE_SINCE_TOOLTIP = MESSAGES.getString("TEXT_AGENT_READY_STATE_SINCE_TOOLTIP");

	/**
	 * The reason code strings have DURATION and SINCE forms but no tooltip fields. Unlike the
	 * state groups above, they come in threes.
	 */
	public static String TEXT_AGENT_REASON_CODE = MESSAGES.getString("TEXT_AGENT_REASON_CODE");

	public static String TEXT_AGENT_REASON_CODE_DURATION = MESSAGES.getString("TEXT_AGENT_REASON_CODE_DURATION");

	public static String TEXT_AGENT_REASON_CODE_SINCE = MESSAGES.getString("TEXT_AGENT_REASON_CODE_SINCE");

	public static String TEXT_AGENT_STATE_BRACKET_MONITOR_MODE_BRACKET = MESSAGES.getString("TEXT_AGENT_STATE_BRACKET_MONITOR_MODE_BRACKET");

	public static String TEXT_ALERT = MESSAGES.getString("TEXT_ALERT");

	public static String TEXT_ALL_AGENT_GROUPS = MESSAGES.getString("TEXT_ALL_AGENT_GROUPS");

	public static String TEXT_ALL_SKILLS = MESSAGES.getString("TEXT_ALL_SKILLS");

	public static String TEXT_ALL_USERS = MESSAGES.getString("TEXT_ALL_USERS");

	public static String TEXT_ATTEMPTS_COLUMN = MESSAGES.getString("TEXT_ATTEMPTS_COLUMN");

	public static String TEXT_ATTEMPTS_TOOLTIP = MESSAGES.getString("TEXT_ATTEMPTS_TOOLTIP");

	/**
	 * Title for records column in VM list: number (and total count) of VM records available for an agent
	 */
	public static String TEXT_AVAIL_RECORDS_COLUMN = MESSAGES.getString("TEXT_AVAIL_RECORDS_COLUMN");

	public static String TEXT_AVAIL_RECORDS_TOOLTIP = MESSAGES.getString("TEXT_AVAIL_RECORDS_TOOLTIP");

	public static String TEXT_AVG_HOLD_TIME = MESSAGES.getString("TEXT_AVG_HOLD_TIME");

	public static String TEXT_AVG_HOLD_TIME_TOOLTIP = MESSAGES.getString("TEXT_AVG_HOLD_TIME_TOOLTIP");

	public static String TEXT_AVG_INTERNAL_CALL_TIME = MESSAGES.getString("TEXT_AVG_INTERNAL_CALL_TIME");

	public static String TEXT_AVG_INTERNAL_CALL_TIME_TOOLTIP = MESSAGES.getString("TEXT_AVG_INTERNAL_CALL_TIME_TOOLTIP");

	public static String TEXT_AVG_PREVIEW_TIME = MESSAGES.getString("TEXT_AVG_PREVIEW_TIME");

	public static String TEXT_AVG_PREVIEW_TIME_TOOLTIP = MESSAGES.getString("TEXT_AVG_PREVIEW_TIME_TOOLTIP");

	public static String TEXT_AVG_VM_PROCESSING_TIME = MESSAGES.getString("TEXT_AVG_VM_PROCESSING_TIME");

	public static String TEXT_AVG_VM_PROCESSING_TIME_TOOLTIP = MESSAGES.getString("TEXT_AVG_VM_PROCESSING_TIME_TOOLTIP");

	public static String TEXT_AVG_VM_READY_TIME = MESSAGES.getString("TEXT_AVG_VM_READY_TIME");

	public static String TEXT_AVG_VM_READY_TIME_TOOLTIP = MESSAGES.getString("TEXT_AVG_VM_READY_TIME_TOOLTIP");

	public static String TEXT_CALLBACKS_IN_QUEUE = MESSAGES.getString("TEXT_CALLBACKS_IN_QUEUE");

	public static String TEXT_CALLBACKS_IN_QUEUE_TOOLTIP = MESSAGES.getString("TEXT_CALLBACKS_IN_QUEUE_TOOLTIP");

	public static String TEXT_CALLS = MESSAGES.getString("TEXT_CALLS");

	public static String TEXT_CALLS_AGENT_COLUMN = MESSAGES.getString("TEXT_CALLS_AGENT_COLUMN");

	/**
	 * Tool tip for the agent column in ACD call Session List
	 */
	public static String TEXT_CALLS_AGENT_TOOLTIP = MESSAGES.getString("TEXT_CALLS_AGENT_TOOLTIP");

	public static String TEXT_CALLS_AND_VMS = MESSAGES.getString("TEXT_CALLS_AND_VMS");

	public static String TEXT_CALLS_IN_QUEUE = MESSAGES.getString("TEXT_CALLS_IN_QUEUE");

	public static String TEXT_CALLS_IN_QUEUE_TOOLTIP = MESSAGES.getString("TEXT_CALLS_IN_QUEUE_TOOLTIP");

	public static String TEXT_CAMPAIGNS = MESSAGES.getString("TEXT_CAMPAIGNS");

	public static String TEXT_CAMPAIGN_CALLS_SKIPPED_IN_PREVIEW = MESSAGES.getString("TEXT_CAMPAIGN_CALLS_SKIPPED_IN_PREVIEW");

	public static String TEXT_CAMPAIGN_CALLS_SKIPPED_IN_PREVIEW_TOOLTIP = MESSAGES.getString("TEXT_CAMPAIGN_CALLS_SKIPPED_IN_PREVIEW_TOOLTIP");

	public static String TEXT_CAMPAIGN_NAME = MESSAGES.getString("TEXT_CAMPAIGN_NAME");

	/**
	 * There are two abandon call rate tooltips for the campaign state, one carrying an EU suffix
	 * in its key. Both must exist in the bundle.
	 */
	public static String TEXT_CAMPSTATE_ABANDON_CALL_RATE_EU_TOOLTIP = MESSAGES.getString("TEXT_CAMPSTATE_ABANDON_CALL_RATE_EU_TOOLTIP");

	public static String TEXT_CAMPSTATE_ABANDON_CALL_RATE_TOOLTIP = MESSAGES.getString("TEXT_CAMPSTATE_ABANDON_CALL_RATE_TOOLTIP");

	public static String TEXT_CANCELLING = MESSAGES.getString("TEXT_CANCELLING");

	/**
	 * Title for the information window that displays the chat session statistics
	 */
	public static String TEXT_CHAT_SESSIONS = MESSAGES.getString("TEXT_CHAT_SESSIONS");

	public static String TEXT_CHOOSE_DESTINATION = MESSAGES.getString("TEXT_CHOOSE_DESTINATION");

	/**
	 * Caption for filters panel list item checkbox.
	 */
	public static String TEXT_COMPLETED_IN_IVR = MESSAGES.getString("TEXT_COMPLETED_IN_IVR");

	public static String TEXT_CONTACTED_COLUMN = MESSAGES.getString("TEXT_CONTACTED_COLUMN");

	public static String TEXT_CONTACTED_TOOLTIP = MESSAGES.getString("TEXT_CONTACTED_TOOLTIP");

	public static String TEXT_CONTAIN = MESSAGES.getString("TEXT_CONTAIN");

	/**
	 * Used in dashboard panel.  This text indicates the ability to add dashboard panels from templates.
	 */
	public static String TEXT_CREATING_DASHBOARD_TEMPLATE = MESSAGES.getString("TEXT_CREATING_DASHBOARD_TEMPLATE");

	public static String TEXT_CURRENT_CAMPAIGN_ACTION_COLUMN = MESSAGES.getString("TEXT_CURRENT_CAMPAIGN_ACTION_COLUMN");

	/**
	 * Tool tip for the current campaign action column in Progress Monitor tab
	 */
	public static String TEXT_CURRENT_CAMPAIGN_ACTION_TOOLTIP = MESSAGES.getString("TEXT_CURRENT_CAMPAIGN_ACTION_TOOLTIP");

	/**
	 * Used in dashboard panel file save/open dialogs. This text indicates the dashboard template file extension.
	 */
	public static String TEXT_DASHBOARD_FILE_EXTENSION = MESSAGES.getString("TEXT_DASHBOARD_FILE_EXTENSION");

	/**
	 * Used in dashboard panel file save dialog title.  This text indicates the saving of dashboard template.
	 */
	public static String TEXT_DASHBOARD_TEMPLATE_CREATION = MESSAGES.getString("TEXT_DASHBOARD_TEMPLATE_CREATION");

	/**
	 * Used in dashboard panel file open dialog title.  This text indicates the opening of dashboard template.
	 */
	public static String TEXT_DASHBOARD_TEMPLATE_OPENING = MESSAGES.getString("TEXT_DASHBOARD_TEMPLATE_OPENING");

	public static String TEXT_DIALED_ASAP_COLUMN = MESSAGES.getString("TEXT_DIALED_ASAP_COLUMN");

	public static String TEXT_DIALED_ASAP_TOOLTIP = MESSAGES.getString("TEXT_DIALED_ASAP_TOOLTIP");

	public static String TEXT_DIALED_LIST_CYCLE_COLUMN = MESSAGES.getString("TEXT_DIALED_LIST_CYCLE_COLUMN");

	public static String TEXT_DIALED_LIST_CYCLE_TOOLTIP = MESSAGES.getString("TEXT_DIALED_LIST_CYCLE_TOOLTIP");

	/**
	 * The fields with _COLUMN and _TOOLTIP suffixes from here on pair one column header with one
	 * tooltip. The bundle needs both keys for each pair.
	 */
	public static String TEXT_DISPOSITIONED_COLUMN = MESSAGES.getString("TEXT_DISPOSITIONED_COLUMN");

	public static String TEXT_DISPOSITIONED_TOOLTIP = MESSAGES.getString("TEXT_DISPOSITIONED_TOOLTIP");

	public static String TEXT_DISPOSITIONS_AXIS = MESSAGES.getString("TEXT_DISPOSITIONS_AXIS");

	public static String TEXT_DROPPED_CALLS_COLUMN = MESSAGES.getString("TEXT_DROPPED_CALLS_COLUMN");

	public static String TEXT_DROPPED_CALLS_TOOLTIP = MESSAGES.getString("TEXT_DROPPED_CALLS_TOOLTIP");

	/**
	 * Title for "Drop Call" column for the ACD Calls tab.
	 */
	public static String TEXT_DROP_CALL_COLUMN = MESSAGES.getString("TEXT_DROP_CALL_COLUMN");

	/**
	 * Tool tip for the "Drop Call" column in the ACD Calls tab.
	 */
	public static String TEXT_DROP_CALL_TOOLTIP = MESSAGES.getString("TEXT_DROP_CALL_TOOLTIP");

	/**
	 * The TEXT_EQUAL, TEXT_NOT_EQUAL, TEXT_CONTAIN, TEXT_NOT_CONTAIN, TEXT_LESS and TEXT_MORE
	 * fields are spread through the alphabetical order but form one group of comparison words.
	 */
	public static String TEXT_EQUAL = MESSAGES.getString("TEXT_EQUAL");

	public static String TEXT_FILLING_SMTH = MESSAGES.getString("TEXT_FILLING_SMTH");

	public static String TEXT_FINAL = MESSAGES.getString("TEXT_FINAL");

	public static String TEXT_FINALIZING = MESSAGES.getString("TEXT_FINALIZING");

	public static String TEXT_FIVE9_STATISTICAL_ALERT = MESSAGES.getString("TEXT_FIVE9_STATISTICAL_ALERT");

	public static String TEXT_FIVE9_STATISTICAL_ALERT_BODY = MESSAGES.getString("TEXT_FIVE9_STATISTICAL_ALERT_BODY");

	public static String TEXT_FULL_NAME = MESSAGES.getString("TEXT_FULL_NAME");

	public static String TEXT_INDIVIDUAL_AGENT_GROUPS = MESSAGES.getString("TEXT_INDIVIDUAL_AGENT_GROUPS");

	public static String TEXT_INDIVIDUAL_SKILLS = MESSAGES.getString("TEXT_INDIVIDUAL_SKILLS");

	public static String TEXT_INTERNAL_CALLS_COUNT = MESSAGES.getString("TEXT_INTERNAL_CALLS_COUNT");

	public static String TEXT_INTERNAL_CALLS_COUNT_TOOLTIP = MESSAGES.getString("TEXT_INTERNAL_CALLS_COUNT_TOOLTIP");

	public static String TEXT_IN_PROGRESS = MESSAGES.getString("TEXT_IN_PROGRESS");

	public static String TEXT_IVR_ERRORS = MESSAGES.getString("TEXT_IVR_ERRORS");

	public static String TEXT_LESS = MESSAGES.getString("TEXT_LESS");

	/**
	 * Caption for list dropdown entry containing all lists for a campaign in list details window
	 */
	public static String TEXT_LIST_DETAILS_ALL_LISTS = MESSAGES.getString("TEXT_LIST_DETAILS_ALL_LISTS");

	/**
	 * Caption for list "List" combo box label in list details window
	 */
	public static String TEXT_LIST_DETAILS_LIST = MESSAGES.getString("TEXT_LIST_DETAILS_LIST");

	/**
	 * Caption for list "Time Interval" combo box label in list details window
	 */
	public static String TEXT_LIST_DETAILS_TIME_INTERVAL = MESSAGES.getString("TEXT_LIST_DETAILS_TIME_INTERVAL");

	/**
	 * 10 minutes labels for list "Time Interval" combo box in list details window
	 */
	public static String TEXT_LIST_DETAILS_TIME_INTERVAL_10_MIN = MESSAGES.getString("TEXT_LIST_DETAILS_TIME_INTERVAL_10_MIN");

	/**
	 * 15 minutes labels for list "Time Interval" combo box in list details window
	 */
	public static String TEXT_LIST_DETAILS_TIME_INTERVAL_15_MIN = MESSAGES.getString("TEXT_LIST_DETAILS_TIME_INTERVAL_15_MIN");

	/**
	 * 1 hour labels for list "Time Interval" combo box in list details window
	 */
	public static String TEXT_LIST_DETAILS_TIME_INTERVAL_1_HOUR = MESSAGES.getString("TEXT_LIST_DETAILS_TIME_INTERVAL_1_HOUR");

	/**
	 * 2 hour labels for list "Time Interval" combo box in list details window
	 */
	public static String TEXT_LIST_DETAILS_TIME_INTERVAL_2_HOURS = MESSAGES.getString("TEXT_LIST_DETAILS_TIME_INTERVAL_2_HOURS");

	/**
	 * 30 minutes labels for list "Time Interval" combo box in list details window
	 */
	public static String TEXT_LIST_DETAILS_TIME_INTERVAL_30_MIN = MESSAGES.getString("TEXT_LIST_DETAILS_TIME_INTERVAL_30_MIN");

	/**
	 * 5 minutes labels for list "Time Interval" combo box in list details window
	 */
	public static String TEXT_LIST_DETAILS_TIME_INTERVAL_5_MIN = MESSAGES.getString("TEXT_LIST_DETAILS_TIME_INTERVAL_5_MIN");

	public static String TEXT_LIST_NAME = MESSAGES.getString("TEXT_LIST_NAME");

	public static String TEXT_LOCALIZATION_PREFERENCE_FOR_LOCALE = MESSAGES.getString("TEXT_LOCALIZATION_PREFERENCE_FOR_LOCALE");

	public static String TEXT_LOGGED_IN = MESSAGES.getString("TEXT_LOGGED_IN");

	public static String TEXT_LOGGED_OUT = MESSAGES.getString("TEXT_LOGGED_OUT");

	public static String TEXT_MISSED_CALLS_COLUMN = MESSAGES.getString("TEXT_MISSED_CALLS_COLUMN");

	public static String TEXT_MISSED_CALLS_TOOLTIP = MESSAGES.getString("TEXT_MISSED_CALLS_TOOLTIP");

	/**
	 * Showed in agent filter if a user can modify access to the skill
	 */
	public static String TEXT_MODIFY_OWN_SKILL = MESSAGES.getString("TEXT_MODIFY_OWN_SKILL");

	public static String TEXT_MONITOR_MODE = MESSAGES.getString("TEXT_MONITOR_MODE");

	public static String TEXT_MORE = MESSAGES.getString("TEXT_MORE");

	/**
	 * Showed in agent filter if a user can modify agent groups common for set of agents
	 */
	public static String TEXT_MY_AGENT_GROUPS = MESSAGES.getString("TEXT_MY_AGENT_GROUPS");

	/**
	 * Showed in agent filter if a user can modify skills common for set of users
	 */
	public static String TEXT_MY_SKILLS = MESSAGES.getString("TEXT_MY_SKILLS");

	public static String TEXT_NEW = MESSAGES.getString("TEXT_NEW");

	public static String TEXT_NOT_CONTAIN = MESSAGES.getString("TEXT_NOT_CONTAIN");

	public static String TEXT_NOT_EQUAL = MESSAGES.getString("TEXT_NOT_EQUAL");

	/**
	 * Caption for filters panel list when nothing is selected.
	 */
	public static String TEXT_NO_ITEMS_SELECTED = MESSAGES.getString("TEXT_NO_ITEMS_SELECTED");

	public static String TEXT_NO_PARTY_CONTACT_COLUMN = MESSAGES.getString("TEXT_NO_PARTY_CONTACT_COLUMN");

	public static String TEXT_NO_PARTY_CONTACT_TOOLTIP = MESSAGES.getString("TEXT_NO_PARTY_CONTACT_TOOLTIP");

	/**
	 * Used in schedulable actions panel title
	 */
	public static String TEXT_OPERATION_PLAY_ALARM = MESSAGES.getString("TEXT_OPERATION_PLAY_ALARM");

	/**
	 * Used in pie for tooltip
	 */
	public static String TEXT_OTHER_SMALL_PIE_SECTIONS = MESSAGES.getString("TEXT_OTHER_SMALL_PIE_SECTIONS");

	/**
	 * Title for average preview time column in Progress Monitor tab
	 */
	public static String TEXT_PREVIEW_TIME = MESSAGES.getString("TEXT_PREVIEW_TIME");

	/**
	 * Tool tip for the average preview time column in Progress Monitor tab
	 */
	public static String TEXT_PREVIEW_TIME_TOOLTIP = MESSAGES.getString("TEXT_PREVIEW_TIME_TOOLTIP");

	public static String TEXT_PROCESSED_VMS_COUNT = MESSAGES.getString("TEXT_PROCESSED_VMS_COUNT");

	public static String TEXT_PROCESSED_VMS_COUNT_TOOLTIP = MESSAGES.getString("TEXT_PROCESSED_VMS_COUNT_TOOLTIP");

	/**
	 * Range labels come in full and _SHORT forms for day, hour, month and week. Life and shift
	 * have only a full form.
	 */
	public static String TEXT_RANGE_DAY = MESSAGES.getString("TEXT_RANGE_DAY");

	public static String TEXT_RANGE_DAY_SHORT = MESSAGES.getString("TEXT_RANGE_DAY_SHORT");

	public static String TEXT_RANGE_HOUR = MESSAGES.getString("TEXT_RANGE_HOUR");

	public static String TEXT_RANGE_HOUR_SHORT = MESSAGES.getString("TEXT_RANGE_HOUR_SHORT");

	public static String TEXT_RANGE_LIFE = MESSAGES.getString("TEXT_RANGE_LIFE");

	public static String TEXT_RANGE_MONTH = MESSAGES.getString("TEXT_RANGE_MONTH");

	public static String TEXT_RANGE_MONTH_SHORT = MESSAGES.getString("TEXT_RANGE_MONTH_SHORT");

	public static String TEXT_RANGE_SHIFT = MESSAGES.getString("TEXT_RANGE_SHIFT");

	public static String TEXT_RANGE_WEEK = MESSAGES.getString("TEXT_RANGE_WEEK");

	public static String TEXT_RANGE_WEEK_SHORT = MESSAGES.getString("TEXT_RANGE_WEEK_SHORT");

	/**
	 * Title for the information window that displays the status of random monitoring
	 */
	public static String TEXT_RAN_MONITORING = MESSAGES.getString("TEXT_RAN_MONITORING");

	public static String TEXT_RECORDS = MESSAGES.getString("TEXT_RECORDS");

	public static String TEXT_RECORDS_AVAILABLE = MESSAGES.getString("TEXT_RECORDS_AVAILABLE");

	public static String TEXT_RECORD_ALL_CALLS_OPERATION_TIMED_OUT = MESSAGES.getString("TEXT_RECORD_ALL_CALLS_OPERATION_TIMED_OUT");

	public static String TEXT_REDIALED_TIMER_COLUMN = MESSAGES.getString("TEXT_REDIALED_TIMER_COLUMN");

	public static String TEXT_REDIALED_TIMER_TOOLTIP = MESSAGES.getString("TEXT_REDIALED_TIMER_TOOLTIP");

	public static String TEXT_REMOVE_LAST_SKILL = MESSAGES.getString("TEXT_REMOVE_LAST_SKILL");

	/**
	 * The rolling time period labels run from 5 minutes through 3 hours, plus today. The list
	 * details time intervals above stop at 2 hours and have no today entry, so the two sets are
	 * not interchangeable.
	 */
	public static String TEXT_ROLLING_TIME_PERIOD_10_MIN = MESSAGES.getString("TEXT_ROLLING_TIME_PERIOD_10_MIN");

	public static String TEXT_ROLLING_TIME_PERIOD_15_MIN = MESSAGES.getString("TEXT_ROLLING_TIME_PERIOD_15_MIN");

	public static String TEXT_ROLLING_TIME_PERIOD_1_HOUR = MESSAGES.getString("TEXT_ROLLING_TIME_PERIOD_1_HOUR");

	public static String TEXT_ROLLING_TIME_PERIOD_2_HOURS = MESSAGES.getString("TEXT_ROLLING_TIME_PERIOD_2_HOURS");

	public static String TEXT_ROLLING_TIME_PERIOD_30_MIN = MESSAGES.getString("TEXT_ROLLING_TIME_PERIOD_30_MIN");

	public static String TEXT_ROLLING_TIME_PERIOD_3_HOURS = MESSAGES.getString("TEXT_ROLLING_TIME_PERIOD_3_HOURS");

	public static String TEXT_ROLLING_TIME_PERIOD_5_MIN = MESSAGES.getString("TEXT_ROLLING_TIME_PERIOD_5_MIN");

	public static String TEXT_ROLLING_TIME_PERIOD_TODAY = MESSAGES.getString("TEXT_ROLLING_TIME_PERIOD_TODAY");

	public static String TEXT_RULE = MESSAGES.getString("TEXT_RULE");

	/**
	 * Used in Dashboard panel file save dialog.  This text indicates that the workbook now being saved to disk.
	 */
	public static String TEXT_SAVING_WORKBOOK = MESSAGES.getString("TEXT_SAVING_WORKBOOK");

	public static String TEXT_SCC_PANEL_UNAVAILABLE = MESSAGES.getString("TEXT_SCC_PANEL_UNAVAILABLE");

	/**
	 * Information message in filter panel
	 */
	public static String TEXT_SELECT_ITEM = MESSAGES.getString("TEXT_SELECT_ITEM");

	public static String TEXT_SKILLS = MESSAGES.getString("TEXT_SKILLS");

	/**
	 * Caption for filter panel item skill statistic
	 */
	public static String TEXT_SKILLS_WITH_PARAMETER = MESSAGES.getString("TEXT_SKILLS_WITH_PARAMETER");

	public static String TEXT_SKILL_CURRENT_LONGEST_QUEUE_TIME = MESSAGES.getString("TEXT_SKILL_CURRENT_LONGEST_QUEUE_TIME");

	public static String TEXT_SKILL_CURRENT_LONGEST_QUEUE_TIME_TOOLTIP = MESSAGES.getString("TEXT_SKILL_CURRENT_LONGEST_QUEUE_TIME_TOOLTIP");

	public static String TEXT_SKILL_LONGEST_QUEUE_TIME = MESSAGES.getString("TEXT_SKILL_LONGEST_QUEUE_TIME");

	public static String TEXT_SKILL_LONGEST_QUEUE_TIME_TOOLTIP = MESSAGES.getString("TEXT_SKILL_LONGEST_QUEUE_TIME_TOOLTIP");

	public static String TEXT_SKILL_NAME = MESSAGES.getString("TEXT_SKILL_NAME");

	public static String TEXT_SKILL_VOICEMAIL = MESSAGES.getString("TEXT_SKILL_VOICEMAIL");

	public static String TEXT_SKIPPED_IN_PREVIEW_COLUMN = MESSAGES.getString("TEXT_SKIPPED_IN_PREVIEW_COLUMN");

	public static String TEXT_SKIPPED_IN_PREVIEW_TOOLTIP = MESSAGES.getString("TEXT_SKIPPED_IN_PREVIEW_TOOLTIP");

	public static String TEXT_SKIPPED_TOOLTIP = MESSAGES.getString("TEXT_SKIPPED_TOOLTIP");

	public static String TEXT_SOUND_FILE_TOO_LARGE = MESSAGES.getString("TEXT_SOUND_FILE_TOO_LARGE");

	public static String TEXT_STATE = MESSAGES.getString("TEXT_STATE");

	/**
	 * Information pane title: number of active stations at moment
	 */
	public static String TEXT_STATIONS = MESSAGES.getString("TEXT_STATIONS");

	public static String TEXT_TEXT_STATE = MESSAGES.getString("TEXT_TEXT_STATE");

	public static String TEXT_TEXT_STATE_TOOLTIP = MESSAGES.getString("TEXT_TEXT_STATE_TOOLTIP");

	public static String TEXT_TIME = MESSAGES.getString("TEXT_TIME");

	/**
	 * Used in dashboard panel chart (graphical agent statistic)
	 */
	public static String TEXT_TIME_AXIS = MESSAGES.getString("TEXT_TIME_AXIS");

	/**
	 * user's time format label
	 */
	public static String TEXT_TIME_FORMAT = MESSAGES.getString("TEXT_TIME_FORMAT");

	/**
	 * 12 labels for user's time format selection
	 */
	public static String TEXT_TIME_FORMAT_12_HOUR = MESSAGES.getString("TEXT_TIME_FORMAT_12_HOUR");

	/**
	 * 24 labels for user's time format selection
	 */
	public static String TEXT_TIME_FORMAT_24_HOUR = MESSAGES.getString("TEXT_TIME_FORMAT_24_HOUR");

	public static String TEXT_TOTAL_AGENT_CALLS = MESSAGES.getString("TEXT_TOTAL_AGENT_CALLS");

	public static String TEXT_TOTAL_AGENT_CALLS_TOOLTIP = MESSAGES.getString("TEXT_TOTAL_AGENT_CALLS_TOOLTIP");

	public static String TEXT_TOTAL_INBOUND_CALLS = MESSAGES.getString("TEXT_TOTAL_INBOUND_CALLS");

	public static String TEXT_TOTAL_INBOUND_CALLS_TOOLTIP = MESSAGES.getString("TEXT_TOTAL_INBOUND_CALLS_TOOLTIP");

	public static String TEXT_TOTAL_INTERNAL_CALLS = MESSAGES.getString("TEXT_TOTAL_INTERNAL_CALLS");

	public static String TEXT_TOTAL_INTERNAL_CALLS_TOOLTIP = MESSAGES.getString("TEXT_TOTAL_INTERNAL_CALLS_TOOLTIP");

	public static String TEXT_TOTAL_OUTBOUND_CALLS = MESSAGES.getString("TEXT_TOTAL_OUTBOUND_CALLS");

	public static String TEXT_TOTAL_OUTBOUND_CALLS_TOOLTIP = MESSAGES.getString("TEXT_TOTAL_OUTBOUND_CALLS_TOOLTIP");

	public static String TEXT_TYPE = MESSAGES.getString("TEXT_TYPE");

	/**
	 * The unreachable column has a criteria caption and three reason labels (disabled numbers,
	 * DND/DNC, max attempts) in addition to its tooltip.
	 */
	public static String TEXT_UNREACHABLE_COLUMN = MESSAGES.getString("TEXT_UNREACHABLE_COLUMN");

	public static String TEXT_UNREACHABLE_CRITERIA = MESSAGES.getString("TEXT_UNREACHABLE_CRITERIA");

	public static String TEXT_UNREACHABLE_DISABLED_NUMBERS = MESSAGES.getString("TEXT_UNREACHABLE_DISABLED_NUMBERS");

	public static String TEXT_UNREACHABLE_DND_DNC = MESSAGES.getString("TEXT_UNREACHABLE_DND_DNC");

	public static String TEXT_UNREACHABLE_MAX_ATTEMPTS = MESSAGES.getString("TEXT_UNREACHABLE_MAX_ATTEMPTS");

	public static String TEXT_UNREACHABLE_TOOLTIP = MESSAGES.getString("TEXT_UNREACHABLE_TOOLTIP");

	public static String TEXT_USERNAME = MESSAGES.getString("TEXT_USERNAME");

	public static String TEXT_USERS = MESSAGES.getString("TEXT_USERS");

	/**
	 * user's name prompt for user details dialog when username exists but user settings are cleared
	 */
	public static String TEXT_USER_CHANGED_WARNING = MESSAGES.getString("TEXT_USER_CHANGED_WARNING");

	/**
	 * user's name prompt for user details dialog when user name is specified with specific profile
	 */
	public static String TEXT_USER_WITH_PROFILE_NOTICE = MESSAGES.getString("TEXT_USER_WITH_PROFILE_NOTICE");

	/**
	 * Title for an info window that shows visual IVR statistics like active IVR sessions
	 */
	public static String TEXT_VISUAL_IVR_SESSIONS = MESSAGES.getString("TEXT_VISUAL_IVR_SESSIONS");

	/**
	 * Title of an information pane: calls in VIVR queue column
	 */
	public static String TEXT_VIVR_CALLS_IN_QUEUE = MESSAGES.getString("TEXT_VIVR_CALLS_IN_QUEUE");

	/**
	 * Title for VIVR queue info panel tooltip: Calls in VIVR queue
	 */
	public static String TEXT_VIVR_CALLS_IN_QUEUE_TOOLTIP = MESSAGES.getString("TEXT_VIVR_CALLS_IN_QUEUE_TOOLTIP");

	/**
	 * The voicemail strings from here on mostly follow the same pairing as the call ones: a title
	 * field followed by a _TOOLTIP field.
	 */
	public static String TEXT_VMS = MESSAGES.getString("TEXT_VMS");

	public static String TEXT_VMS_IN_PROGRESS = MESSAGES.getString("TEXT_VMS_IN_PROGRESS");

	public static String TEXT_VMS_IN_PROGRESS_TOOLTIP = MESSAGES.getString("TEXT_VMS_IN_PROGRESS_TOOLTIP");

	public static String TEXT_VMS_IN_QUEUE = MESSAGES.getString("TEXT_VMS_IN_QUEUE");

	public static String TEXT_VMS_IN_QUEUE_TOOLTIP = MESSAGES.getString("TEXT_VMS_IN_QUEUE_TOOLTIP");

	public static String TEXT_VMS_QUEUED_TO_ACD = MESSAGES.getString("TEXT_VMS_QUEUED_TO_ACD");

	public static String TEXT_VMS_TOTAL = MESSAGES.getString("TEXT_VMS_TOTAL");

	public static String TEXT_VMS_TOTAL_TOOLTIP = MESSAGES.getString("TEXT_VMS_TOTAL_TOOLTIP");

	/**
	 * Of the voice state strings, the tooltip for TEXT_VOICE_STATE is declared after the SINCE
	 * pair, because the fields are kept in alphabetical order by name.
	 */
	public static String TEXT_VOICE_STATE = MESSAGES.getString("TEXT_VOICE_STATE");

	public static String TEXT_VOICE_STATE_SINCE = MESSAGES.getString("TEXT_VOICE_STATE_SINCE");

	public static String TEXT_VOICE_STATE_SINCE_TOOLTIP = MESSAGES.getString("TEXT_VOICE_STATE_SINCE_TOOLTIP");

	public static String TEXT_VOICE_STATE_TOOLTIP = MESSAGES.getString("TEXT_VOICE_STATE_TOOLTIP");

	/**
	 * Title for the label that hosts status of time range updating (now it's either "Updating..." or empty)
	 */
	public static String TIME_RANGE_STATUS = MESSAGES.getString("TIME_RANGE_STATUS");

	/**
	 * Title on the label that shows on switching time range in dashboard
	 */
	public static String TIME_RANGE_STATUS_SWITCHING = MESSAGES.getString("TIME_RANGE_STATUS_SWITCHING");

	/**
	 * Text for the ACD 'Add Skill' button.
	 */
	public static String TOOLTIP_ACTION_ADD = MESSAGES.getString("TOOLTIP_ACTION_ADD");

	/**
	 * Text for the ACD 'Move Skill Down' button.
	 */
	public static String TOOLTIP_ACTION_DOWN = MESSAGES.getString("TOOLTIP_ACTION_DOWN");

	/**
	 * Text for the ACD 'Remove Skill' button.
	 */
	public static String TOOLTIP_ACTION_REMOVE = MESSAGES.getString("TOOLTIP_ACTION_REMOVE");

	/**
	 * Text for the ACD 'Move Skill Up' button.
	 */
	public static String TOOLTIP_ACTION_UP = MESSAGES.getString("TOOLTIP_ACTION_UP");

	/**
	 * The TOOLTIP_ prefixed fields are standalone tooltips, not the _TOOLTIP partners of column
	 * titles earlier in the class.
	 */
	public static String TOOLTIP_DROPCALL_STATS = MESSAGES.getString("TOOLTIP_DROPCALL_STATS");

	public static String TOOLTIP_FCC_CALLS_CONNECTED = MESSAGES.getString("TOOLTIP_FCC_CALLS_CONNECTED");

	/**
	 * This tooltip and TOOLTIP_RATIO below it have no matching column title field in this class.
	 */
	public static String TOOLTIP_PRIORITY = MESSAGES.getString("TOOLTIP_PRIORITY");

	/**
	 * Tool tip for the column which shows the ratio between callbacks to whole queue length
	 */
	public static String TOOLTIP_RATIO = MESSAGES.getString("TOOLTIP_RATIO");
}
