/*
 * Builds, once per process, a fixed catalogue of named gauges for the supervisor screens and
 * indexes each gauge both by name and by its gauge group. After construction, two inputs change
 * the catalogue. When disposition storage changes, onObjectStorageChanged rebuilds the disposition
 * gauges of every disposition group, lets Translator handle the same event, and then notifies each
 * registered GaugeSetChangeListener. When the billing-view flag changes, the four call-charge
 * gauges are shown or hidden, and listeners get one event per gauge. The constructor must add a
 * gauge before any gauge that names it as its total, or getInstance fails with an Error.
 */
package com.syratec.cc.ui.supervisor.gauge;

import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.ui.common.TotalValueType;
import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.supervisor.Translator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton registry: the private constructor leaves getInstance as the only way to get an
 * instance, and all gauge maps are filled before that instance is returned to any caller.
 */
public class GaugesManager implements ObjectStorageChangeListener<SupervisorDispositionValue> {
    /**
     * Set once by getInstance; volatile so the reference written inside the lock is visible to
     * other threads.
     */
    private static volatile GaugesManager instance = null;
    /**
     * Guards singleton creation and every read or swap of the listeners array.
     */
    private static Object lock = new Object();

    /**
     * All gauges keyed by full name. A TreeMap keeps getGauges, gaugesIterator and
     * getAlertableGauges in name order, e.g. "acd_status/..." before "agent/...".
     */
    private final Map<String, Gauge> gauges = new TreeMap<String, Gauge>();
    /**
     * Per-group index of the same Gauge objects. A group must be registered with addGaugeGroup
     * before gauges go into it, otherwise getGaugeGroupMap throws IllegalArgumentException. Inner
     * maps are TreeMaps, so per-group views are sorted by name too.
     */
    private final Map<GaugeGroup, Map<String, Gauge>> gaugeGroupsMap = new HashMap<GaugeGroup, Map<String, Gauge>>();

    /**
     * Replaced, never edited in place: add and remove build a new array under lock, and notifiers
     * loop over their own copy, so a listener may register or unregister during a callback without
     * disturbing the loop in progress.
     */
    private GaugeSetChangeListener[] listeners = new GaugeSetChangeListener[0];

    /**
     * Last billing-view flag applied; false until onCanViewBillingFlagUpdated runs.
     */
    private boolean showBilling;

    /**
     * True until the first billing flag update completes. It forces that first call to apply even
     * when its value equals the default false of showBilling.
     */
    private boolean first = true;

    /**
     * Order matters throughout: a gauge that names a total gauge must come after it. For example,
     * agent/stats/averageCallTime refers to auxiliary/totalCallsWithoutInternal, which is added
     * further up; swapping them would make addGauge throw an Error during getInstance.
     */
    private GaugesManager() {
        // AUXILIARY must exist before the loop below, which adds one gauge per group into it.
        addGaugeGroup(GaugeGroup.AUXILIARY);
        for (GaugeGroup gg : GaugeGroup.VALUES) {
            addGaugeGroup(gg);
            // Each group also gets a gauge in AUXILIARY named by the group's ID. It is of type
            // UNKNOWN and hence not alertable.
            addGauge(gg.getID(), GaugeGroup.AUXILIARY, ValueType.UNKNOWN);
        }
        // CAMPAIGN_LIST_STATS is registered and given its AUXILIARY ID gauge here, separately from
        // the loop over GaugeGroup.VALUES.
        addGaugeGroup(GaugeGroup.CAMPAIGN_LIST_STATS);
        addGauge(GaugeGroup.CAMPAIGN_LIST_STATS.getID(), GaugeGroup.AUXILIARY, ValueType.UNKNOWN);

        // Helper gauges that later gauges reference as totals, so they must stay ahead of those
        // references. For example, connectedPlusAbandoned is the total for the abandon and
        // drop-call percentages, and contactedPlusDropped for the abandoned counts further down.
        addGauge("auxiliary/connectedPlusAbandoned", GaugeGroup.AUXILIARY, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addGauge("auxiliary/totalCallsAssociatedWithAgents", GaugeGroup.AUXILIARY, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addGauge("auxiliary/agentLoginTime", GaugeGroup.AUXILIARY, ValueType.TIME, null, TotalValueType.PLAIN_SUM);
        addGauge("auxiliary/agentOffBreakTime", GaugeGroup.AUXILIARY, ValueType.TIME, null, TotalValueType.PLAIN_SUM);
        addGauge("auxiliary/totalCallsWithoutInternal", GaugeGroup.AUXILIARY, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addGauge("auxiliary/agentTotalPreviewCalls", GaugeGroup.AUXILIARY, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addGauge("auxiliary/contactedPlusDropped", GaugeGroup.AUXILIARY, ValueType.LONG, null, TotalValueType.PLAIN_SUM);

        // Agent state gauges take no total gauge and no TotalValueType. The TEXT and
        // TEXT_CONTAINER ones come out non-alertable; the TIME, DATE and LONG ones come out
        // alertable.
        addGauge("agent/state/fullName", GaugeGroup.AGENT_STATE, ValueType.TEXT_CONTAINER);
        addGauge("agent/state/currentState", GaugeGroup.AGENT_STATE, ValueType.TEXT);
        addGauge("agent/state/stateSince", GaugeGroup.AGENT_STATE, ValueType.DATE);
        addGauge("agent/state/stateDuration", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/loggedOutStateDuration", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/notReadyStateDuration", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/readyStateDuration", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/onCallStateDuration", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/afterCallWorkStateDuration", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/callType", GaugeGroup.AGENT_STATE, ValueType.TEXT);
        addGauge("agent/state/campaign", GaugeGroup.AGENT_STATE, ValueType.TEXT);
        addGauge("agent/state/customer", GaugeGroup.AGENT_STATE, ValueType.TEXT);
        addGauge("agent/state/mediaAvailability", GaugeGroup.AGENT_STATE, ValueType.TEXT);
        addGauge("agent/state/onHoldDuraion", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/onParkDuration", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/parkedCalls", GaugeGroup.AGENT_STATE, ValueType.LONG);
        addGauge("agent/state/reasonCode", GaugeGroup.AGENT_STATE, ValueType.TEXT);
        addGauge("agent/state/reasonCodeDuration", GaugeGroup.AGENT_STATE, ValueType.TIME);
        addGauge("agent/state/reasonCodeSince", GaugeGroup.AGENT_STATE, ValueType.DATE);
        addGauge("agent/state/textState", GaugeGroup.AGENT_STATE, ValueType.TEXT);

        // Added first in this group because the percentable call-type gauges below use it as their
        // total. getTotalGaugeNameForGroup also names it as the total for disposition gauges of
        // this group.
        addGauge("agent/stats/totalCalls", GaugeGroup.AGENT_STATS, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addGauge("agent/stats/fullName", GaugeGroup.AGENT_STATS, ValueType.TEXT_CONTAINER);
        addGauge("agent/stats/numBreaks", GaugeGroup.AGENT_STATS, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        // Averages pass the gauge that counts their events as total, with INNER_PRODUCT. Here that
        // is numBreaks, added just above, so the line order must be kept.
        addGauge("agent/stats/averageBreakTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "agent/stats/numBreaks", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/averageCallTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "auxiliary/totalCallsWithoutInternal", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/averageSessionTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "auxiliary/totalCallsWithoutInternal", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/averageWrapTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "auxiliary/totalCallsWithoutInternal", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/occupancy", GaugeGroup.AGENT_STATS, ValueType.PERCENTAGE, "auxiliary/agentLoginTime", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/utilization", GaugeGroup.AGENT_STATS, ValueType.PERCENTAGE, "auxiliary/agentOffBreakTime", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/avgIdleTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "auxiliary/totalCallsWithoutInternal", TotalValueType.INNER_PRODUCT);
        // Flagged percentable against auxiliary/totalCallsWithoutInternal rather than
        // agent/stats/totalCalls, unlike the call-type counts that follow.
        addPercentableGauge("agent/stats/firstCallResolution", GaugeGroup.AGENT_STATS, ValueType.LONG, "auxiliary/totalCallsWithoutInternal", TotalValueType.PLAIN_SUM);
        addPercentableGauge("agent/stats/internalCallsCount", GaugeGroup.AGENT_STATS, ValueType.LONG, "agent/stats/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("agent/stats/totalAgentCalls", GaugeGroup.AGENT_STATS, ValueType.LONG, "agent/stats/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("agent/stats/totalInboundCalls", GaugeGroup.AGENT_STATS, ValueType.LONG, "agent/stats/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("agent/stats/totalInternalCalls", GaugeGroup.AGENT_STATS, ValueType.LONG, "agent/stats/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("agent/stats/totalOutboundCalls", GaugeGroup.AGENT_STATS, ValueType.LONG, "agent/stats/totalCalls", TotalValueType.PLAIN_SUM);
        // Depends on totalInternalCalls, created two lines up; moving this line above it would
        // raise the Error in addGauge.
        addGauge("agent/stats/avgInternalCallTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "agent/stats/totalInternalCalls", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/processedVMs", GaugeGroup.AGENT_STATS, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addGauge("agent/stats/avgVmProcessingTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "agent/stats/processedVMs", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/avgVmReadyTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "agent/stats/processedVMs", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/avgHoldTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "auxiliary/totalCallsWithoutInternal", TotalValueType.INNER_PRODUCT);
        addGauge("agent/stats/avgPreviewTime", GaugeGroup.AGENT_STATS, ValueType.TIME, "auxiliary/agentTotalPreviewCalls", TotalValueType.INNER_PRODUCT);
        // Percentable here, against agentTotalPreviewCalls, while the campaign, manager and list
        // versions of callsSkippedInPreview are not.
        addPercentableGauge("agent/stats/callsSkippedInPreview", GaugeGroup.AGENT_STATS, ValueType.LONG, "auxiliary/agentTotalPreviewCalls", TotalValueType.PLAIN_SUM);
        addGauge("agent/stats/previewTime", GaugeGroup.AGENT_STATS, ValueType.TIME, null, TotalValueType.PLAIN_SUM);

        // The outbound block's own total; every percentable outbound count and most outbound
        // averages reference it, so it must lead the block.
        addGauge("campaign/stats/outbound/totalCalls", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/outbound/callsConnected", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/outbound/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/outbound/fccCallsConnected", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/outbound/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/outbound/callsAbandoned", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/outbound/totalCalls", TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/outbound/abandonCallRate", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/connectedPlusAbandoned", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/outbound/averageCallTime", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/outbound/totalCalls", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/outbound/averageWrapTime", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/outbound/totalCalls", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/outbound/serviceLevelQueue", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/outbound/serviceLevelTalk", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/outbound/averageSpeedOfAnswer", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.TIME, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        // Longest hold times use MAX_VALUE with no total gauge, unlike the summed counts around
        // them.
        addGauge("campaign/stats/outbound/longestHoldTimeQueue", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.TIME, null, TotalValueType.MAX_VALUE);
        addGauge("campaign/stats/outbound/longestHoldTimeTotal", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.TIME, null, TotalValueType.MAX_VALUE);
        addGauge("campaign/stats/outbound/avgAvailTime", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/outbound/totalCalls", TotalValueType.INNER_PRODUCT);
        addPercentableGauge("campaign/stats/outbound/handledCalls", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/outbound/totalCalls", TotalValueType.PLAIN_SUM);
        // Its total is handledCalls rather than totalCalls, so handledCalls must be added before
        // it.
        addPercentableGauge("campaign/stats/outbound/firstCallResolution", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/outbound/handledCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/outbound/noPartyContact", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/outbound/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/outbound/noPartyContactAgent", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/outbound/totalCalls", TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/outbound/callsSkippedInPreview", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/outbound/avgHandleTime", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/outbound/handledCalls", TotalValueType.INNER_PRODUCT);

        // The autodial block mirrors the outbound one with its own totalCalls, adding ivrErrors
        // and completedInIvr and leaving out fccCallsConnected.
        addGauge("campaign/stats/autodial/totalCalls", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/autodial/callsConnected", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/autodial/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/autodial/callsAbandoned", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/autodial/totalCalls", TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/autodial/dropCallPercentage", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/connectedPlusAbandoned", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/autodial/averageCallTime", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/autodial/totalCalls", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/autodial/averageWrapTime", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/autodial/totalCalls", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/autodial/serviceLevelQueue", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/autodial/serviceLevelTalk", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/autodial/averageSpeedOfAnswer", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.TIME, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/autodial/longestHoldTimeQueue", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.TIME, null, TotalValueType.MAX_VALUE);
        addGauge("campaign/stats/autodial/longestHoldTimeTotal", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.TIME, null, TotalValueType.MAX_VALUE);
        addGauge("campaign/stats/autodial/avgAvailTime", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/autodial/totalCalls", TotalValueType.INNER_PRODUCT);
        addPercentableGauge("campaign/stats/autodial/handledCalls", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/autodial/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/autodial/firstCallResolution", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/autodial/handledCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/autodial/noPartyContact", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/autodial/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/autodial/noPartyContactAgent", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/autodial/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/autodial/ivrErrors", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/autodial/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/autodial/completedInIvr", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/autodial/totalCalls", TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/autodial/avgHandleTime", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/autodial/handledCalls", TotalValueType.INNER_PRODUCT);

        // The inbound block adds missedCalls and visualIvrSessions; its counts and averages hang
        // off inbound totalCalls or handledCalls.
        addGauge("campaign/stats/inbound/totalCalls", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/inbound/callsConnected", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/inbound/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/inbound/callsAbandoned", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/inbound/totalCalls", TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/inbound/dropCallPercentage", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/connectedPlusAbandoned", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/inbound/averageCallTime", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/inbound/totalCalls", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/inbound/averageWrapTime", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/inbound/totalCalls", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/inbound/serviceLevelQueue", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/inbound/serviceLevelTalk", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.PERCENTAGE, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/inbound/averageSpeedOfAnswer", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.TIME, "auxiliary/totalCallsAssociatedWithAgents", TotalValueType.INNER_PRODUCT);
        addGauge("campaign/stats/inbound/longestHoldTimeQueue", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.TIME, null, TotalValueType.MAX_VALUE);
        addGauge("campaign/stats/inbound/longestHoldTimeTotal", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.TIME, null, TotalValueType.MAX_VALUE);
        addGauge("campaign/stats/inbound/avgAvailTime", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/inbound/totalCalls", TotalValueType.INNER_PRODUCT);
        addPercentableGauge("campaign/stats/inbound/handledCalls", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/inbound/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/inbound/missedCalls", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/inbound/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/inbound/firstCallResolution", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/inbound/handledCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/inbound/ivrErrors", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/inbound/totalCalls", TotalValueType.PLAIN_SUM);
        addPercentableGauge("campaign/stats/inbound/completedInIvr", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, "campaign/stats/inbound/totalCalls", TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/inbound/visualIvrSessions", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.LONG, null, TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/inbound/avgHandleTime", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.TIME, "campaign/stats/inbound/handledCalls", TotalValueType.INNER_PRODUCT);

        // Outbound manager gauges leave TotalValueType null throughout. The percentable ones below
        // still name a total gauge together with the percentable flag.
        addGauge("outbound_mgr_state/agentsReady", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG);
        addGauge("outbound_mgr_state/totalNumbers", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG);
        addPercentableGauge("outbound_mgr_state/availNumbers", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "outbound_mgr_state/totalNumbers", null);
        addGauge("outbound_mgr_state/callsToAgentRatio", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.PAIR_DOUBLE_DOUBLE);
        addGauge("outbound_mgr_state/attempts", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG);
        addPercentableGauge("outbound_mgr_state/dispositioned", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "outbound_mgr_state/attempts", null);
        addPercentableGauge("outbound_mgr_state/answered", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "outbound_mgr_state/attempts", null);
        addGauge("outbound_mgr_state/callsSkippedInPreview", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG);
        addPercentableGauge("outbound_mgr_state/unreachable", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "outbound_mgr_state/totalNumbers", null);
        // Measured against auxiliary/contactedPlusDropped, not attempts or totalNumbers like its
        // neighbours.
        addPercentableGauge("outbound_mgr_state/abandoned", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "auxiliary/contactedPlusDropped", null);
        addPercentableGauge("outbound_mgr_state/redialedTimer", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "outbound_mgr_state/attempts", null);
        addPercentableGauge("outbound_mgr_state/dialedListCycle", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "outbound_mgr_state/attempts", null);
        addPercentableGauge("outbound_mgr_state/dialedASAP", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "outbound_mgr_state/attempts", null);
        addPercentableGauge("outbound_mgr_state/noPartyContact", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.LONG, "outbound_mgr_state/attempts", null);
        addGauge("outbound_mgr_state/campaignState", GaugeGroup.OUTBOUND_CAMPAIGN_MGR, ValueType.TEXT);

        // List statistics use TotalValueType.EXPLICIT throughout. The four-argument addGauge gives
        // no total gauge and percentable false.
        addGauge("list_stats/totalNumbers", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/availNumbers", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "list_stats/totalNumbers", TotalValueType.EXPLICIT);
        addGauge("list_stats/callsToAgentRatio", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.PAIR_DOUBLE_DOUBLE, TotalValueType.EXPLICIT);
        addGauge("list_stats/attempts", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/dispositioned", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "list_stats/attempts", TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/answered", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "list_stats/attempts", TotalValueType.EXPLICIT);
        addGauge("list_stats/callsSkippedInPreview", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, null, TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/unreachable", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "list_stats/totalNumbers", TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/abandoned", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "auxiliary/contactedPlusDropped", TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/redialed", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "list_stats/attempts", TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/dialedListCycle", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "list_stats/attempts", TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/dialedAsap", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "list_stats/attempts", TotalValueType.EXPLICIT);
        addPercentableGauge("list_stats/noPartyContact", GaugeGroup.CAMPAIGN_LIST_STATS, ValueType.LONG, "list_stats/totalNumbers", TotalValueType.EXPLICIT);

        // Session, station and chat gauges use the three-argument form: no total, not percentable,
        // and alertability from the value type alone. For example, stations/enabled as BOOL is
        // alertable while stations/groupName as TEXT is not.
        addGauge("user_sessions/userName", GaugeGroup.ACTIVE_USER_SESSIONS, ValueType.TEXT_CONTAINER);
        addGauge("user_sessions/fullName", GaugeGroup.ACTIVE_USER_SESSIONS, ValueType.TEXT_CONTAINER);
        addGauge("user_sessions/sessionType", GaugeGroup.ACTIVE_USER_SESSIONS, ValueType.TEXT);
        addGauge("user_sessions/sessionStart", GaugeGroup.ACTIVE_USER_SESSIONS, ValueType.DATE);
        addGauge("user_sessions/station", GaugeGroup.ACTIVE_USER_SESSIONS, ValueType.TEXT);

        addGauge("stations/groupId", GaugeGroup.STATIONS, ValueType.LONG);
        addGauge("stations/groupName", GaugeGroup.STATIONS, ValueType.TEXT);
        addGauge("stations/groupSerialNumber", GaugeGroup.STATIONS, ValueType.TEXT);
        addGauge("stations/macAddress", GaugeGroup.STATIONS, ValueType.TEXT);
        addGauge("stations/stationType", GaugeGroup.STATIONS, ValueType.TEXT);
        addGauge("stations/enabled", GaugeGroup.STATIONS, ValueType.BOOL);

        addGauge("chat_sessions/leader", GaugeGroup.ACTIVE_CHAT_SESSIONS, ValueType.TEXT);
        addGauge("chat_sessions/participants", GaugeGroup.ACTIVE_CHAT_SESSIONS, ValueType.TEXT);
        addGauge("chat_sessions/start_time", GaugeGroup.ACTIVE_CHAT_SESSIONS, ValueType.DATE);

        addGauge("acd_status/callsInQueue", GaugeGroup.ACD_STATS, ValueType.LONG);
        addGauge("acd_status/callbacksInQueue", GaugeGroup.ACD_STATS, ValueType.LONG);
        addGauge("acd_status/vmsInQueue", GaugeGroup.ACD_STATS, ValueType.LONG);
        addGauge("acd_status/vmsInProgress", GaugeGroup.ACD_STATS, ValueType.LONG);
        addGauge("acd_status/vmsTotal", GaugeGroup.ACD_STATS, ValueType.LONG);
        addGauge("acd_status/agentsInVmQueue", GaugeGroup.ACD_STATS, ValueType.LONG);
        // Holds a pair of longs rather than the single count used by the other ACD gauges.
        addGauge("acd_status/agentsLoggedIn", GaugeGroup.ACD_STATS, ValueType.PAIR_LONG_LONG);
        addGauge("acd_status/agentsInQueue", GaugeGroup.ACD_STATS, ValueType.LONG);
        addGauge("acd_status/agentsOnCall", GaugeGroup.ACD_STATS, ValueType.LONG);
        addGauge("acd_status/agentsNotReadyForCalls", GaugeGroup.ACD_STATS, ValueType.LONG);
        addGauge("acd_status/longestQueueTime", GaugeGroup.ACD_STATS, ValueType.TIME);
        addGauge("acd_status/currentLongestQueueTime", GaugeGroup.ACD_STATS, ValueType.TIME);
        addGauge("acd_status/vivrCallsInQueue", GaugeGroup.ACD_STATS, ValueType.LONG);

        addGauge("campaign_state/campaignState", GaugeGroup.CAMPAIGN_STATE, ValueType.TEXT);
        addGauge("campaign_state/campaignAction", GaugeGroup.CAMPAIGN_STATE, ValueType.TEXT);
        addGauge("campaign_state/campaignType", GaugeGroup.CAMPAIGN_STATE, ValueType.TEXT);
        addGauge("campaign_state/mode", GaugeGroup.CAMPAIGN_STATE, ValueType.TEXT);
        addGauge("campaign_state/profile", GaugeGroup.CAMPAIGN_STATE, ValueType.TEXT);
        addGauge("campaign_state/stateSince", GaugeGroup.CAMPAIGN_STATE, ValueType.DATE);
        // Uses PERCENTAGE_PREC, unlike the PERCENTAGE rate gauges of the stats groups.
        addGauge("campaign_state/abandonCallRate", GaugeGroup.CAMPAIGN_STATE, ValueType.PERCENTAGE_PREC);
        addGauge("campaign_state/priorityPrioritization", GaugeGroup.CAMPAIGN_STATE, ValueType.TEXT);
        addGauge("campaign_state/ratioPrioritization", GaugeGroup.CAMPAIGN_STATE, ValueType.TEXT);

        // The four names isCallChargeGauge matches. They are created alertable (MONEY is not
        // excluded) with hidden false, until onCanViewBillingFlagUpdated sets their visibility.
        addGauge("agent/stats/totalCallCharges", GaugeGroup.AGENT_STATS, ValueType.MONEY, null, TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/outbound/totalCallCharges", GaugeGroup.OUTBOUND_CAMPAIGN_STATS, ValueType.MONEY, null, TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/autodial/totalCallCharges", GaugeGroup.AUTODIAL_CAMPAIGN_STATS, ValueType.MONEY, null, TotalValueType.PLAIN_SUM);
        addGauge("campaign/stats/inbound/totalCallCharges", GaugeGroup.INBOUND_CAMPAIGN_STATS, ValueType.MONEY, null, TotalValueType.PLAIN_SUM);
    }

    /**
     * Creates an empty, name-sorted map for the group. Calling it again for the same group would
     * replace that map and drop its gauges from the group index.
     */
    private void addGaugeGroup(GaugeGroup gaugeGroup) {
        gaugeGroupsMap.put(gaugeGroup, new TreeMap<String, Gauge>());
    }

    /**
     * Shortest form: no total gauge, no TotalValueType, not percentable. Alertability is derived
     * from the value type by the six-argument overload.
     */
    private Gauge addGauge(String name, GaugeGroup gaugeGroup, ValueType valueType) {
        return addGauge(name, gaugeGroup, valueType, null, null);
    }

    /**
     * Takes a TotalValueType but no total gauge and is never percentable; used by the list
     * statistics with EXPLICIT.
     */
    private Gauge addGauge(String name, GaugeGroup gaugeGroup, ValueType valueType, TotalValueType totalValueType) {
        return addGauge(name, gaugeGroup, valueType, null, totalValueType, false);
    }

    /**
     * Non-percentable form with an optional total gauge name; it ends in the six-argument overload
     * like the others.
     */
    private Gauge addGauge(String name, GaugeGroup gaugeGroup, ValueType valueType,
                           String totalGaugeName, TotalValueType totalValueType) {
        return addGauge(name, gaugeGroup, valueType, totalGaugeName, totalValueType, false);
    }

    /**
     * Same as the five-argument addGauge but marks the gauge percentable; the total name may still
     * be null.
     */
    private Gauge addPercentableGauge(String name, GaugeGroup gaugeGroup, ValueType valueType,
                                      String totalGaugeName, TotalValueType totalValueType) {
        return addGauge(name, gaugeGroup, valueType, totalGaugeName, totalValueType, true);
    }

    /**
     * Fills in hidden as false; only setCallChargeGaugesVisible changes hidden later.
     */
    private Gauge addGauge(String name, GaugeGroup gaugeGroup, ValueType valueType,
                           String totalGaugeName, TotalValueType totalValueType, boolean percentable, boolean alertable) {
        return addGauge(name, gaugeGroup, valueType, totalGaugeName, totalValueType, percentable, alertable, false);
    }

    /**
     * Final step for all overloads: it resolves the total gauge by name, builds the Gauge and
     * indexes it in both the name map and its group map. Because put replaces, adding an existing
     * name supersedes the earlier entry in the name map and in this group's map.
     */
    private Gauge addGauge(String name, GaugeGroup gaugeGroup, ValueType valueType,
                           String totalGaugeName, TotalValueType totalValueType, boolean percentable,
                           boolean alertable, boolean hidden) {
        // Total gauges are looked up in the name map, so they must already have been added. A null
        // name simply means no total.
        Gauge totalGauge = (totalGaugeName != null) ? getGauge(totalGaugeName) : null;
        // Thrown as an Error, not an exception type. During construction it propagates out of
        // getInstance, and no instance is stored.
        if (totalGauge == null && totalGaugeName != null) {
            throw new Error("Invalid totalGaugeName (Wrong gauge creation order?): " + totalGaugeName);
        }
        Gauge gauge = new Gauge(name, gaugeGroup, valueType, totalGauge,
                totalValueType, percentable, alertable, hidden);
        gauges.put(name, gauge);
        // An unregistered group throws IllegalArgumentException here, after the gauge is already
        // in the name map.
        addGaugeToGroup(gauge, gaugeGroup);

        return gauge;
    }

    private Gauge addGauge(String name, GaugeGroup gaugeGroup, ValueType valueType,
                           String totalGaugeName, TotalValueType totalValueType, boolean percentable) {
        // Only TEXT_CONTAINER, TEXT and UNKNOWN are excluded from alerting. LONG, TIME, DATE,
        // BOOL, MONEY and the pair types all come out alertable.
        boolean alertable = (valueType != ValueType.TEXT_CONTAINER)
                && (valueType != ValueType.TEXT) && (valueType != ValueType.UNKNOWN);

        return addGauge(name, gaugeGroup, valueType, totalGaugeName, totalValueType, percentable, alertable);
    }

    /**
     * Lookup is by the gauge's ID; if that ID is not in the map, nothing changes.
     */
    private void removeGauge(Gauge gauge) {
        gauges.remove(gauge.getID());
        // removeGaugeFromGroup has to be called by the caller of this method.
    }

    /**
     * Keyed by the gauge's ID; an unregistered group fails in getGaugeGroupMap with
     * IllegalArgumentException.
     */
    private void addGaugeToGroup(Gauge gauge, GaugeGroup gaugeGroup) throws IllegalArgumentException {
        getGaugeGroupMap(gaugeGroup).put(gauge.getID(), gauge);
    }

    /**
     * Also fails with IllegalArgumentException for an unregistered group; a gauge that is not in
     * the group is ignored.
     */
    private void removeGaugeFromGroup(Gauge gauge, GaugeGroup gaugeGroup) {
        getGaugeGroupMap(gaugeGroup).remove(gauge.getID());
    }

    /**
     * Single lookup behind every group-based accessor, so an unknown group fails with
     * IllegalArgumentException instead of yielding null. Only groups passed to addGaugeGroup in
     * the constructor are known.
     */
    private Map<String, Gauge> getGaugeGroupMap(GaugeGroup gaugeGroup) throws IllegalArgumentException {
        Map<String, Gauge> group = gaugeGroupsMap.get(gaugeGroup);
        if (group == null) {
            throw new IllegalArgumentException("Unknown GaugeGroup");
        }

        return group;
    }

    /**
     * Builds the singleton on first call. The constructor does all gauge setup then, so any Error
     * from a misordered total gauge surfaces in this call and the next call tries again.
     */
    public static synchronized GaugesManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GaugesManager();
                }
            }
        }
        return instance;
    }

    /**
     * Read-only view backed by the live map, so later disposition rebuilds show through it;
     * iteration is in name order.
     */
    public Map<String, Gauge> getGauges() {
        return Collections.unmodifiableMap(gauges);
    }

    /**
     * Read-only live view of one group's gauges; unregistered groups throw
     * IllegalArgumentException.
     */
    public Map<String, Gauge> getGauges(GaugeGroup gaugeGroup) {
        return Collections.unmodifiableMap(getGaugeGroupMap(gaugeGroup));
    }

    /**
     * Builds a fresh list on each call from the gauges' current alertable flags, in name order.
     * Whether call-charge gauges appear depends on the last setCallChargeGaugesVisible run.
     */
    public Collection<Gauge> getAlertableGauges() {
        Collection<Gauge> alertableGauges = new ArrayList<Gauge>();
        for (Gauge gauge : gauges.values()) {
            if (gauge.isAlertable()) {
                alertableGauges.add(gauge);
            }
        }
        return alertableGauges;
    }

    /**
     * Returns null for an unknown name; addGauge relies on that null to detect a missing total
     * gauge.
     */
    public Gauge getGauge(String name) {
        return gauges.get(name);
    }

    /**
     * Iterator over a read-only view, so remove() throws UnsupportedOperationException; changing
     * the gauge set while iterating makes the TreeMap iterator fail fast.
     */
    public Iterator<Gauge> gaugesIterator() {
        return Collections.unmodifiableCollection(gauges.values()).iterator();
    }

    /**
     * Same as gaugesIterator but limited to one group's map; an unregistered group throws before
     * any iterator exists.
     */
    public Iterator<Gauge> gaugesIterator(GaugeGroup gaugeGroup) throws IllegalArgumentException {
        return Collections.unmodifiableCollection(getGaugeGroupMap(gaugeGroup).values()).iterator();
    }

    /**
     * Adds a listener for gauge set changes. If the listener is null a
     * NullPointerException will be thrown.
     *
     * @param listener listener for gauge set changes
     */

    public void addChangeListener(GaugeSetChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("Change listener is null");
        }
        // The array is replaced rather than grown in place, and nothing checks for duplicates, so
        // the same listener added twice is notified twice.
        synchronized (lock) {
            GaugeSetChangeListener[] old = this.listeners;
            this.listeners = new GaugeSetChangeListener[old.length + 1];
            System.arraycopy(old, 0, this.listeners, 0, old.length);
            this.listeners[old.length] = listener;
        }
    }

    /**
     * Removes a listener for gauge set changes. If the listener is null a
     * NullPointerException will be thrown; if there isn't any listener
     * registered an IllegalStateException will be thrown; if the listener
     * isn't registered an IllegalArgumentException will be thrown.
     *
     * @param listener listener for gauge set changes
     */

    public void removeChangeListener(GaugeSetChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException("Change listener is null");
        }
        synchronized (lock) {
            if (this.listeners == null || this.listeners.length == 0) {
                throw new IllegalStateException("There are no listeners");
            }
            // The new array is one shorter. The first loop copies entries before the match; the
            // second shifts the ones after it left by one. Example: removing B from [A, B, C]
            // copies A, stops at i = 1, then sets newList[1] = C, giving [A, C].
            GaugeSetChangeListener[] newList = new GaugeSetChangeListener[listeners.length - 1];
            int i = 0;
            // Matching is by identity, not equals, and only the first occurrence goes if a
            // listener was registered twice.
            while (i < newList.length && listeners[i] != listener) {
                newList[i] = listeners[i++];
            }
            // The loop reached the last slot without a match, so the final element is checked as
            // well. Removing C from [A, B, C] passes here; an unregistered D throws and leaves the
            // field unchanged.
            if (i == newList.length && listeners[i] != listener) {
                throw new IllegalArgumentException("The listener isn't registered");
            }
            // listeners[i] == listener
            while (i < newList.length) {
                // Pre-increment reads the element one past the current slot, skipping the removed
                // listener.
                newList[i] = listeners[++i];
            }
            this.listeners = newList;
        }
    }

    /**
     * Rebuilds one group's disposition gauges. Every gauge flagged as disposition is removed from
     * the group and the name map, then one percentable LONG gauge per ID is added with the group's
     * totalCalls gauge as total. The returned event carries no gauge list, only the group, and the
     * caller delivers it.
     */
    private GaugeSetChangeEvent updateDispositionGauges(GaugeGroup group, Collection<Long> dispositionIDs)
            throws IllegalArgumentException {
        // Copies the group's gauges so the loop below can remove entries from the group map;
        // iterating the TreeMap's values while removing would throw
        // ConcurrentModificationException. This local list hides the field, but removeGauge still
        // acts on the field.
        List<Gauge> gauges = new ArrayList<Gauge>();
        gauges.addAll(getGaugeGroupMap(group).values());
        for (Gauge g : gauges) {
            if (g.isDisposition()) {
                removeGaugeFromGroup(g, group);
                removeGauge(g);
            }
        }
        for (Long dispID : dispositionIDs) {
            // GaugeNames derives the name from group and ID, so a later rebuild recreates the same
            // names, and a duplicate ID just replaces the same entry.
            String gaugeID = GaugeNames.getDispositionGaugeName(group, dispID);
            // The total name comes from getTotalGaugeNameForGroup and must match an existing
            // gauge, or addGauge throws an Error.
            addPercentableGauge(gaugeID, group, ValueType.LONG, getTotalGaugeNameForGroup(group), TotalValueType.PLAIN_SUM);
        }
        return new GaugeSetChangeEvent(null, group);
    }

    /**
     * Maps the four stats groups to their totalCalls gauge; any other group keeps the initial
     * value.
     */
    private static String getTotalGaugeNameForGroup(GaugeGroup group) {
        String totalGaugeName = "";
        if (group == GaugeGroup.AGENT_STATS) {
            totalGaugeName = "agent/stats/totalCalls";
        } else if (group == GaugeGroup.OUTBOUND_CAMPAIGN_STATS) {
            totalGaugeName = "campaign/stats/outbound/totalCalls";
        } else if (group == GaugeGroup.AUTODIAL_CAMPAIGN_STATS) {
            totalGaugeName = "campaign/stats/autodial/totalCalls";
        } else if (group == GaugeGroup.INBOUND_CAMPAIGN_STATS) {
            totalGaugeName = "campaign/stats/inbound/totalCalls";
        }
        return totalGaugeName;
    }

    /**
     * Runs all rebuilding and notification on the calling thread, synchronously.
     */
    @Override
    public void onObjectStorageChanged(ObjectStorageChangeEvent<SupervisorDispositionValue> event) {
        GaugeSetChangeListener[] lstnrs;
        // Snapshot taken under lock, so listeners added or removed while callbacks run do not
        // affect this round.
        synchronized (lock) {
            lstnrs = new GaugeSetChangeListener[listeners.length];
            System.arraycopy(listeners, 0, lstnrs, 0, listeners.length);
        }
        // Events are collected first and sent only after every group is rebuilt and Translator has
        // handled the event, so no listener is called while another group still holds old gauges.
        Collection<GaugeSetChangeEvent> evnts = new ArrayList<GaugeSetChangeEvent>(GaugeNames.getDispositionGroups().size());
        for (GaugeGroup dg : GaugeNames.getDispositionGroups()) {
            // The same ID collection is applied to each disposition group. An empty collection
            // leaves each group with no disposition gauges at all.
            Collection<Long> dispIDs = event.getSource().getIDs();
            evnts.add(updateDispositionGauges(dg, dispIDs));
        }
        // Translator receives the event after the gauges are rebuilt and before any
        // GaugeSetChangeListener is notified.
        Translator.getInstance().onObjectStorageChanged(event);
        // Each listener gets one event per disposition group, in group order, from the snapshot
        // taken above.
        for (GaugeSetChangeEvent e : evnts) {
            for (GaugeSetChangeListener l : lstnrs) {
                l.onGaugesSetChanged(e);
            }
        }
    }

    /**
     * Switches the four call-charge gauges together: visible makes them alertable and not hidden,
     * invisible the reverse. It yields one event per gauge, each with a one-element list and that
     * gauge's group. Name order puts agent/stats/totalCallCharges first, then autodial, inbound
     * and outbound.
     */
    private List<GaugeSetChangeEvent> setCallChargeGaugesVisible(boolean visible) {
        List<GaugeSetChangeEvent> events = new ArrayList<GaugeSetChangeEvent>();
        for (String n : gauges.keySet()) {
            if (isCallChargeGauge(n)) {
                gauges.get(n).setAlertable(visible);
                gauges.get(n).setHidden(!visible);
                events.add(new GaugeSetChangeEvent(Collections.<Gauge>singletonList(gauges.get(n)),
                        gauges.get(n).getGaugeGroup()));
            }
        }
        return events;
    }

    /**
     * Applies the billing permission and notifies listeners, but only on the first call or when
     * the flag actually changes. Example: a first call with false hides the four gauges and sends
     * four events to each listener; a repeated false does nothing; a later true shows them and
     * sends four events again.
     */
    public void onCanViewBillingFlagUpdated(boolean canViewBilling) {
        if (first || showBilling != canViewBilling) {
            GaugeSetChangeListener[] lstnrs;
            synchronized (lock) {
                lstnrs = new GaugeSetChangeListener[listeners.length];
                System.arraycopy(listeners, 0, lstnrs, 0, listeners.length);
            }
            // Stored before the gauges are switched, so isShowBilling already reports the new
            // value while listeners are being notified.
            showBilling = canViewBilling;
            List<GaugeSetChangeEvent> events = setCallChargeGaugesVisible(showBilling);
            for (GaugeSetChangeEvent e : events) {
                for (GaugeSetChangeListener l : lstnrs) {
                    l.onGaugesSetChanged(e);
                }
            }
            // Cleared only after all notifications. If a listener throws, first stays true and the
            // next call applies again even with an unchanged flag.
            first = false;
        }
    }

    /**
     * Last value applied by onCanViewBillingFlagUpdated. It is false before any call, even though
     * the call-charge gauges were created with hidden false.
     */
    public boolean isShowBilling() {
        return showBilling;
    }

    /**
     * Exact match against the four call-charge names, with no instance needed. A null name throws
     * NullPointerException from equals.
     */
    public static boolean isCallChargeGauge(String name) {
        return name.equals("agent/stats/totalCallCharges")
                || name.equals("campaign/stats/outbound/totalCallCharges")
                || name.equals("campaign/stats/inbound/totalCallCharges")
                || name.equals("campaign/stats/autodial/totalCallCharges");
    }
}
