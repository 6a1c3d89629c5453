/*
 * Holds the fixed string names of the gauges the supervisor UI shows, and builds the names of
 * per-disposition gauges on demand. Each fixed name is a slash-separated path whose leading
 * segment groups it with related names (agent state, agent stats, inbound, autodial and outbound
 * campaign stats, outbound manager state, list stats, ACD status, user sessions, stations, chat
 * sessions, campaign state, auxiliary) and whose last segment names the metric. Disposition gauge
 * names are not fixed. getDispositionGroups reports the four gauge groups that have them.
 * getDispositionGaugeName joins the "disposition/" prefix, a short group marker and a disposition
 * id. Nothing here changes after class loading.
 */
package com.syratec.cc.ui.supervisor.gauge;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * List all gauges to be shown on UI.
 */
public final class GaugeNames {

	/**
	 * Names under "agent/state/" describe an agent's live state. The string value, not the Java
	 * constant name, is what identifies a gauge, so renaming a constant is harmless but editing a
	 * value changes which gauge it refers to.
	 */
	public static final String AGENT_STATE_FULL_NAME = "agent/state/fullName";
	public static final String AGENT_STATE_CURRENT_VOICE_STATE = "agent/state/currentState";
	public static final String AGENT_STATE_STATE_SINCE = "agent/state/stateSince";
	public static final String AGENT_STATE_STATE_DURATION = "agent/state/stateDuration";

	/**
	 * Each state below comes as a pair of names: one ending in "Since" and one ending in
	 * "Duration". Keep the two members of a pair together when adding a new state, so both exist
	 * for it.
	 */
	public static final String AGENT_STATE_LOGGED_OUT_STATE_SINCE = "agent/state/loggedOutStateSince";
	public static final String AGENT_STATE_LOGGED_OUT_STATE_DURATION = "agent/state/loggedOutStateDuration";
	public static final String AGENT_STATE_NOT_READY_STATE_SINCE = "agent/state/notReadyStateSince";
	public static final String AGENT_STATE_NOT_READY_STATE_DURATION = "agent/state/notReadyStateDuration";
	public static final String AGENT_STATE_READY_STATE_SINCE = "agent/state/readyStateSince";
	public static final String AGENT_STATE_READY_STATE_DURATION = "agent/state/readyStateDuration";
	public static final String AGENT_STATE_AFTER_CALL_WORK_STATE_SINCE = "agent/state/afterCallWorkStateSince";
	public static final String AGENT_STATE_AFTER_CALL_WORK_STATE_DURATION = "agent/state/afterCallWorkStateDuration";
	public static final String AGENT_STATE_ON_CALL_STATE_SINCE = "agent/state/onCallStateSince";
	public static final String AGENT_STATE_ON_CALL_STATE_DURATION = "agent/state/onCallStateDuration";
	public static final String AGENT_STATE_ON_HOLD_SINCE = "agent/state/onHoldSince";
	public static final String AGENT_STATE_ON_HOLD_DURATION = "agent/state/onHoldDuraion";
	public static final String AGENT_STATE_ON_PARK_SINCE = "agent/state/onParkSince";
	public static final String AGENT_STATE_ON_PARK_DURATION = "agent/state/onParkDuration";

	/**
	 * Call type, campaign and customer are agent-state names alongside the time values above. They
	 * share the same "agent/state/" prefix.
	 */
	public static final String AGENT_STATE_CALL_TYPE = "agent/state/callType";
	public static final String AGENT_STATE_CAMPAIGN = "agent/state/campaign";
	public static final String AGENT_STATE_CUSTOMER = "agent/state/customer";

	/**
	 * Reason code has its own Since/Duration pair, listed in the opposite order to the pairs
	 * above. The order of declarations has no effect on the values.
	 */
	public static final String AGENT_STATE_MEDIA_AVAILABILITY = "agent/state/mediaAvailability";
	public static final String AGENT_STATE_PARKED_CALLS = "agent/state/parkedCalls";
	public static final String AGENT_STATE_REASON_CODE = "agent/state/reasonCode";
	public static final String AGENT_STATE_REASON_CODE_DURATION = "agent/state/reasonCodeDuration";
	public static final String AGENT_STATE_REASON_CODE_SINCE = "agent/state/reasonCodeSince";

	//text chat state
	public static final String AGENT_STATE_CURRENT_TEXT_STATE = "agent/state/textState";

	/**
	 * Names under "agent/stats/" are per-agent statistics. AGENT_STATS_FULL_NAME repeats the
	 * "fullName" suffix used in agent/state, so the two are told apart only by their middle
	 * segment.
	 */
	public static final String AGENT_STATS_FULL_NAME = "agent/stats/fullName";
	public static final String AGENT_STATS_AVERAGE_BREAK_TIME = "agent/stats/averageBreakTime";
	public static final String AGENT_STATS_AVERAGE_CALL_TIME = "agent/stats/averageCallTime";
	public static final String AGENT_STATS_AVERAGE_SESSION_TIME = "agent/stats/averageSessionTime";
	public static final String AGENT_STATS_AVERAGE_WRAP_TIME = "agent/stats/averageWrapTime";
	public static final String AGENT_STATS_NUM_BREAKS = "agent/stats/numBreaks";
	public static final String AGENT_STATS_TOTAL_CALLS = "agent/stats/totalCalls";
	public static final String AGENT_STATS_TOTAL_CALL_CHARGES = "agent/stats/totalCallCharges";
	public static final String AGENT_STATS_AVG_IDLE_TIME = "agent/stats/avgIdleTime";
	public static final String AGENT_STATS_AVG_INTERNAL_CALL_TIME = "agent/stats/avgInternalCallTime";
	public static final String AGENT_STATS_OCCUPANCY = "agent/stats/occupancy";
	public static final String AGENT_STATS_UTILIZATION = "agent/stats/utilization";

	public static final String AGENT_STATS_FIRST_CALL_RESOLUTION = "agent/stats/firstCallResolution";
	public static final String AGENT_STATS_INTERNAL_CALLS_COUNT = "agent/stats/internalCallsCount";

	/**
	 * Four call-count names split totals by direction. Note that AGENT_STATS_TOTAL_CALLS above is
	 * a separate name, "totalCalls", not one of these four.
	 */
	public static final String AGENT_STATS_TOTAL_AGENT_CALLS = "agent/stats/totalAgentCalls";
	public static final String AGENT_STATS_TOTAL_INBOUND_CALLS = "agent/stats/totalInboundCalls";
	public static final String AGENT_STATS_TOTAL_OUTBOUND_CALLS = "agent/stats/totalOutboundCalls";
	public static final String AGENT_STATS_TOTAL_INTERNAL_CALLS = "agent/stats/totalInternalCalls";

	public static final String AGENT_STATS_AVG_VM_PROCESSING_TIME = "agent/stats/avgVmProcessingTime";
	public static final String AGENT_STATS_AVG_VM_READY_TIME = "agent/stats/avgVmReadyTime";
	/**
	 * Here the constant name ends in _COUNT but the value ends in "processedVMs". Search by the
	 * string value when tracing where this gauge is produced.
	 */
	public static final String AGENT_STATS_PROCESSED_VMS_COUNT = "agent/stats/processedVMs";

	public static final String AGENT_STATS_AVG_HOLD_TIME = "agent/stats/avgHoldTime";

	/**
	 * Preview-related agent stats. There is a count of skipped calls, an average and a plain
	 * "previewTime" value, each with its own name.
	 */
	public static final String AGENT_STATS_CALLS_SKIPPED_IN_PREVIEW = "agent/stats/callsSkippedInPreview";
	public static final String AGENT_STATS_AVG_PREVIEW_TIME = "agent/stats/avgPreviewTime";
	public static final String AGENT_STATS_PREVIEW_TIME = "agent/stats/previewTime";

	/**
	 * Inbound campaign statistics live under "campaign/stats/inbound/". The autodial and outbound
	 * blocks below reuse most of the same suffixes, so a metric in all three differs only in that
	 * middle segment.
	 */
	public static final String INBOUND_CAMPAIGN_STATS_TOTAL_CALLS = "campaign/stats/inbound/totalCalls";
	public static final String INBOUND_CAMPAIGN_STATS_TOTAL_CALL_CHARGES = "campaign/stats/inbound/totalCallCharges";
	public static final String INBOUND_CAMPAIGN_STATS_CALLS_CONNECTED = "campaign/stats/inbound/callsConnected";
	public static final String INBOUND_CAMPAIGN_STATS_CALLS_ABANDONED = "campaign/stats/inbound/callsAbandoned";
	public static final String INBOUND_CAMPAIGN_STATS_DROP_CALL_PERCENTAGE = "campaign/stats/inbound/dropCallPercentage";
	public static final String INBOUND_CAMPAIGN_STATS_AVERAGE_CALL_TIME = "campaign/stats/inbound/averageCallTime";
	public static final String INBOUND_CAMPAIGN_STATS_AVERAGE_WRAP_TIME = "campaign/stats/inbound/averageWrapTime";
	public static final String INBOUND_CAMPAIGN_STATS_SERVICE_LEVEL_QUEUE = "campaign/stats/inbound/serviceLevelQueue";
	public static final String INBOUND_CAMPAIGN_STATS_SERVICE_LEVEL_TALK = "campaign/stats/inbound/serviceLevelTalk";
	public static final String INBOUND_CAMPAIGN_STATS_AVG_SPEED_OF_ANSWER = "campaign/stats/inbound/averageSpeedOfAnswer";
	public static final String INBOUND_CAMPAIGN_STATS_LONGEST_HOLD_TIME_QUEUE = "campaign/stats/inbound/longestHoldTimeQueue";
	public static final String INBOUND_CAMPAIGN_STATS_LONGEST_HOLD_TIME_TOTAL = "campaign/stats/inbound/longestHoldTimeTotal";

	public static final String INBOUND_CAMPAIGN_STATS_AVG_AVAIL_TIME = "campaign/stats/inbound/avgAvailTime";
	public static final String INBOUND_CAMPAIGN_STATS_FIRST_CALL_RESOLUTION = "campaign/stats/inbound/firstCallResolution";
	public static final String INBOUND_CAMPAIGN_STATS_AVG_HANDLE_TIME = "campaign/stats/inbound/avgHandleTime";
	public static final String INBOUND_CAMPAIGN_STATS_HANDLED_CALLS = "campaign/stats/inbound/handledCalls";
	public static final String INBOUND_CAMPAIGN_STATS_MISSED_CALLS = "campaign/stats/inbound/missedCalls";
	public static final String INBOUND_CAMPAIGN_STATS_IVR_ERRORS = "campaign/stats/inbound/ivrErrors";
	public static final String INBOUND_CAMPAIGN_STATS_COMPLETED_IN_IVR = "campaign/stats/inbound/completedInIvr";
	/**
	 * The constant says VIVR while the value spells out "visualIvrSessions". Only the value is the
	 * gauge name.
	 */
	public static final String INBOUND_CAMPAIGN_STATS_VIVR_SESSIONS = "campaign/stats/inbound/visualIvrSessions";

	/**
	 * Autodial campaign statistics mirror the inbound block's first twelve suffixes exactly. The
	 * tail differs: autodial has no-party-contact names where inbound has "missedCalls" and
	 * "visualIvrSessions".
	 */
	public static final String AUTODIAL_CAMPAIGN_STATS_TOTAL_CALLS = "campaign/stats/autodial/totalCalls";
	public static final String AUTODIAL_CAMPAIGN_STATS_TOTAL_CALL_CHARGES = "campaign/stats/autodial/totalCallCharges";
	public static final String AUTODIAL_CAMPAIGN_STATS_CALLS_CONNECTED = "campaign/stats/autodial/callsConnected";
	public static final String AUTODIAL_CAMPAIGN_STATS_CALLS_ABANDONED = "campaign/stats/autodial/callsAbandoned";
	public static final String AUTODIAL_CAMPAIGN_STATS_DROP_CALL_PERCENTAGE = "campaign/stats/autodial/dropCallPercentage";
	public static final String AUTODIAL_CAMPAIGN_STATS_AVERAGE_CALL_TIME = "campaign/stats/autodial/averageCallTime";
	public static final String AUTODIAL_CAMPAIGN_STATS_AVERAGE_WRAP_TIME = "campaign/stats/autodial/averageWrapTime";
	public static final String AUTODIAL_CAMPAIGN_STATS_SERVICE_LEVEL_QUEUE = "campaign/stats/autodial/serviceLevelQueue";
	public static final String AUTODIAL_CAMPAIGN_STATS_SERVICE_LEVEL_TALK = "campaign/stats/autodial/serviceLevelTalk";
	public static final String AUTODIAL_CAMPAIGN_STATS_AVG_SPEED_OF_ANSWER = "campaign/stats/autodial/averageSpeedOfAnswer";
	public static final String AUTODIAL_CAMPAIGN_STATS_LONGEST_HOLD_TIME_QUEUE = "campaign/stats/autodial/longestHoldTimeQueue";
	public static final String AUTODIAL_CAMPAIGN_STATS_LONGEST_HOLD_TIME_TOTAL = "campaign/stats/autodial/longestHoldTimeTotal";

	public static final String AUTODIAL_CAMPAIGN_STATS_AVG_AVAIL_TIME = "campaign/stats/autodial/avgAvailTime";
	public static final String AUTODIAL_CAMPAIGN_STATS_FIRST_CALL_RESOLUTION = "campaign/stats/autodial/firstCallResolution";
	public static final String AUTODIAL_CAMPAIGN_STATS_AVG_HANDLE_TIME = "campaign/stats/autodial/avgHandleTime";
	public static final String AUTODIAL_CAMPAIGN_STATS_HANDLED_CALLS = "campaign/stats/autodial/handledCalls";
	/**
	 * The _SYS constant maps to plain "noPartyContact", while the _AGENT one appends "Agent". The
	 * outbound block repeats this naming.
	 */
	public static final String AUTODIAL_CAMPAIGN_STATS_NO_PARTY_CONTACT_SYS = "campaign/stats/autodial/noPartyContact";
	public static final String AUTODIAL_CAMPAIGN_STATS_NO_PARTY_CONTACT_AGENT = "campaign/stats/autodial/noPartyContactAgent";
	public static final String AUTODIAL_CAMPAIGN_STATS_IVR_ERRORS = "campaign/stats/autodial/ivrErrors";
	public static final String AUTODIAL_CAMPAIGN_STATS_COMPLETED_IN_IVR = "campaign/stats/autodial/completedInIvr";

	/**
	 * Outbound campaign statistics under "campaign/stats/outbound/". Unlike inbound and autodial,
	 * this block adds "fccCallsConnected". It also uses "abandonCallRate" where the other two use
	 * "dropCallPercentage".
	 */
	public static final String OUTBOUND_CAMPAIGN_STATS_TOTAL_CALLS = "campaign/stats/outbound/totalCalls";
	public static final String OUTBOUND_CAMPAIGN_STATS_TOTAL_CALL_CHARGES = "campaign/stats/outbound/totalCallCharges";
	public static final String OUTBOUND_CAMPAIGN_STATS_CALLS_CONNECTED = "campaign/stats/outbound/callsConnected";
	public static final String OUTBOUND_CAMPAIGN_STATS_FCC_CALLS_CONNECTED = "campaign/stats/outbound/fccCallsConnected";
	public static final String OUTBOUND_CAMPAIGN_STATS_CALLS_ABANDONED = "campaign/stats/outbound/callsAbandoned";
	public static final String OUTBOUND_CAMPAIGN_STATS_ABANDON_CALL_RATE = "campaign/stats/outbound/abandonCallRate";
	public static final String OUTBOUND_CAMPAIGN_STATS_AVERAGE_CALL_TIME = "campaign/stats/outbound/averageCallTime";
	public static final String OUTBOUND_CAMPAIGN_STATS_AVERAGE_WRAP_TIME = "campaign/stats/outbound/averageWrapTime";
	public static final String OUTBOUND_CAMPAIGN_STATS_SERVICE_LEVEL_QUEUE = "campaign/stats/outbound/serviceLevelQueue";
	public static final String OUTBOUND_CAMPAIGN_STATS_SERVICE_LEVEL_TALK = "campaign/stats/outbound/serviceLevelTalk";
	public static final String OUTBOUND_CAMPAIGN_STATS_AVG_SPEED_OF_ANSWER = "campaign/stats/outbound/averageSpeedOfAnswer";
	public static final String OUTBOUND_CAMPAIGN_STATS_LONGEST_HOLD_TIME_QUEUE = "campaign/stats/outbound/longestHoldTimeQueue";
	public static final String OUTBOUND_CAMPAIGN_STATS_LONGEST_HOLD_TIME_TOTAL = "campaign/stats/outbound/longestHoldTimeTotal";
	
	public static final String OUTBOUND_CAMPAIGN_STATS_AVG_AVAIL_TIME = "campaign/stats/outbound/avgAvailTime";
	public static final String OUTBOUND_CAMPAIGN_STATS_FIRST_CALL_RESOLUTION = "campaign/stats/outbound/firstCallResolution";
	public static final String OUTBOUND_CAMPAIGN_STATS_AVG_HANDLE_TIME = "campaign/stats/outbound/avgHandleTime";
	public static final String OUTBOUND_CAMPAIGN_STATS_HANDLED_CALLS = "campaign/stats/outbound/handledCalls";
	public static final String OUTBOUND_CAMPAIGN_STATS_NO_PARTY_CONTACT_SYS = "campaign/stats/outbound/noPartyContact";
	public static final String OUTBOUND_CAMPAIGN_STATS_NO_PARTY_CONTACT_AGENT = "campaign/stats/outbound/noPartyContactAgent";
	
	
	/**
	 * Outbound-only additions: skipped preview calls, plus a "dialerDropCallPercentage" that is
	 * distinct from the "abandonCallRate" name above.
	 */
	public static final String OUTBOUND_CAMPAIGN_STATS_CALLS_SKIPPED_IN_PREVIEW = "campaign/stats/outbound/callsSkippedInPreview";
	public static final String OUTBOUND_CAMPAIGN_STATS_DIALER_DROP_CALL_PERCENTAGE = "campaign/stats/outbound/dialerDropCallPercentage";

	/**
	 * Names under "outbound_mgr_state/" use an underscore in the leading segment. Several constant
	 * names differ from their values: AVAIL_RECORDS is "availNumbers", TOTAL_RECORDS is
	 * "totalNumbers", CONTACTED is "answered" and DROPPED_CALLS is "abandoned". The extra
	 * whitespace before "=" only aligns the source.
	 */
	public static final String OUTBOUND_MGR_CALLS_TO_AGENT_RATIO = "outbound_mgr_state/callsToAgentRatio";
	public static final String OUTBOUND_MGR_AVAIL_RECORDS	      = "outbound_mgr_state/availNumbers";
	public static final String OUTBOUND_MGR_AGENTS_READY	      = "outbound_mgr_state/agentsReady";
	public static final String OUTBOUND_MGR_TOTAL_RECORDS	      = "outbound_mgr_state/totalNumbers";
	public static final String OUTBOUND_MGR_DISPOSITIONED         = "outbound_mgr_state/dispositioned";
	public static final String OUTBOUND_MGR_ATTEMPTS	      	  = "outbound_mgr_state/attempts";
	public static final String OUTBOUND_MGR_CONTACTED             = "outbound_mgr_state/answered";
	public static final String OUTBOUND_MGR_CALLS_SKIPPED_IN_PREVIEW  = "outbound_mgr_state/callsSkippedInPreview";
	/**
	 * The suffix here is "redialedTimer", while the matching list_stats name below is just
	 * "redialed". The two families are not suffix-for-suffix identical.
	 */
	public static final String OUTBOUND_MGR_REDIALED_TIMER        = "outbound_mgr_state/redialedTimer";
	public static final String OUTBOUND_MGR_DIALED_LIST_CYCLE     = "outbound_mgr_state/dialedListCycle";
	/**
	 * "dialedASAP" is upper case here, while list_stats uses "dialedAsap". Any code matching these
	 * strings must treat them as different values.
	 */
	public static final String OUTBOUND_MGR_DIALED_ASAP           = "outbound_mgr_state/dialedASAP";
	public static final String OUTBOUND_MGR_NO_PARTY_CONTACT      = "outbound_mgr_state/noPartyContact";
	public static final String OUTBOUND_MGR_DROPPED_CALLS		  = "outbound_mgr_state/abandoned";
	public static final String OUTBOUND_MGR_UNREACHABLE		  = "outbound_mgr_state/unreachable";
	public static final String OUTBOUND_MGR_CAMPAIGN_STATE	      = "outbound_mgr_state/campaignState";
	
	/**
	 * Names under "list_stats/" parallel the outbound manager names above. They share the same
	 * mismatches between constant and value: AVAIL_RECORDS is "availNumbers", CONTACTED is
	 * "answered" and DROPPED_CALLS is "abandoned".
	 */
	public static final String CAMPAIGN_LIST_STATS_CALLS_TO_AGENT_RATIO = "list_stats/callsToAgentRatio";
	public static final String CAMPAIGN_LIST_STATS_AVAIL_RECORDS = "list_stats/availNumbers";
	public static final String CAMPAIGN_LIST_STATS_AGENTS_READY = "list_stats/agentsReady";
	public static final String CAMPAIGN_LIST_STATS_TOTAL_RECORDS = "list_stats/totalNumbers";
	public static final String CAMPAIGN_LIST_STATS_DISPOSITIONED = "list_stats/dispositioned";
	public static final String CAMPAIGN_LIST_STATS_ATTEMPTS = "list_stats/attempts";
	public static final String CAMPAIGN_LIST_STATS_CONTACTED = "list_stats/answered";
	public static final String CAMPAIGN_LIST_STATS_CALLS_SKIPPED_IN_PREVIEW = "list_stats/callsSkippedInPreview";
	public static final String CAMPAIGN_LIST_STATS_REDIALED = "list_stats/redialed";
	public static final String CAMPAIGN_LIST_STATS_DIALED_LIST_CYCLE = "list_stats/dialedListCycle";
	public static final String CAMPAIGN_LIST_STATS_DIALED_ASAP = "list_stats/dialedAsap";
	public static final String CAMPAIGN_LIST_STATS_NO_PARTY_CONTACT = "list_stats/noPartyContact";
	public static final String CAMPAIGN_LIST_STATS_DROPPED_CALLS = "list_stats/abandoned";
	public static final String CAMPAIGN_LIST_STATS_UNREACHABLE = "list_stats/unreachable";
	
	
	/**
	 * Names under "acd_status/" are queue and agent counts. AGENTS_READY_FOR_CALLS maps to
	 * "agentsInQueue" and AGENTS_READY_FOR_VMS maps to "agentsInVmQueue". Go by the value, not the
	 * constant name.
	 */
	public static final String ACD_STATUS_CALLS_IN_QUEUE ="acd_status/callsInQueue";
	public static final String ACD_STATUS_CALLBACKS_IN_QUEUE ="acd_status/callbacksInQueue";
	public static final String ACD_STATUS_VMS_IN_QUEUE = "acd_status/vmsInQueue";
	public static final String ACD_STATUS_VMS_IN_PROGRESS = "acd_status/vmsInProgress";
	public static final String ACD_STATUS_VMS_TOTAL = "acd_status/vmsTotal";
	public static final String ACD_STATUS_AGENTS_READY_FOR_VMS = "acd_status/agentsInVmQueue";
	public static final String ACD_STATUS_AGENTS_LOGGED_IN ="acd_status/agentsLoggedIn";
	public static final String ACD_STATUS_AGENTS_READY_FOR_CALLS ="acd_status/agentsInQueue";
	public static final String ACD_STATUS_AGENTS_ON_CALL ="acd_status/agentsOnCall";
	public static final String ACD_STATUS_AGENTS_NOT_READY_FOR_CALLS ="acd_status/agentsNotReadyForCalls";
	public static final String ACD_STATUS_LONGEST_QUEUE_TIME ="acd_status/longestQueueTime";
	/**
	 * "currentLongestQueueTime" is a separate name from "longestQueueTime" above. Both live in the
	 * acd_status family.
	 */
	public static final String ACD_STATUS_CURRENT_LONGEST_QUEUE_TIME = "acd_status/currentLongestQueueTime";
	public static final String ACD_STATUS_VIVR_CALLS_IN_QUEUE = "acd_status/vivrCallsInQueue";

	/**
	 * Names under "user_sessions/" identify a session's user, type, start and station.
	 */
	public static final String USER_SESSIONS_USER_NAME = "user_sessions/userName";
	public static final String USER_SESSIONS_FULL_NAME = "user_sessions/fullName";
	public static final String USER_SESSIONS_SESSION_TYPE = "user_sessions/sessionType";
	public static final String USER_SESSIONS_SESSION_START = "user_sessions/sessionStart";
	public static final String USER_SESSIONS_STATION = "user_sessions/station";

	/**
	 * Names under "stations/" describe a station's group, hardware address, type and enabled flag.
	 */
	public static final String STATIONS_GROUP_ID = "stations/groupId";
	public static final String STATIONS_GROUP_NAME = "stations/groupName";
	public static final String STATIONS_GROUP_SERIAL = "stations/groupSerialNumber";
	public static final String STATIONS_MAC_ADDRESS = "stations/macAddress";
	public static final String STATIONS_STATION_TYPE = "stations/stationType";
	public static final String STATIONS_ENABLED = "stations/enabled";
	
	/**
	 * Names under "chat_sessions/". "start_time" uses an underscore rather than the camelCase used
	 * by most other suffixes.
	 */
	public static final String CHAT_SESSIONS_LEADER="chat_sessions/leader";
	public static final String CHAT_SESSIONS_PARTICIPANTS="chat_sessions/participants";
	public static final String CHAT_SESSIONS_START_TIME="chat_sessions/start_time";
	
	/**
	 * Names under "campaign_state/" describe a campaign's current state, action, mode and profile.
	 * They also cover its two prioritization settings, whose values end in "Prioritization" though
	 * the constants do not.
	 */
	public static final String CAMPAIGN_STATE_CAMPAIGN_TYPE ="campaign_state/campaignType";
	public static final String CAMPAIGN_STATE_CURRENT_STATE ="campaign_state/campaignState";
	public static final String CAMPAIGN_STATE_CURRENT_ACTION ="campaign_state/campaignAction";
	public static final String CAMPAIGN_STATE_STATE_SINCE = "campaign_state/stateSince";
	public static final String CAMPAIGN_STATE_MODE ="campaign_state/mode";
	public static final String CAMPAIGN_STATE_PROFILE ="campaign_state/profile";
	public static final String CAMPAIGN_STATE_ABANDON_CALL_RATE ="campaign_state/abandonCallRate";
	public static final String CAMPAIGN_STATE_PRIORITY = "campaign_state/priorityPrioritization";
	public static final String CAMPAIGN_STATE_RATIO = "campaign_state/ratioPrioritization";

	/**
	 * Names under "auxiliary/" share one prefix and sit in their own family, apart from the agent
	 * and campaign stats blocks.
	 */
	public static final String AUXILIARY_CONNECTED_PLUS_ABANDONED = "auxiliary/connectedPlusAbandoned";
	public static final String AUXILIARY_TOTAL_CALLS_ASSOCIATED_WITH_AGENTS = "auxiliary/totalCallsAssociatedWithAgents";
	public static final String AUXILIARY_AGENT_LOGIN_TIME = "auxiliary/agentLoginTime";
	public static final String AUXILIARY_AGENT_OFF_BREAK_TIME = "auxiliary/agentOffBreakTime";
	public static final String AUXILIARY_TOTAL_CALLS_WITHOUT_INTERNAL = "auxiliary/totalCallsWithoutInternal";
	public static final String AUXILIARY_AGENT_TOTAL_PREVIEW_CALLS = "auxiliary/agentTotalPreviewCalls";
	public static final String AUXILIARY_CAMPAIGN_TOTAL_PREVIEW_CALLS = "auxiliary/campaignTotalPreviewCalls";
	public static final String AUXILIARY_CONTACTED_PLUS_DROPPED = "auxiliary/contactedPlusDropped";
	
	/**
	 * Lists the four groups that carry disposition gauges, in the order agent, outbound, autodial,
	 * inbound. This is also the order in which getDispositionGroups returns them.
	 */
	private static final GaugeGroup[] dispositionGroups = {GaugeGroup.AGENT_STATS, GaugeGroup.OUTBOUND_CAMPAIGN_STATS, 
		GaugeGroup.AUTODIAL_CAMPAIGN_STATS, GaugeGroup.INBOUND_CAMPAIGN_STATS};
	/**
	 * Wraps the array as a fixed-size list and then as an unmodifiable collection. Callers trying
	 * to add or remove get UnsupportedOperationException. The array is private and never written,
	 * so the contents stay fixed.
	 */
	private static final Collection<GaugeGroup> dispositionGroupsList = Collections.unmodifiableCollection(Arrays.asList(dispositionGroups));
	
	/**
	 * Package-private: only code in this package can read the prefix. Every name built by
	 * getDispositionGaugeName starts with it.
	 */
	static final String DISPOSITION_GAUGE_NAME_PREFIX = "disposition/";
	
	/**
	 * Returns the same shared collection on every call rather than a copy. That is fine only
	 * because the collection cannot be modified.
	 */
	public static final Collection<GaugeGroup> getDispositionGroups() {
		return dispositionGroupsList;
	}
	
	/**
	 * Builds the gauge name for one disposition within one group: prefix, then a marker for the
	 * group, then the id. For example, OUTBOUND_CAMPAIGN_STATS with id 42 gives
	 * "disposition/o/42", and AGENT_STATS with id 7 gives "disposition/7".
	 */
	public static final String getDispositionGaugeName(GaugeGroup group, Long dispositionId) {
		StringBuilder strBuilder = new StringBuilder(DISPOSITION_GAUGE_NAME_PREFIX);
		// Groups are compared by reference with ==. A null group or any group other than the three
		// marked ones therefore skips every branch without error. Such a group gets no marker,
		// producing the same name as AGENT_STATS for the same id.
		if (group == GaugeGroup.AGENT_STATS) {
			// agent stats disposition gauges carry no group marker
		} else if (group == GaugeGroup.OUTBOUND_CAMPAIGN_STATS) {
			// The markers "o/", "i/" and "a/" keep names distinct across campaign groups. With id
			// 5, outbound, inbound and autodial give "disposition/o/5", "disposition/i/5" and
			// "disposition/a/5".
			strBuilder.append("o/");
		} else if (group == GaugeGroup.INBOUND_CAMPAIGN_STATS) {
			strBuilder.append("i/");
		} else if (group == GaugeGroup.AUTODIAL_CAMPAIGN_STATS) {
			strBuilder.append("a/");
		}
		
		// A Long passes to String.valueOf(Object), so a null id is appended as the text "null"
		// rather than throwing. For example, INBOUND_CAMPAIGN_STATS with a null id gives
		// "disposition/i/null".
		strBuilder.append(String.valueOf(dispositionId));
		
		// A new string is built on each call. Equal inputs give equal strings, not the same
		// instance.
		return strBuilder.toString();
	}
}
