/*
 * Registers a fixed set of statistics fields for the supervisor UI. Each field gets a
 * slash-separated key, a column label and a tooltip, grouped by the kind of statistics object it
 * belongs to. The abstract translator stores nothing itself: initTranslations runs a fixed script
 * in which each group starts with setObjectType and is followed by addTranslation calls. A
 * subclass therefore has to remember the most recent object type and file each added key under it.
 * The script runs once per instance, and a second call after a completed run throws. One tooltip
 * is supplied lazily through a Supplier that reads the European-domain flag when asked, so that
 * flag can be set before or after the script runs.
 */
package com.syratec.cc.stats;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.helper.Supplier;

/**
 * Subclasses supply the storage by implementing the three abstract hooks. The two private fields
 * below are the only state kept here, and subclasses see them only through the behaviour of
 * initTranslations and the campaign-state tooltip supplier.
 */
public abstract class FieldTranslator {
    /**
     * Set only after the last addTranslation call in initTranslations returns. If a hook throws
     * partway through, the flag stays false, and a later call starts again from the first group,
     * passing the earlier entries to the subclass a second time.
     */
    private boolean initialized = false;
    /**
     * Defaults to false, so until setEuropeanDomain(true) is called the campaign-state
     * abandon-rate tooltip resolves to the non-EU text. It is read when the tooltip is supplied,
     * not when the entry is registered.
     */
    private boolean isEuropeanDomain = false;

    /**
     * May be called at any point, including after initTranslations. The only reader is the
     * Supplier registered for campaign_state/abandonCallRate, which checks this field each time
     * its get() runs. Example: after setting true, a tooltip request yields the EU text; after
     * setting false, the next request yields the standard text.
     */
    public void setEuropeanDomain(boolean isEuropeanDomain) {
        this.isEuropeanDomain = isEuropeanDomain;
    }

    /**
     * Does not call initTranslations, and nothing here does. A subclass, or code in this package
     * since the method is protected, has to invoke it.
     */
    protected FieldTranslator() {

    }

    /**
     * Called at the start of each group, before that group's addTranslation calls. The
     * addTranslation hooks receive no object type, so an implementation has to retain the value
     * passed here and attach each following key to it until the next call.
     */
    protected abstract void setObjectType(StatsObjectType statsObjectType);

    /**
     * Used for entries whose tooltip value is fixed when the script runs. In several entries the
     * same constant is passed as both label and tooltip.
     */
    protected abstract void addTranslation(String keyName, String localName, String tooltip);

    /**
     * Takes the tooltip as a Supplier so the text is resolved when it is needed rather than when
     * it is registered. initTranslations uses this overload for campaign_state/abandonCallRate,
     * whose tooltip depends on isEuropeanDomain. An implementation that called get() once during
     * registration would fix that tooltip to whatever the flag held at that moment.
     */
    protected abstract void addTranslation(String keyName, String localName, Supplier<String> tooltip);

    /**
     * Final, so subclasses cannot reorder or drop groups. The call order matters: each
     * setObjectType has to come before the keys it governs, because the keys are sent without a
     * type. Calling again after a completed run on the same instance throws IllegalStateException
     * before any hook runs.
     */
    protected final void initTranslations() {

        if (initialized) {
            throw new IllegalStateException("Translator is already initialized");
        }

        // agent state fields
        setObjectType(StatsObjectType.AgentState);

        // Agent state group. The full-name entry passes the same label and tooltip that
        // agent/stats and user_sessions pass further down; only the key differs.
        addTranslation("agent/state/fullName", Strings.TEXT_FULL_NAME, UIConstants.TOOLTIP_FULL_NAME);
        addTranslation("agent/state/currentState", Strings.TEXT_VOICE_STATE, Strings.TEXT_VOICE_STATE_TOOLTIP);
        addTranslation("agent/state/textState", Strings.TEXT_TEXT_STATE, Strings.TEXT_TEXT_STATE_TOOLTIP);

        // stateSince takes the voice-state texts from Strings, while stateDuration takes the
        // state-duration texts from UIConstants.
        addTranslation("agent/state/stateSince", Strings.TEXT_VOICE_STATE_SINCE, Strings.TEXT_VOICE_STATE_SINCE_TOOLTIP);
        addTranslation("agent/state/stateDuration", UIConstants.COLUMN_STATE_DURATION, UIConstants.TOOLTIP_STATE_DURATION);

        // One duration key per agent state. The matching Since keys follow in the same state order
        // (logged out, not ready, ready, on call, after call work, on hold, on park), which keeps
        // the two blocks easy to compare when a state is added.
        addTranslation("agent/state/loggedOutStateDuration", Strings.TEXT_AGENT_LOGGED_OUT_STATE_DURATION, Strings.TEXT_AGENT_LOGGED_OUT_STATE_DURATION_TOOLTIP);
        addTranslation("agent/state/notReadyStateDuration", Strings.TEXT_AGENT_NOT_READY_STATE_DURATION, Strings.TEXT_AGENT_NOT_READY_STATE_DURATION_TOOLTIP);
        addTranslation("agent/state/readyStateDuration", Strings.TEXT_AGENT_READY_STATE_DURATION, Strings.TEXT_AGENT_READY_STATE_DURATION_TOOLTIP);
        addTranslation("agent/state/onCallStateDuration", Strings.TEXT_AGENT_ON_CALL_STATE_DURATION, Strings.TEXT_AGENT_ON_CALL_STATE_DURATION_TOOLTIP);
        addTranslation("agent/state/afterCallWorkStateDuration", Strings.TEXT_AGENT_AFTER_CALL_WORK_STATE_DURATION, Strings.TEXT_AGENT_AFTER_CALL_WORK_STATE_DURATION_TOOLTIP);
        addTranslation("agent/state/onHoldDuraion", Strings.TEXT_AGENT_ON_HOLD_DURATION, Strings.TEXT_AGENT_ON_HOLD_DURATION_TOOLTIP);
        addTranslation("agent/state/onParkDuration", Strings.TEXT_AGENT_ON_PARK_DURATION, Strings.TEXT_AGENT_ON_PARK_DURATION_TOOLTIP);

        addTranslation("agent/state/loggedOutStateSince", Strings.TEXT_AGENT_LOGGED_OUT_STATE_SINCE, Strings.TEXT_AGENT_LOGGED_OUT_STATE_SINCE_TOOLTIP);
        addTranslation("agent/state/notReadyStateSince", Strings.TEXT_AGENT_NOT_READY_STATE_SINCE, Strings.TEXT_AGENT_NOT_READY_STATE_SINCE_TOOLTIP);
        addTranslation("agent/state/readyStateSince", Strings.TEXT_AGENT_READY_STATE_SINCE, Strings.TEXT_AGENT_READY_STATE_SINCE_TOOLTIP);
        addTranslation("agent/state/onCallStateSince", Strings.TEXT_AGENT_ON_CALL_STATE_SINCE, Strings.TEXT_AGENT_ON_CALL_STATE_SINCE_TOOLTIP);
        addTranslation("agent/state/afterCallWorkStateSince", Strings.TEXT_AGENT_AFTER_CALL_WORK_STATE_SINCE, Strings.TEXT_AGENT_AFTER_CALL_WORK_STATE_SINCE_TOOLTIP);
        addTranslation("agent/state/onHoldSince", Strings.TEXT_AGENT_ON_HOLD_SINCE, Strings.TEXT_AGENT_ON_HOLD_SINCE_TOOLTIP);
        addTranslation("agent/state/onParkSince", Strings.TEXT_AGENT_ON_PARK_SINCE, Strings.TEXT_AGENT_ON_PARK_SINCE_TOOLTIP);

        // Call type, campaign and customer take both label and tooltip from UIConstants, while the
        // neighbouring entries take them from the supervisor Strings class. addTranslation
        // receives only the values, not which class they came from.
        addTranslation("agent/state/callType", UIConstants.COLUMN_CALL_TYPE, UIConstants.TOOLTIP_CALL_TYPE);
        addTranslation("agent/state/campaign", UIConstants.COLUMN_CAMPAIGN_NAME, UIConstants.TOOLTIP_CAMPAIGN_NAME);
        addTranslation("agent/state/customer", UIConstants.COLUMN_CUSTOMER, UIConstants.TOOLTIP_CUSTOMER);

        // These five entries pass the same constant as label and tooltip, so the tooltip text
        // handed to the subclass equals the label text.
        addTranslation("agent/state/mediaAvailability", Strings.TEXT_AGENT_MEDIA_AVAILABILITY, Strings.TEXT_AGENT_MEDIA_AVAILABILITY);
        addTranslation("agent/state/parkedCalls", Strings.TEXT_AGENT_PARKED_CALLS, Strings.TEXT_AGENT_PARKED_CALLS);
        addTranslation("agent/state/reasonCode", Strings.TEXT_AGENT_REASON_CODE, Strings.TEXT_AGENT_REASON_CODE);
        addTranslation("agent/state/reasonCodeDuration", Strings.TEXT_AGENT_REASON_CODE_DURATION, Strings.TEXT_AGENT_REASON_CODE_DURATION);
        addTranslation("agent/state/reasonCodeSince", Strings.TEXT_AGENT_REASON_CODE_SINCE, Strings.TEXT_AGENT_REASON_CODE_SINCE);

        // agent stats fields
        setObjectType(StatsObjectType.AgentStats);

        // Agent statistics group: from here until the next setObjectType every key is filed under
        // AgentStats. The averageBreakTime and numBreaks keys take the not-ready column labels, so
        // the key wording and the label wording differ.
        addTranslation("agent/stats/fullName", Strings.TEXT_FULL_NAME, UIConstants.TOOLTIP_FULL_NAME);
        addTranslation("agent/stats/totalCalls", UIConstants.COLUMN_TOTAL_CALLS, UIConstants.TOOLTIP_TOTAL_CALLS);
        addTranslation("agent/stats/averageCallTime", UIConstants.COLUMN_AVG_CALL_TIME, UIConstants.TOOLTIP_AVG_CALL_TIME);
        addTranslation("agent/stats/averageSessionTime", UIConstants.COLUMN_AVG_SESSION_TIME, UIConstants.TOOLTIP_AVG_SESSION_TIME);
        addTranslation("agent/stats/averageWrapTime", UIConstants.COLUMN_AVG_WRAP_TIME, UIConstants.TOOLTIP_AVG_WRAP_TIME);
        addTranslation("agent/stats/totalCallCharges", UIConstants.COLUMN_CALL_CHARGES, UIConstants.TOOLTIP_CALL_CHARGES);
        addTranslation("agent/stats/averageBreakTime", UIConstants.COLUMN_AVG_NOT_READY_TIME, UIConstants.TOOLTIP_AVG_NOT_READY_TIME);
        addTranslation("agent/stats/numBreaks", UIConstants.COLUMN_NUM_NOT_READY, UIConstants.TOOLTIP_NUM_NOT_READY);
        addTranslation("agent/stats/occupancy", UIConstants.COLUMN_OCCUPANCY, UIConstants.TOOLTIP_OCCUPANCY);
        addTranslation("agent/stats/utilization", UIConstants.COLUMN_UTILIZATION, UIConstants.TOOLTIP_UTILIZATION);
        addTranslation("agent/stats/avgIdleTime", UIConstants.COLUMN_AVG_IDLE_TIME, UIConstants.TOOLTIP_AVG_IDLE_TIME);
        addTranslation("agent/stats/firstCallResolution", UIConstants.COLUMN_FIRST_CALL_RESOLUTION, UIConstants.TOOLTIP_FIRST_CALL_RESOLUTION);

        // The internal-call metrics follow the UIConstants-based block and take both texts from
        // the supervisor Strings class.
        addTranslation("agent/stats/avgInternalCallTime", Strings.TEXT_AVG_INTERNAL_CALL_TIME, Strings.TEXT_AVG_INTERNAL_CALL_TIME_TOOLTIP);

        addTranslation("agent/stats/internalCallsCount", Strings.TEXT_INTERNAL_CALLS_COUNT, Strings.TEXT_INTERNAL_CALLS_COUNT_TOOLTIP);
        addTranslation("agent/stats/totalAgentCalls", Strings.TEXT_TOTAL_AGENT_CALLS, Strings.TEXT_TOTAL_AGENT_CALLS_TOOLTIP);
        addTranslation("agent/stats/totalInboundCalls", Strings.TEXT_TOTAL_INBOUND_CALLS, Strings.TEXT_TOTAL_INBOUND_CALLS_TOOLTIP);
        addTranslation("agent/stats/totalInternalCalls", Strings.TEXT_TOTAL_INTERNAL_CALLS, Strings.TEXT_TOTAL_INTERNAL_CALLS_TOOLTIP);
        addTranslation("agent/stats/totalOutboundCalls", Strings.TEXT_TOTAL_OUTBOUND_CALLS, Strings.TEXT_TOTAL_OUTBOUND_CALLS_TOOLTIP);

        addTranslation("agent/stats/processedVMs", Strings.TEXT_PROCESSED_VMS_COUNT, Strings.TEXT_PROCESSED_VMS_COUNT_TOOLTIP);
        addTranslation("agent/stats/avgVmProcessingTime", Strings.TEXT_AVG_VM_PROCESSING_TIME, Strings.TEXT_AVG_VM_PROCESSING_TIME_TOOLTIP);
        addTranslation("agent/stats/avgVmReadyTime", Strings.TEXT_AVG_VM_READY_TIME, Strings.TEXT_AVG_VM_READY_TIME_TOOLTIP);

        addTranslation("agent/stats/avgHoldTime", Strings.TEXT_AVG_HOLD_TIME, Strings.TEXT_AVG_HOLD_TIME_TOOLTIP);
        addTranslation("agent/stats/avgPreviewTime", Strings.TEXT_AVG_PREVIEW_TIME, Strings.TEXT_AVG_PREVIEW_TIME_TOOLTIP);
        addTranslation("agent/stats/previewTime", Strings.TEXT_PREVIEW_TIME, Strings.TEXT_PREVIEW_TIME_TOOLTIP);
        // callsSkippedInPreview also appears under the outbound campaign, list and outbound
        // manager prefixes. Each uses a different label constant, except the list and outbound
        // manager entries, which share one.
        addTranslation("agent/stats/callsSkippedInPreview", Strings.TEXT_AGENT_CALLS_SKIPPED_IN_PREVIEW, Strings.TEXT_AGENT_CALLS_SKIPPED_IN_PREVIEW_TOOLTIP);

        // campaign stats fields
        setObjectType(StatsObjectType.OutCampaignStats);

        // Outbound campaign group. totalCalls uses the outbound-specific total-calls tooltip,
        // which the autodial group also passes for its own totalCalls key.
        addTranslation("campaign/stats/outbound/totalCalls", UIConstants.COLUMN_TOTAL_CALLS, UIConstants.TOOLTIP_CAMPAIGN_OUTBOUND_TOTAL_CALLS);
        addTranslation("campaign/stats/outbound/averageCallTime", UIConstants.COLUMN_AVG_CALL_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_CALL_TIME);
        addTranslation("campaign/stats/outbound/totalCallCharges", UIConstants.COLUMN_CALL_CHARGES, UIConstants.TOOLTIP_CALL_CHARGES);
        addTranslation("campaign/stats/outbound/callsAbandoned", UIConstants.COLUMN_CALLS_ABANDONED, UIConstants.TOOLTIP_CALLS_ABANDONED);
        // abandonCallRate is registered only in this campaign group. The inbound and autodial
        // groups register dropCallPercentage with the drop-call texts instead.
        addTranslation("campaign/stats/outbound/abandonCallRate", Strings.TEXT_ABANDON_CALL_RATE_COLUMN, Strings.TEXT_ABANDON_CALL_RATE_TOOLTIP);
        addTranslation("campaign/stats/outbound/callsConnected", UIConstants.COLUMN_CALLS_CONNECTED, UIConstants.TOOLTIP_CALLS_CONNECTED);
        // fccCallsConnected has no counterpart under the inbound or autodial prefixes.
        addTranslation("campaign/stats/outbound/fccCallsConnected", Strings.COLUMN_FCC_CALLS_CONNECTED, Strings.TOOLTIP_FCC_CALLS_CONNECTED);
        addTranslation("campaign/stats/outbound/handledCalls", UIConstants.COLUMN_HANDLED_CALLS, UIConstants.TOOLTIP_HANDLED_CALLS);
        addTranslation("campaign/stats/outbound/serviceLevelQueue", UIConstants.COLUMN_SERVICE_LEVEL_QUEUE, UIConstants.TOOLTIP_SERVICE_LEVEL_QUEUE);
        addTranslation("campaign/stats/outbound/serviceLevelTalk", UIConstants.COLUMN_SERVICE_LEVEL_TALK, UIConstants.TOOLTIP_SERVICE_LEVEL_TALK);
        addTranslation("campaign/stats/outbound/averageSpeedOfAnswer", UIConstants.COLUMN_AVG_SPEED_OF_ANSWER, UIConstants.TOOLTIP_AVG_SPEED_OF_ANSWER);
        addTranslation("campaign/stats/outbound/longestHoldTimeQueue", UIConstants.COLUMN_LONGEST_HOLD_TIME_QUEUE, UIConstants.TOOLTIP_LONGEST_HOLD_TIME_QUEUE);
        addTranslation("campaign/stats/outbound/longestHoldTimeTotal", UIConstants.COLUMN_LONGEST_HOLD_TIME_TOTAL, UIConstants.TOOLTIP_LONGEST_HOLD_TIME_TOTAL);
        addTranslation("campaign/stats/outbound/averageWrapTime", UIConstants.COLUMN_AVG_WRAP_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_WRAP_TIME);
        addTranslation("campaign/stats/outbound/firstCallResolution", UIConstants.COLUMN_FIRST_CALL_RESOLUTION, UIConstants.TOOLTIP_FIRST_CALL_RESOLUTION);
        addTranslation("campaign/stats/outbound/avgHandleTime", UIConstants.COLUMN_AVG_HANDLE_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_HANDLE_TIME);
        addTranslation("campaign/stats/outbound/avgAvailTime", UIConstants.COLUMN_AVG_AVAIL_TIME, UIConstants.TOOLTIP_AVG_AVAIL_TIME);
        // noPartyContact and noPartyContactAgent share one tooltip constant and differ only in the
        // label constant, COLUMN_NO_PARTY_CONTACT_SYS versus COLUMN_NO_PARTY_CONTACT_AGENT.
        addTranslation("campaign/stats/outbound/noPartyContact", UIConstants.COLUMN_NO_PARTY_CONTACT_SYS, UIConstants.TOOLTIP_NO_PARTY_CONTACT);
        addTranslation("campaign/stats/outbound/noPartyContactAgent", UIConstants.COLUMN_NO_PARTY_CONTACT_AGENT, UIConstants.TOOLTIP_NO_PARTY_CONTACT);

        addTranslation("campaign/stats/outbound/callsSkippedInPreview", Strings.TEXT_CAMPAIGN_CALLS_SKIPPED_IN_PREVIEW, Strings.TEXT_CAMPAIGN_CALLS_SKIPPED_IN_PREVIEW_TOOLTIP);

        // Inbound campaign group. Its keys repeat the outbound metric names under
        // campaign/stats/inbound, so each object type receives its own entry for a shared metric
        // rather than one entry used by several types.
        setObjectType(StatsObjectType.InCampaignStats);

        // totalCalls uses the inbound-specific tooltip. The remaining shared metrics pass the same
        // label and tooltip constants as the outbound group.
        addTranslation("campaign/stats/inbound/totalCalls", UIConstants.COLUMN_TOTAL_CALLS, UIConstants.TOOLTIP_CAMPAIGN_INBOUND_TOTAL_CALLS);
        addTranslation("campaign/stats/inbound/averageCallTime", UIConstants.COLUMN_AVG_CALL_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_CALL_TIME);
        addTranslation("campaign/stats/inbound/totalCallCharges", UIConstants.COLUMN_CALL_CHARGES, UIConstants.TOOLTIP_CALL_CHARGES);
        addTranslation("campaign/stats/inbound/callsAbandoned", UIConstants.COLUMN_CALLS_ABANDONED, UIConstants.TOOLTIP_CALLS_ABANDONED);
        addTranslation("campaign/stats/inbound/dropCallPercentage", Strings.TEXT_DROP_CALL_COLUMN, Strings.TEXT_DROP_CALL_TOOLTIP);
        addTranslation("campaign/stats/inbound/callsConnected", UIConstants.COLUMN_CALLS_CONNECTED, UIConstants.TOOLTIP_CALLS_CONNECTED);
        addTranslation("campaign/stats/inbound/handledCalls", UIConstants.COLUMN_HANDLED_CALLS, UIConstants.TOOLTIP_HANDLED_CALLS);
        // missedCalls is registered only for inbound; neither the outbound nor the autodial group
        // has it.
        addTranslation("campaign/stats/inbound/missedCalls", Strings.TEXT_MISSED_CALLS_COLUMN, Strings.TEXT_MISSED_CALLS_TOOLTIP);
        addTranslation("campaign/stats/inbound/serviceLevelQueue", UIConstants.COLUMN_SERVICE_LEVEL_QUEUE, UIConstants.TOOLTIP_SERVICE_LEVEL_QUEUE);
        addTranslation("campaign/stats/inbound/serviceLevelTalk", UIConstants.COLUMN_SERVICE_LEVEL_TALK, UIConstants.TOOLTIP_SERVICE_LEVEL_TALK);
        addTranslation("campaign/stats/inbound/averageSpeedOfAnswer", UIConstants.COLUMN_AVG_SPEED_OF_ANSWER, UIConstants.TOOLTIP_AVG_SPEED_OF_ANSWER);
        addTranslation("campaign/stats/inbound/longestHoldTimeQueue", UIConstants.COLUMN_LONGEST_HOLD_TIME_QUEUE, UIConstants.TOOLTIP_LONGEST_HOLD_TIME_QUEUE);
        addTranslation("campaign/stats/inbound/longestHoldTimeTotal", UIConstants.COLUMN_LONGEST_HOLD_TIME_TOTAL, UIConstants.TOOLTIP_LONGEST_HOLD_TIME_TOTAL);
        addTranslation("campaign/stats/inbound/averageWrapTime", UIConstants.COLUMN_AVG_WRAP_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_WRAP_TIME);
        addTranslation("campaign/stats/inbound/firstCallResolution", UIConstants.COLUMN_FIRST_CALL_RESOLUTION, UIConstants.TOOLTIP_FIRST_CALL_RESOLUTION);
        addTranslation("campaign/stats/inbound/avgHandleTime", UIConstants.COLUMN_AVG_HANDLE_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_HANDLE_TIME);
        addTranslation("campaign/stats/inbound/avgAvailTime", UIConstants.COLUMN_AVG_AVAIL_TIME, UIConstants.TOOLTIP_AVG_AVAIL_TIME);

        // The IVR entries pass the label as the tooltip too. visualIvrSessions is registered only
        // here, while autodial registers ivrErrors and completedInIvr but not this key.
        addTranslation("campaign/stats/inbound/ivrErrors", Strings.TEXT_IVR_ERRORS, Strings.TEXT_IVR_ERRORS);
        addTranslation("campaign/stats/inbound/completedInIvr", Strings.TEXT_COMPLETED_IN_IVR, Strings.TEXT_COMPLETED_IN_IVR);
        addTranslation("campaign/stats/inbound/visualIvrSessions", Strings.TEXT_VISUAL_IVR_SESSIONS, Strings.TEXT_VISUAL_IVR_SESSIONS);


        // Autodial group. It repeats most inbound and outbound metric names under
        // campaign/stats/autodial, but has neither missedCalls nor callsSkippedInPreview.
        setObjectType(StatsObjectType.AutoCampaignStats);

        addTranslation("campaign/stats/autodial/totalCalls", UIConstants.COLUMN_TOTAL_CALLS, UIConstants.TOOLTIP_CAMPAIGN_OUTBOUND_TOTAL_CALLS);
        addTranslation("campaign/stats/autodial/averageCallTime", UIConstants.COLUMN_AVG_CALL_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_CALL_TIME);
        addTranslation("campaign/stats/autodial/totalCallCharges", UIConstants.COLUMN_CALL_CHARGES, UIConstants.TOOLTIP_CALL_CHARGES);
        addTranslation("campaign/stats/autodial/callsAbandoned", UIConstants.COLUMN_CALLS_ABANDONED, UIConstants.TOOLTIP_CALLS_ABANDONED);
        addTranslation("campaign/stats/autodial/dropCallPercentage", Strings.TEXT_DROP_CALL_COLUMN, Strings.TEXT_DROP_CALL_TOOLTIP);
        addTranslation("campaign/stats/autodial/callsConnected", UIConstants.COLUMN_CALLS_CONNECTED, UIConstants.TOOLTIP_CALLS_CONNECTED);
        addTranslation("campaign/stats/autodial/handledCalls", UIConstants.COLUMN_HANDLED_CALLS, UIConstants.TOOLTIP_HANDLED_CALLS);
        addTranslation("campaign/stats/autodial/serviceLevelQueue", UIConstants.COLUMN_SERVICE_LEVEL_QUEUE, UIConstants.TOOLTIP_SERVICE_LEVEL_QUEUE);
        addTranslation("campaign/stats/autodial/serviceLevelTalk", UIConstants.COLUMN_SERVICE_LEVEL_TALK, UIConstants.TOOLTIP_SERVICE_LEVEL_TALK);
        addTranslation("campaign/stats/autodial/averageSpeedOfAnswer", UIConstants.COLUMN_AVG_SPEED_OF_ANSWER, UIConstants.TOOLTIP_AVG_SPEED_OF_ANSWER);
        addTranslation("campaign/stats/autodial/longestHoldTimeQueue", UIConstants.COLUMN_LONGEST_HOLD_TIME_QUEUE, UIConstants.TOOLTIP_LONGEST_HOLD_TIME_QUEUE);
        addTranslation("campaign/stats/autodial/longestHoldTimeTotal", UIConstants.COLUMN_LONGEST_HOLD_TIME_TOTAL, UIConstants.TOOLTIP_LONGEST_HOLD_TIME_TOTAL);
        addTranslation("campaign/stats/autodial/averageWrapTime", UIConstants.COLUMN_AVG_WRAP_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_WRAP_TIME);
        addTranslation("campaign/stats/autodial/firstCallResolution", UIConstants.COLUMN_FIRST_CALL_RESOLUTION, UIConstants.TOOLTIP_FIRST_CALL_RESOLUTION);
        addTranslation("campaign/stats/autodial/avgHandleTime", UIConstants.COLUMN_AVG_HANDLE_TIME, UIConstants.TOOLTIP_CAMPAIGN_AVG_HANDLE_TIME);
        addTranslation("campaign/stats/autodial/noPartyContact", UIConstants.COLUMN_NO_PARTY_CONTACT_SYS, UIConstants.TOOLTIP_NO_PARTY_CONTACT);
        addTranslation("campaign/stats/autodial/noPartyContactAgent", UIConstants.COLUMN_NO_PARTY_CONTACT_AGENT, UIConstants.TOOLTIP_NO_PARTY_CONTACT);
        addTranslation("campaign/stats/autodial/avgAvailTime", UIConstants.COLUMN_AVG_AVAIL_TIME, UIConstants.TOOLTIP_AVG_AVAIL_TIME);
        addTranslation("campaign/stats/autodial/ivrErrors", Strings.TEXT_IVR_ERRORS, Strings.TEXT_IVR_ERRORS);
        addTranslation("campaign/stats/autodial/completedInIvr", Strings.TEXT_COMPLETED_IN_IVR, Strings.TEXT_COMPLETED_IN_IVR);

        // campaign list stats fields
        setObjectType(StatsObjectType.CampaignListStats);

        // Campaign list group. Each key here has an outbound_mgr_state twin below with the same
        // label and tooltip. The suffixes differ only for redialed versus redialedTimer and
        // dialedAsap versus dialedASAP, so lookups must use the exact spelling and case of each
        // prefix.
        addTranslation("list_stats/availNumbers", Strings.TEXT_AVAIL_RECORDS_COLUMN, Strings.TEXT_AVAIL_RECORDS_TOOLTIP);
        addTranslation("list_stats/totalNumbers", UIConstants.COLUMN_TOTAL_RECORDS, UIConstants.TOOLTIP_TOTAL_RECORDS);
        addTranslation("list_stats/callsToAgentRatio", Strings.TEXT_CALLS_AGENT_COLUMN, Strings.TEXT_CALLS_AGENT_TOOLTIP);
        addTranslation("list_stats/dispositioned", Strings.TEXT_DISPOSITIONED_COLUMN, Strings.TEXT_DISPOSITIONED_TOOLTIP);
        addTranslation("list_stats/attempts", Strings.TEXT_ATTEMPTS_COLUMN, Strings.TEXT_ATTEMPTS_TOOLTIP);
        // The key answered is labelled with the contacted texts, and abandoned further down with
        // the dropped-calls texts. When tracing a column, search by constant rather than by the
        // word in the key.
        addTranslation("list_stats/answered", Strings.TEXT_CONTACTED_COLUMN, Strings.TEXT_CONTACTED_TOOLTIP);
        addTranslation("list_stats/callsSkippedInPreview", Strings.TEXT_SKIPPED_IN_PREVIEW_COLUMN, Strings.TEXT_SKIPPED_IN_PREVIEW_TOOLTIP);
        addTranslation("list_stats/redialed", Strings.TEXT_REDIALED_TIMER_COLUMN, Strings.TEXT_REDIALED_TIMER_TOOLTIP);
        addTranslation("list_stats/dialedListCycle", Strings.TEXT_DIALED_LIST_CYCLE_COLUMN, Strings.TEXT_DIALED_LIST_CYCLE_TOOLTIP);
        addTranslation("list_stats/dialedAsap", Strings.TEXT_DIALED_ASAP_COLUMN, Strings.TEXT_DIALED_ASAP_TOOLTIP);
        addTranslation("list_stats/noPartyContact", Strings.TEXT_NO_PARTY_CONTACT_COLUMN, Strings.TEXT_NO_PARTY_CONTACT_TOOLTIP);
        addTranslation("list_stats/abandoned", Strings.TEXT_DROPPED_CALLS_COLUMN, Strings.TEXT_DROPPED_CALLS_TOOLTIP);
        addTranslation("list_stats/unreachable", Strings.TEXT_UNREACHABLE_COLUMN, Strings.TEXT_UNREACHABLE_TOOLTIP);

        // This campaignState key is added before the next setObjectType, so it is filed under
        // CampaignListStats, the type still current from the list group. The campaign_state group
        // below registers its own campaignState key with the same label and tooltip.
        addTranslation("outbound_mgr_state/campaignState", Strings.TEXT_STATE, UIConstants.TOOLTIP_STATE);

        // outbound manager state fields
        setObjectType(StatsObjectType.CampaignListStats);

        // The preceding setObjectType passes CampaignListStats again, the value already current.
        // The outbound_mgr_state keys, including agentsReady, which the list group lacks, are
        // therefore also filed under CampaignListStats.
        addTranslation("outbound_mgr_state/agentsReady", UIConstants.COLUMN_AGENTS_READY, UIConstants.TOOLTIP_AGENTS_READY);
        addTranslation("outbound_mgr_state/availNumbers", Strings.TEXT_AVAIL_RECORDS_COLUMN, Strings.TEXT_AVAIL_RECORDS_TOOLTIP);
        addTranslation("outbound_mgr_state/totalNumbers", UIConstants.COLUMN_TOTAL_RECORDS, UIConstants.TOOLTIP_TOTAL_RECORDS);
        addTranslation("outbound_mgr_state/callsToAgentRatio", Strings.TEXT_CALLS_AGENT_COLUMN, Strings.TEXT_CALLS_AGENT_TOOLTIP);
        addTranslation("outbound_mgr_state/dispositioned", Strings.TEXT_DISPOSITIONED_COLUMN, Strings.TEXT_DISPOSITIONED_TOOLTIP);
        addTranslation("outbound_mgr_state/attempts", Strings.TEXT_ATTEMPTS_COLUMN, Strings.TEXT_ATTEMPTS_TOOLTIP);
        addTranslation("outbound_mgr_state/answered", Strings.TEXT_CONTACTED_COLUMN, Strings.TEXT_CONTACTED_TOOLTIP);
        addTranslation("outbound_mgr_state/callsSkippedInPreview", Strings.TEXT_SKIPPED_IN_PREVIEW_COLUMN, Strings.TEXT_SKIPPED_IN_PREVIEW_TOOLTIP);
        addTranslation("outbound_mgr_state/redialedTimer", Strings.TEXT_REDIALED_TIMER_COLUMN, Strings.TEXT_REDIALED_TIMER_TOOLTIP);
        addTranslation("outbound_mgr_state/dialedListCycle", Strings.TEXT_DIALED_LIST_CYCLE_COLUMN, Strings.TEXT_DIALED_LIST_CYCLE_TOOLTIP);
        addTranslation("outbound_mgr_state/dialedASAP", Strings.TEXT_DIALED_ASAP_COLUMN, Strings.TEXT_DIALED_ASAP_TOOLTIP);
        addTranslation("outbound_mgr_state/noPartyContact", Strings.TEXT_NO_PARTY_CONTACT_COLUMN, Strings.TEXT_NO_PARTY_CONTACT_TOOLTIP);
        addTranslation("outbound_mgr_state/abandoned", Strings.TEXT_DROPPED_CALLS_COLUMN, Strings.TEXT_DROPPED_CALLS_TOOLTIP);
        addTranslation("outbound_mgr_state/unreachable", Strings.TEXT_UNREACHABLE_COLUMN, Strings.TEXT_UNREACHABLE_TOOLTIP);

        // user sessions
        setObjectType(StatsObjectType.UserSessions);

        // User session group: five keys under UserSessions. All take their label from UIConstants
        // except fullName, which uses the shared supervisor full-name label.
        addTranslation("user_sessions/userName", UIConstants.COLUMN_USERNAME, UIConstants.TOOLTIP_USERNAME);
        addTranslation("user_sessions/fullName", Strings.TEXT_FULL_NAME, UIConstants.TOOLTIP_FULL_NAME);
        addTranslation("user_sessions/sessionType", UIConstants.COLUMN_SESSION_TYPE, UIConstants.TOOLTIP_SESSION_TYPE);
        addTranslation("user_sessions/sessionStart", UIConstants.COLUMN_SESSION_START, UIConstants.TOOLTIP_SESSION_START);
        addTranslation("user_sessions/station", UIConstants.COLUMN_STATION, UIConstants.TOOLTIP_STATION);

        // chat sessions
        setObjectType(StatsObjectType.ChatSessions);

        // Chat session group. The start_time suffix uses an underscore, unlike the camelCase
        // suffixes elsewhere, and is passed to the subclass exactly as written.
        addTranslation("chat_sessions/leader", UIConstants.COLUMN_LEADER, UIConstants.TOOLTIP_LEADER);
        addTranslation("chat_sessions/participants", UIConstants.COLUMN_PARTICIPANTS, UIConstants.TOOLTIP_PARTICIPANTS);
        addTranslation("chat_sessions/start_time", UIConstants.COLUMN_START_TIME, UIConstants.TOOLTIP_START_TIME);

        // stations
        setObjectType(StatsObjectType.Stations);

        // Station group: six keys under Stations, each taking label and tooltip from UIConstants.
        addTranslation("stations/groupId", UIConstants.COLUMN_GROUP_ID, UIConstants.TOOLTIP_GROUP_ID);
        addTranslation("stations/groupName", UIConstants.COLUMN_GROUP_NAME, UIConstants.TOOLTIP_GROUP_NAME);
        addTranslation("stations/groupSerialNumber", UIConstants.COLUMN_GROUP_SERIAL, UIConstants.TOOLTIP_GROUP_SERIAL);
        addTranslation("stations/macAddress", UIConstants.COLUMN_MAC_ADDRESS, UIConstants.TOOLTIP_MAC_ADDRESS);
        addTranslation("stations/stationType", UIConstants.COLUMN_STATION_TYPE, UIConstants.TOOLTIP_STATION_TYPE);
        addTranslation("stations/enabled", UIConstants.COLUMN_ENABLED, UIConstants.TOOLTIP_ENABLED);

        // skill stats
        setObjectType(StatsObjectType.SkillGroup);

        // Skill group entries use the acd_status prefix, so here the key prefix does not match the
        // object type name. A subclass must group them by the type from setObjectType, not by the
        // prefix.
        addTranslation("acd_status/callsInQueue", Strings.TEXT_CALLS_IN_QUEUE, Strings.TEXT_CALLS_IN_QUEUE_TOOLTIP);
        addTranslation("acd_status/callbacksInQueue", Strings.TEXT_CALLBACKS_IN_QUEUE, Strings.TEXT_CALLBACKS_IN_QUEUE_TOOLTIP);
        addTranslation("acd_status/vmsInQueue", Strings.TEXT_VMS_IN_QUEUE, Strings.TEXT_VMS_IN_QUEUE_TOOLTIP);
        addTranslation("acd_status/vmsInProgress", Strings.TEXT_VMS_IN_PROGRESS, Strings.TEXT_VMS_IN_PROGRESS_TOOLTIP);
        addTranslation("acd_status/vmsTotal", Strings.TEXT_VMS_TOTAL, Strings.TEXT_VMS_TOTAL_TOOLTIP);

        // agentsInVmQueue and agentsInQueue are labelled with the agents-ready-for-VMs and
        // agents-ready-for-calls texts respectively, so the key wording and the label wording
        // differ.
        addTranslation("acd_status/agentsInVmQueue", Strings.TEXT_AGENTS_READY_FOR_VMS, Strings.TEXT_AGENTS_READY_FOR_VMS_TOOLTIP);
        addTranslation("acd_status/agentsLoggedIn", Strings.TEXT_AGENTS_LOGGED_IN, Strings.TEXT_AGENTS_LOGGED_IN_TOOLTIP);
        addTranslation("acd_status/agentsInQueue", Strings.TEXT_AGENTS_READY_FOR_CALLS, Strings.TEXT_AGENTS_READY_FOR_CALLS_TOOLTIP);
        addTranslation("acd_status/agentsOnCall", Strings.TEXT_AGENTS_ON_CALL, Strings.TEXT_AGENTS_ON_CALL_TOOLTIP);
        addTranslation("acd_status/agentsNotReadyForCalls", Strings.TEXT_AGENTS_NOT_READY_FOR_CALLS, Strings.TEXT_AGENTS_NOT_READY_FOR_CALLS_TOOLTIP);

        addTranslation("acd_status/longestQueueTime", Strings.TEXT_SKILL_LONGEST_QUEUE_TIME, Strings.TEXT_SKILL_LONGEST_QUEUE_TIME_TOOLTIP);
        addTranslation("acd_status/currentLongestQueueTime", Strings.TEXT_SKILL_CURRENT_LONGEST_QUEUE_TIME, Strings.TEXT_SKILL_CURRENT_LONGEST_QUEUE_TIME_TOOLTIP);

        addTranslation("acd_status/vivrCallsInQueue", Strings.TEXT_VIVR_CALLS_IN_QUEUE, Strings.TEXT_VIVR_CALLS_IN_QUEUE_TOOLTIP);

        // campaign state
        setObjectType(StatsObjectType.CampaignState);

        // Campaign state group. The state column takes its label from Strings and its tooltip from
        // UIConstants, the same pair used for the outbound_mgr_state campaignState key above.
        addTranslation("campaign_state/campaignState", Strings.TEXT_STATE, UIConstants.TOOLTIP_STATE);
        addTranslation("campaign_state/campaignAction", Strings.TEXT_CURRENT_CAMPAIGN_ACTION_COLUMN, Strings.TEXT_CURRENT_CAMPAIGN_ACTION_TOOLTIP);
        addTranslation("campaign_state/campaignType", Strings.TEXT_TYPE, UIConstants.TOOLTIP_TYPE);
        addTranslation("campaign_state/mode", UIConstants.COLUMN_MODE, UIConstants.TOOLTIP_MODE);
        addTranslation("campaign_state/profile", UIConstants.COLUMN_PROFILE, UIConstants.TOOLTIP_PROFILE);
        addTranslation("campaign_state/stateSince", UIConstants.COLUMN_STATE_SINCE, UIConstants.TOOLTIP_STATE_SINCE);

        // The only entry registered through the Supplier overload. The anonymous class reads
        // isEuropeanDomain from this instance each time get() is called. A change made by
        // setEuropeanDomain after initTranslations therefore reaches this tooltip, provided the
        // subclass calls get() when it needs the text.
        addTranslation(
                "campaign_state/abandonCallRate",
                Strings.TEXT_ABANDON_CALL_RATE_COLUMN,
                new Supplier<String>() {
                    @Override
                    public String get() {
                        // Chooses between two tooltip texts on every call; with the field at its
                        // default of false, the non-EU text is returned. The column label, by
                        // contrast, is fixed at registration.
                        return isEuropeanDomain ? Strings.TEXT_CAMPSTATE_ABANDON_CALL_RATE_EU_TOOLTIP : Strings.TEXT_CAMPSTATE_ABANDON_CALL_RATE_TOOLTIP;
                    }
                }
        );

        // The priority and ratio labels come from the common Strings class, named in full because
        // the imported supervisor Strings class has the same simple name. Their tooltips still
        // come from the supervisor class.
        addTranslation("campaign_state/priorityPrioritization", com.syratec.cc.ui.i18n.common.Strings.TEXT_PRIORITY, Strings.TOOLTIP_PRIORITY);
        addTranslation("campaign_state/ratioPrioritization", com.syratec.cc.ui.i18n.common.Strings.TEXT_RATIO, Strings.TOOLTIP_RATIO);

        // Reached only after every group has been passed to the subclass. From here on, a further
        // call to initTranslations throws IllegalStateException before any hook runs.
        initialized = true;
    }
}
