/*
 * Turns call statistics values for agents, campaigns, campaign lists, user sessions, skill groups
 * and stations into named attributes written through a Putter. Each update method writes a fixed
 * set of slash-separated keys and returns the same putter, so calls can be chained. Subclasses
 * supply the environment-specific parts through abstract hooks: start-time adjustment, name
 * lookups in object caches, campaign storage, disposition classification and naming, and formatted
 * strings. Durations run from the adjusted start time to the local clock, rounded down to
 * five-second steps. Disposition counters are kept per owner between calls, so a disposition that
 * drops out of a newer counter is written once as zero, and first-call-resolution totals are
 * summed from those counters.
 */
package com.syratec.cc.stats;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.constants.client.MessageConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.ReasonCodes;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.inf.interfaces.StationValue;
import com.syratec.ui.Strings;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.util.Pair;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This is a class converting binary internal statistics to putter attributes.
 */
public abstract class StatsConverter
{
    /**
     * Used only for the trace message in getAgentNoPartyContact.
     */
    private static final Logger LOG = new Logger(StatsConverter.class);

    /**
     * This is an interval in milliseconds after which agent's time in state will
     * be updated. Agent's time in state will be rounded to update interval.
     */
    public static final long DURATION_UPDATE_INTERVAL = (long)5 * 1000;
    /**
     * Turns raw codes into display text: campaign type, state, mode and current action, and
     * session roles. It is set once in the constructor and read by the campaign and user session
     * updates.
     */
    private final Translator translator;
    /**
     * Holds the last disposition counter seen for each owner, keyed by owner kind and id.
     * updateDispositionsAndFCR compares each new counter with this stored one to find dispositions
     * that have disappeared, and removeDispositionCounter drops an owner's entry.
     */
    private Map<DispositionCounterKey, Map<Long, Integer>> dispositionCounters = new HashMap<>();

    /**
     * Calculates state duration.
     *
     * @param stateStart State start time.
     * @param durationUpdateInterval Interval the duration is rounded down to.
     * @return Returns time from stateStart to system time correspondingly rounded.
     */
    private Long calculateStateDuration(final Date stateStart, final long durationUpdateInterval)
    {
        // A null start means no such period is running, so the duration is reported as zero rather
        // than measured from the epoch.
        if (stateStart != null) {
            // The adjusted start is subtracted from the local clock, and integer division then
            // truncates to whole intervals. For example, 12,345 ms elapsed with a 5,000 ms
            // interval gives 12,345 / 5,000 = 2, times 5,000 = 10,000. Negative gaps truncate
            // toward zero, so -3,000 becomes 0 and -7,000 becomes -5,000.
            return ((System.currentTimeMillis() - adjustTime(stateStart).getTime()) / durationUpdateInterval) * durationUpdateInterval;
        }
        else {
            return 0L;
        }
    }

    /**
     * Subclasses convert each server-side start time to the local time base before it is
     * subtracted from System.currentTimeMillis, so durations are not skewed by clock differences.
     */
    protected abstract Date adjustTime(Date serverTime);

    /**
     * Check if corresponding state is active and if so calculates state duration. Used to set durations
     * for particular state.
     *
     * @param state Interested agent state.
     * @param agentStateValue Agent state value.
     * @param durationUpdateInterval Interval the duration is rounded down to.
     * @return Returns calculated time if agent is currently in the state, zero if the state is not active.
     */
    private Long calculateStateDuration(final int state, final AgentStateValue agentStateValue, final long durationUpdateInterval)
    {
        // Passes a state's start to the rounding overload only when the agent is in exactly that
        // state, so at most one of the per-state durations written by updateAgentStateTimes is
        // non-zero.
        return (state == agentStateValue.getState()) ? calculateStateDuration(agentStateValue.getStateStart(), durationUpdateInterval) : Long.valueOf(0L);
    }

    /**
     * Check if corresponding state is active and if so returns the state start datetime. Used to set starts for
     * particular state.
     *
     * @param state Interested agent state.
     * @param agentStateValue Agent state value.
     * @return Returns the state start if agent is currently in the state, <code>null</code> if the state is not active.
     */
    private static Date calculateStateSince(final int state, final AgentStateValue agentStateValue)
    {
        // Mirrors the duration check above: the per-state "since" fields are null for every state
        // except the current one.
        return (state == agentStateValue.getState()) ? agentStateValue.getStateStart() : null;
    }

    /**
     * Updates agent times.
     *
     * @param putter Putter to update agent times for.
     * @param agentStateValue Agent state value.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateAgentStateTimes(final P putter, final AgentStateValue agentStateValue)
    {
        // The overall since/duration pair is written for whatever the current state is. The pairs
        // below repeat it under state-specific keys, using the codes that getStateString maps to
        // logged out (0), not ready (2), ready (1), after-call work (5) and on call (4).
        putter.put("agent/state/stateSince", agentStateValue.getStateStart());
        putter.put("agent/state/stateDuration", calculateStateDuration(agentStateValue.getStateStart(), DURATION_UPDATE_INTERVAL));
        putter.put("agent/state/loggedOutStateSince", calculateStateSince(0, agentStateValue));
        putter.put("agent/state/loggedOutStateDuration", calculateStateDuration(0, agentStateValue, DURATION_UPDATE_INTERVAL));
        putter.put("agent/state/notReadyStateSince", calculateStateSince(2, agentStateValue));
        putter.put("agent/state/notReadyStateDuration", calculateStateDuration(2, agentStateValue, DURATION_UPDATE_INTERVAL));
        putter.put("agent/state/readyStateSince", calculateStateSince(1, agentStateValue));
        putter.put("agent/state/readyStateDuration", calculateStateDuration(1, agentStateValue, DURATION_UPDATE_INTERVAL));
        putter.put("agent/state/afterCallWorkStateSince", calculateStateSince(5, agentStateValue));
        putter.put("agent/state/afterCallWorkStateDuration", calculateStateDuration(5, agentStateValue, DURATION_UPDATE_INTERVAL));
        putter.put("agent/state/onCallStateSince", calculateStateSince(4, agentStateValue));
        putter.put("agent/state/onCallStateDuration", calculateStateDuration(4, agentStateValue, DURATION_UPDATE_INTERVAL));
        // Hold and park periods are measured from their own start dates, independent of the agent
        // state, so they can run alongside, for example, the on-call duration.
        putter.put("agent/state/onHoldSince", agentStateValue.getHoldStart());
        putter.put("agent/state/onHoldDuraion", calculateStateDuration(agentStateValue.getHoldStart(), DURATION_UPDATE_INTERVAL));
        putter.put("agent/state/onParkSince", agentStateValue.getParkStart());
        putter.put("agent/state/onParkDuration", calculateStateDuration(agentStateValue.getParkStart(), DURATION_UPDATE_INTERVAL));
        // A reason id of 0 counts as "no reason code". Since is then null and duration zero,
        // whatever start date the value carries.
        final boolean noReasonCode = agentStateValue.getReasonId() == 0;
        putter.put("agent/state/reasonCodeSince", noReasonCode ? null : agentStateValue.getReasonCodeStartDate());
        putter.put("agent/state/reasonCodeDuration", noReasonCode ? Long.valueOf(0L) : calculateStateDuration(agentStateValue.getReasonCodeStartDate(), DURATION_UPDATE_INTERVAL));
        return putter;
    }

    /**
     * Updates agent state into property sheet.
     *
     * @param putter Putter to update agent for.
     * @param agentStateValue Agent state value related to agent to update.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateAgent(final P putter, final AgentStateValue agentStateValue)
    {
        // Descriptive fields are written first and the timing fields last, through the public
        // updateAgentStateTimes, which can also be called alone to refresh durations.
        putter.put("agent/state/callType", strUserFormat(agentStateValue.getCallType(), UserFormatConstants.CALL_TYPE_STRING));
        putter.put("agent/state/campaign", getCampaignName(agentStateValue));
        putter.put("agent/state/currentState", getStateString(agentStateValue.getState()));
        putter.put("agent/state/customer", getCustomer(agentStateValue));
        putter.put("agent/state/mediaAvailability", getMediaAvailability(agentStateValue));
        putter.put("agent/state/parkedCalls", agentStateValue.getParkedCallsCount());
        // A missing full name is written as an empty string instead of null.
        final String userFullName = getUserFullName(agentStateValue.getId());
        putter.put("agent/state/fullName", userFullName != null ? userFullName : "");
        // Positive reason ids are looked up in the subclass's reason code cache, while zero or
        // negative ids go to the fixed read-only ReasonCodes set. Either lookup may return null,
        // and the result is cast to NamedIdObject only to read its name.
        final Object reasonCode = (agentStateValue.getReasonId() > 0) ? reasonCodesObjectsCache().findById(Long.valueOf(agentStateValue.getReasonId())) : ReasonCodes.getReadOnlyValueById(agentStateValue.getReasonId());
        putter.put("agent/state/reasonCode", reasonCode != null ? ((NamedIdObject)reasonCode).getName() : "");
        updateAgentStateTimes(putter, agentStateValue);
        return putter;
    }

    protected abstract String getUserFullName(Long userId);

    protected abstract ObjectStorage<? extends NamedIdObject<Long>> reasonCodesObjectsCache();

    /**
     * Returns the message text for the given agent state.
     *
     * @param state Agent state to return name for.
     * @return Returns state name.
     */
    public static String getStateString(final int state)
    {
        // Codes outside 0 to 7 fall to the unknown message, so every input yields a non-null
        // constant.
        String stateStr = null;
        switch (state)
        {
            case 0:
                stateStr = MessageConstants.MSG_LOGGED_OUT;
                break;
            case 1:
                stateStr = MessageConstants.MSG_READY;
                break;
            case 2:
                stateStr = MessageConstants.MSG_NOT_READY;
                break;
            case 3:
                stateStr = MessageConstants.MSG_RINGING;
                break;
            case 4:
                stateStr = MessageConstants.MSG_ON_CALL;
                break;
            case 5:
                stateStr = MessageConstants.MSG_ACW;
                break;
            case 6:
                stateStr = MessageConstants.MSG_ON_PREVIEW;
                break;
            case 7:
                stateStr = MessageConstants.MSG_ON_VOICEMAIL;
                break;
            default:
                stateStr = MessageConstants.MSG_UNKNOWN;
                break;
        }
        return stateStr;
    }

    /**
     * Display text for an agent who is ready for both calls and voicemails.
     */
    private static final String CALLS_N_VM = "Calls & VMs";

    private String getMediaAvailability(final AgentStateValue agentStateValue)
    {
        // A logged-out agent (state 0) is reported as not available even if the ready flags are
        // still set.
        if (agentStateValue.getState() == 0) {
            return strTitleNotAvailable();
        }
        else if (agentStateValue.isReadyForCalls() && agentStateValue.isReadyForVMs()) {
            return CALLS_N_VM;
        }
        else if (agentStateValue.isReadyForCalls()) {
            return "Calls";
        }
        else if (agentStateValue.isReadyForVMs()) {
            return "VMs";
        }
        // Reached when the agent is logged in but ready for neither calls nor voicemails.
        return strTitleNotAvailable();
    }

    private String getCampaignName(final AgentStateValue agentStateValue)
    {
        final Long campaignId = agentStateValue.getCampaign();
        // With no campaign id, an agent in state 4 (on call) shows the subclass's "none" text, and
        // any other state shows an empty string. The same rule is applied to the customer below.
        return (campaignId != null) ? getCampaignName(campaignId) : (agentStateValue.getState() == 4) ? strNone() : "";
    }

    /**
     * Campaign lookups used by the agent state update, by updateCampaign and by
     * updateCampaignProfile. getCampaignFromStorage may return null, and callers then fall back to
     * defaults.
     */
    protected abstract String getCampaignName(Long campaignId);
    protected abstract CampaignItem getCampaignFromStorage(Long campaignId);

    private String getCustomer(final AgentStateValue agentStateValue)
    {
        final String customer = agentStateValue.getCustomer();
        // Same fallback as getCampaignName: "none" only when the agent is on call, otherwise an
        // empty string.
        return (customer != null) ? customer : (agentStateValue.getState() == 4) ? strNone() : "";
    }

    /**
     * Get count of calls of given type or zero if call type is not defined
     *
     * @param callTypeCounter is Map of int-s defined in CallTypeValue
     *
     * @param callType
     *            is constant defined in CallTypeValue
     * @return number of calls of given type
     */
    private static int getCallTypeCount(Map<Integer, Integer> callTypeCounter, int callType) {
        // A stats value without a call type map counts as zero calls of every type.
        if (callTypeCounter == null) {
            return 0;
        }
        Integer i = callTypeCounter.get(callType);
        // A missing key counts as zero, which avoids unboxing a null Integer.
        return i != null ? i : 0;
    }

    /**
     * @param n input value
     * @return n if it is greater than one, otherwise 1
     */
    private static int limitOne(int n) {
        // Raises zero or negative counts to one. Multiplying an average by the count then never
        // drops that average: an average of 60,000 with a count of 0 still contributes 60,000.
        return n > 1 ? n : 1;
    }

    /**
     * @param n input value
     * @return n if it is greater than one, otherwise 1
     */
    private static long limitOne(long n) {
        // Long version of the same rule, used for the session, break and preview terms whose
        // counts are long.
        return n > 1 ? n : 1;
    }

    /**
     * @param putter Putter to update agent in.
     * @param asv Agent stats value to update agent by.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateAgent(final P putter, final AgentStatsValue asv)
    {
        // The stats value's total is kept apart from the internal call count and adds it later for
        // agent/stats/totalCalls. The unadjusted total also feeds the login-time estimate and
        // auxiliary/totalCallsWithoutInternal.
        final long totalCallsWithoutInternal = asv.getTotalCalls();
        final long avgSessionTime = asv.getAvgSessionTime();
        final long avgInternalCallTime = asv.getAvgInternalCallTime();
        final long avgIdleTime = asv.getAvgIdleTime();
        final long avgBreakTime = asv.getAvgBreakTime();
        final long numBreaks = asv.getNumBreaks();

        final Map<Integer, Integer> callTypeCounter = asv.getCallTypeCounter();
        // Each count reads one call type code from the counter map, and absent codes count as
        // zero.
        final int agentCalls = getCallTypeCount(callTypeCounter, 4);
        final int inboundCalls = getCallTypeCount(callTypeCounter, 2);
        final int outboundCalls = getCallTypeCount(callTypeCounter, 1);
        final int autodialCalls = getCallTypeCount(callTypeCounter, 5);
        final int testCalls = getCallTypeCount(callTypeCounter, 3);
        final int internalCalls = getCallTypeCount(callTypeCounter, 6);
        // processedVMs statistic sums the three voicemail call types
        final int processedVMsCount = getCallTypeCount(callTypeCounter, 258) +
                                      getCallTypeCount(callTypeCounter, 257) +
                                      getCallTypeCount(callTypeCounter, 259);
        // Preview and skipped-in-preview counts come from dedicated fields of the stats value, not
        // from the call type map.
        final int previewCallsCount = asv.getPreviewCallCount();
        final int qcbCalls = getCallTypeCount(callTypeCounter, 7);
        final int skippedInPreviewCount = asv.getCallsSkippedInPreview();

        putter.put("agent/stats/totalAgentCalls", agentCalls);
        putter.put("agent/stats/totalInboundCalls", inboundCalls);
        // Test calls are reported together with internal calls.
        putter.put("agent/stats/totalInternalCalls", internalCalls + testCalls);
        // Calls skipped in preview are subtracted from the preview count. For example, 5 outbound
        // + 3 autodial + 4 preview - 1 skipped + 2 callback-queue calls = 13.
        putter.put("agent/stats/totalOutboundCalls", outboundCalls + autodialCalls + previewCallsCount - skippedInPreviewCount + qcbCalls);
        putter.put("agent/stats/processedVMs", processedVMsCount);

        // Adds the internal call count to the stats value's total. For example, 10 + 2 internal =
        // 12.
        putter.put("agent/stats/totalCalls", totalCallsWithoutInternal + internalCalls);

        putter.put("agent/stats/averageCallTime", asv.getAvgCallTime());
        putter.put("agent/stats/averageSessionTime", avgSessionTime);
        putter.put("agent/stats/averageWrapTime", asv.getAvgWrapTime());
        putter.put("agent/stats/averageBreakTime", avgBreakTime);
        putter.put("agent/stats/numBreaks", numBreaks);
        putter.put("agent/stats/totalCallCharges", asv.getTotalCallCharges());
        putter.put("agent/stats/avgIdleTime", avgIdleTime);
        putter.put("agent/stats/avgInternalCallTime", avgInternalCallTime);
        putter.put("agent/stats/avgHoldTime", asv.getAvgHoldTime());
        putter.put("agent/stats/occupancy", asv.getOccupancy());
        putter.put("agent/stats/utilization", asv.getUtilization());
        putter.put("agent/stats/avgVmProcessingTime", asv.getAvgVmProcessingTime());
        putter.put("agent/stats/avgVmReadyTime", asv.getAvgVmReadyTime());

        // The full name is written only when the lookup finds one, so an earlier value under that
        // key is not overwritten with null.
        final long id = asv.getUserId();
        final String userFullName = getUserFullName(id);
        if (userFullName != null) {
            putter.put("agent/stats/fullName", userFullName);
        }

        // Agent login time calculation
        final long loginTime = (avgSessionTime + avgIdleTime) * limitOne(totalCallsWithoutInternal)
                + avgInternalCallTime * limitOne(internalCalls)
                + avgBreakTime * limitOne(numBreaks);

        // Subtracts exactly the break term added to loginTime. For example, session 100,000 + idle
        // 20,000 over 3 calls gives 360,000. Internal 30,000 times limitOne(0) = 1 adds 30,000,
        // and break 60,000 times 2 adds 120,000, so login time is 510,000 and off-break time is
        // 390,000.
        final long agentOffBreakTime = loginTime - avgBreakTime * limitOne(numBreaks);
        putter.put("auxiliary/agentLoginTime", loginTime);
        putter.put("auxiliary/agentOffBreakTime", agentOffBreakTime);

        putter.put("auxiliary/totalCallsWithoutInternal", totalCallsWithoutInternal);
        putter.put("auxiliary/agentTotalPreviewCalls", previewCallsCount);
        putter.put("agent/stats/avgPreviewTime", asv.getAvgPreviewTime());
        putter.put("agent/stats/callsSkippedInPreview", skippedInPreviewCount);
        // Because of limitOne, a count of zero previews still yields one average preview time, not
        // zero.
        putter.put("agent/stats/previewTime", limitOne(previewCallsCount) * asv.getAvgPreviewTime());

        final Map<Long, Integer> dispositionCounter = asv.getDispositionCounter();
        // Reads a single fixed disposition id from the counter. A null map or absent id gives 0,
        // and the count is widened to Long before it is written.
        final Integer successfulInternalCallsCount = (dispositionCounter == null) ? null : dispositionCounter.get(Long.valueOf(-33L));
        putter.put("agent/stats/internalCallsCount", successfulInternalCallsCount != null ? Long.valueOf(successfulInternalCallsCount.intValue()) : Long.valueOf(0L));
        // Also records this counter under the agent's user id. The next agent update can then
        // write zero for any disposition that has since disappeared.
        updateDispositionsAndFCR(putter, "agent/stats/firstCallResolution", OwnerKind.AGENTS, Long.valueOf(asv.getUserId()), asv.getDispositionCounter(), false);

        return putter;
    }

    /**
     * @param putter Putter to update campaign in.
     * @param csv Campaign stats value to update campaign by.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateOutboundCampaign(final P putter, final CampaignStatsValue csv)
    {
        putter.put("campaign/stats/outbound/averageCallTime", csv.getAvgCallTime());
        putter.put("campaign/stats/outbound/averageWrapTime", csv.getAvgWrapTime());
        putter.put("campaign/stats/outbound/avgAvailTime", csv.getAvgAvailableTime());
        putter.put("campaign/stats/outbound/avgHandleTime", csv.getAvgSessionTime());
        putter.put("campaign/stats/outbound/averageSpeedOfAnswer", csv.getRoundedAvgSpeedOfAnswer());
        // Integer counters are widened to long so that all count attributes share one numeric
        // type.
        putter.put("campaign/stats/outbound/handledCalls", (long)csv.getCallsHandled());
        putter.put("campaign/stats/outbound/longestHoldTimeQueue", csv.getRoundedLongestHoldTime());
        putter.put("campaign/stats/outbound/longestHoldTimeTotal", csv.getTotalLongestHoldTime());
        putter.put("campaign/stats/outbound/serviceLevelQueue", csv.getServiceLevelForQueueTime());
        putter.put("campaign/stats/outbound/serviceLevelTalk", csv.getServiceLevelForTalkTime());
        putter.put("campaign/stats/outbound/totalCalls", (long)csv.getTotalCalls());
        putter.put("campaign/stats/outbound/totalCallCharges", csv.getTotalCallCharges());

        final long abandoned = csv.getCallsAbandoned();
        final long contacted = csv.getCallsConnected();
        final long fccCallsConnected = csv.getFccCallsConnected();
        // Connected plus abandoned is published only as an auxiliary value. The abandon rate uses
        // a different denominator, below.
        final long dropped = abandoned + contacted;
        // The denominator uses connected calls from the fcc counter rather than all connected
        // calls.
        final long totalNonQuickDisposedCalls = abandoned + fccCallsConnected;

        // Count of calls with agent no-party-contact dispositions
        final long agentNoPartyContact = getAgentNoPartyContact(csv.getDispositionCounter());

        putter.put("campaign/stats/outbound/callsConnected", contacted);
        putter.put("campaign/stats/outbound/fccCallsConnected", fccCallsConnected);
        putter.put("campaign/stats/outbound/callsAbandoned", abandoned);
        // For example, 5 abandoned and 45 fcc-connected gives 5 / 50 = 0.1. A zero denominator
        // yields 0.0 instead of NaN.
        putter.put("campaign/stats/outbound/abandonCallRate", (totalNonQuickDisposedCalls != 0L) ? ((double)abandoned / (double)totalNonQuickDisposedCalls) : 0.0);
        putter.put("campaign/stats/outbound/noPartyContact", csv.getCallsNoPartyContact());
        putter.put("campaign/stats/outbound/noPartyContactAgent", agentNoPartyContact);
        putter.put("auxiliary/connectedPlusAbandoned", dropped);
        putter.put("auxiliary/totalCallsAssociatedWithAgents", (long)csv.getTotalCallsAssociatedWithAgents());
        putter.put("campaign/stats/outbound/callsSkippedInPreview", csv.getCallsSkippedInPreview());
        // Writes each disposition count and the first-call-resolution total under the outbound
        // key, and stores the counter under the campaign id.
        updateDispositionsAndFCR(putter, "campaign/stats/outbound/firstCallResolution", OwnerKind.CAMPAIGNS, Long.valueOf(csv.getCampaignId()), csv.getDispositionCounter(), false);
        return putter;
    }

    /**
     * @param putter Putter to update campaign in.
     * @param csv Campaign stats value to update campaign by.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateInboundCampaign(final P putter, final CampaignStatsValue csv)
    {
        // Uses the same keys and formulas as the outbound update but under the inbound prefix,
        // plus IVR outcome and missed-call counts.
        putter.put("campaign/stats/inbound/totalCalls", (long)csv.getTotalCalls());
        putter.put("campaign/stats/inbound/totalCallCharges", csv.getTotalCallCharges());
        putter.put("campaign/stats/inbound/averageCallTime", csv.getAvgCallTime());
        putter.put("campaign/stats/inbound/averageWrapTime", csv.getAvgWrapTime());
        putter.put("campaign/stats/inbound/serviceLevelQueue", csv.getServiceLevelForQueueTime());
        putter.put("campaign/stats/inbound/serviceLevelTalk", csv.getServiceLevelForTalkTime());
        putter.put("campaign/stats/inbound/averageSpeedOfAnswer", csv.getRoundedAvgSpeedOfAnswer());
        putter.put("campaign/stats/inbound/longestHoldTimeQueue", csv.getRoundedLongestHoldTime());
        putter.put("campaign/stats/inbound/longestHoldTimeTotal", csv.getTotalLongestHoldTime());
        putter.put("campaign/stats/inbound/avgAvailTime", csv.getAvgAvailableTime());
        putter.put("campaign/stats/inbound/avgHandleTime", csv.getAvgSessionTime());
        putter.put("campaign/stats/inbound/handledCalls", (long)csv.getCallsHandled());
        putter.put("campaign/stats/inbound/missedCalls", (long)csv.getCallsRejected());
        putter.put("campaign/stats/inbound/ivrErrors", (long)csv.getCallsFinishedInIVRError());
        putter.put("campaign/stats/inbound/completedInIvr", (long)csv.getCallsFinishedInIVRSuccess());

        long abandoned = csv.getCallsAbandoned();
        long contacted = csv.getCallsConnected();
        long fccCallsConnected = csv.getFccCallsConnected();
        long dropped = abandoned + contacted;
        long totalNonQuickDisposedCalls = abandoned + fccCallsConnected;
        putter.put("campaign/stats/inbound/callsConnected", contacted);
        putter.put("campaign/stats/inbound/callsAbandoned", abandoned);
        // Same ratio as the outbound abandon rate, abandoned / (abandoned + fcc connected),
        // published as dropCallPercentage. Zero calls gives 0.0.
        putter.put("campaign/stats/inbound/dropCallPercentage", (totalNonQuickDisposedCalls != 0L) ? ((double)abandoned / (double)totalNonQuickDisposedCalls) : 0.0);

        putter.put("auxiliary/connectedPlusAbandoned", dropped);
        putter.put("auxiliary/totalCallsAssociatedWithAgents", (long)csv.getTotalCallsAssociatedWithAgents());
        // Shares the campaign's disposition entry with the other campaign updates, since all of
        // them key by OwnerKind.CAMPAIGNS and the campaign id.
        updateDispositionsAndFCR(putter, "campaign/stats/inbound/firstCallResolution", OwnerKind.CAMPAIGNS, Long.valueOf(csv.getCampaignId()), csv.getDispositionCounter(), false);
        return putter;
    }

    /**
     * @param putter Putter to update campaign in.
     * @param csv Campaign stats value to update campaign by.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateAutodialCampaign(final P putter, final CampaignStatsValue csv)
    {
        // Mirrors the inbound set under the autodial prefix and adds the no-party-contact counts
        // that the outbound update also writes.
        putter.put("campaign/stats/autodial/totalCalls", (long)csv.getTotalCalls());
        putter.put("campaign/stats/autodial/totalCallCharges", csv.getTotalCallCharges());
        putter.put("campaign/stats/autodial/averageCallTime", csv.getAvgCallTime());
        putter.put("campaign/stats/autodial/averageWrapTime", csv.getAvgWrapTime());
        putter.put("campaign/stats/autodial/serviceLevelQueue", csv.getServiceLevelForQueueTime());
        putter.put("campaign/stats/autodial/serviceLevelTalk", csv.getServiceLevelForTalkTime());
        putter.put("campaign/stats/autodial/averageSpeedOfAnswer", csv.getRoundedAvgSpeedOfAnswer());
        putter.put("campaign/stats/autodial/longestHoldTimeQueue", csv.getRoundedLongestHoldTime());
        putter.put("campaign/stats/autodial/longestHoldTimeTotal", csv.getTotalLongestHoldTime());
        putter.put("campaign/stats/autodial/avgAvailTime", csv.getAvgAvailableTime());
        putter.put("campaign/stats/autodial/avgHandleTime", csv.getAvgSessionTime());
        putter.put("campaign/stats/autodial/handledCalls", (long)csv.getCallsHandled());
        putter.put("campaign/stats/autodial/ivrErrors", (long)csv.getCallsFinishedInIVRError());
        putter.put("campaign/stats/autodial/completedInIvr", (long)csv.getCallsFinishedInIVRSuccess());

        final long abandoned = csv.getCallsAbandoned();
        final long contacted = csv.getCallsConnected();
        final long fccCallsConnected = csv.getFccCallsConnected();
        final long dropped = abandoned + contacted;
        final long totalNonQuickDisposedCalls = abandoned + fccCallsConnected;

        // Count of calls with agent no-party-contact dispositions
        final long agentNoPartyContact = getAgentNoPartyContact(csv.getDispositionCounter());

        putter.put("campaign/stats/autodial/callsConnected", contacted);
        putter.put("campaign/stats/autodial/callsAbandoned", abandoned);
        // Same abandoned / (abandoned + fcc connected) ratio as the other campaign kinds, with 0.0
        // on a zero denominator.
        putter.put("campaign/stats/autodial/dropCallPercentage", (totalNonQuickDisposedCalls != 0L) ? ((double)abandoned / (double)totalNonQuickDisposedCalls) : 0.0);
        putter.put("campaign/stats/autodial/noPartyContact", csv.getCallsNoPartyContact());
        putter.put("campaign/stats/autodial/noPartyContactAgent", agentNoPartyContact);
        putter.put("auxiliary/connectedPlusAbandoned", dropped);
        putter.put("auxiliary/totalCallsAssociatedWithAgents", (long)csv.getTotalCallsAssociatedWithAgents());
        updateDispositionsAndFCR(putter, "campaign/stats/autodial/firstCallResolution", OwnerKind.CAMPAIGNS, Long.valueOf(csv.getCampaignId()), csv.getDispositionCounter(), false);
        return putter;
    }

    /**
     * @param putter Putter to update campaign in.
     * @param clsv Campaign list stats value to update campaign by.
     * @param forOutboundMgr If <code>true</code> campaign data will be put for outbound campaign manager.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateCampaign(final P putter, final CampaignListStatsValue clsv, final boolean forOutboundMgr)
    {
        // The campaign list counters are accumulated values. The abandoned count is used as
        // "dropped" in both output branches.
        final long attempts = clsv.getAccDialingAttempts();
        final long contacted = clsv.getAccContacted();
        final long dropped = clsv.getAccAbandoned();
        // Dialing attempts per contacted call. For example, 120 attempts and 40 contacted give
        // 3.0, and zero contacted gives 0.0.
        final double line2Agent = (contacted != 0) ? ((double)attempts / (double)contacted) : 0.0;

        // The limit published next to the ratio depends on the stored campaign's flags. With no
        // stored campaign, the limit stays 0.0 and isAutodial stays false, so the pair is still
        // written with a 0.0 limit.
        final CampaignItem cv = getCampaignFromStorage(clsv.getCampaignId());
        boolean isAutodial = false;
        double line2AgentLimit = 0.0;
        if (cv != null) {
            // When this flag bit is set the limit is 1.0, but the pair itself is replaced by null
            // below.
            isAutodial = FlagsUtil.isSet(cv.getFlags(), 0x1C);
            if (isAutodial) {
                line2AgentLimit = 1.0;
            }
            else if (isCampaignInPowerMode(cv.getFlags())) {
                line2AgentLimit = cv.getLine2Agent();
            }
            else {
                line2AgentLimit = 1.0;
            }
        }
        // Written whichever branch runs below, so the auxiliary value is available for both
        // outbound manager and list views.
        putter.put("auxiliary/contactedPlusDropped", contacted + dropped);

        // Both branches publish the same list figures under different key prefixes. The outbound
        // manager branch also writes the ready-agent count and the translated current action.
        if (forOutboundMgr) {
            putter.put("outbound_mgr_state/agentsReady", (long)clsv.getAgentsReady());
            putter.put("outbound_mgr_state/dispositioned", clsv.getAccDispositioned());
            putter.put("outbound_mgr_state/attempts", attempts);
            putter.put("outbound_mgr_state/answered", contacted);
            putter.put("outbound_mgr_state/callsSkippedInPreview", clsv.getAccCallsSkippedInPreview());
            // The pair holds (actual ratio, limit). It is null for campaigns flagged as autodial,
            // so no ratio is shown for them.
            putter.put("outbound_mgr_state/callsToAgentRatio",
                    (!isAutodial ? new Pair<>(line2Agent, line2AgentLimit) : null));
            putter.put("outbound_mgr_state/totalNumbers", clsv.getTotalRecords());
            putter.put("outbound_mgr_state/availNumbers", clsv.getAvailableRecords());
            putter.put("campaign_state/campaignAction", translator.translateCurrentAction(clsv.getCurrentAction()));
            putter.put("outbound_mgr_state/redialedTimer", clsv.getAccRedialedTimer());
            putter.put("outbound_mgr_state/dialedListCycle", clsv.getAccDialedListCycle());
            putter.put("outbound_mgr_state/dialedASAP", clsv.getAccDialedAsap());

            putter.put("outbound_mgr_state/noPartyContact", clsv.getAccNoPartyContact());
            putter.put("outbound_mgr_state/abandoned", dropped);
            // Unreachable numbers are the sum of four separate counters: disabled numbers,
            // criteria, DND/DNC and max attempts.
            putter.put("outbound_mgr_state/unreachable", clsv.getUnreachableDisableNumbers() + clsv.getUnreachableCriteria() + clsv.getUnreachableDNDDNC() + clsv.getUnreachableMaxAttempts());
        }
        else {
            putter.put("list_stats/dispositioned", clsv.getAccDispositioned());
            putter.put("list_stats/attempts", attempts);
            putter.put("list_stats/answered", contacted);
            putter.put("list_stats/callsSkippedInPreview", clsv.getAccCallsSkippedInPreview());
            putter.put("list_stats/callsToAgentRatio",
                    (!isAutodial ? new Pair<>(line2Agent, line2AgentLimit) : null));
            putter.put("list_stats/totalNumbers", clsv.getTotalRecords());
            putter.put("list_stats/availNumbers", clsv.getAvailableRecords());
            putter.put("list_stats/redialed", clsv.getAccRedialedTimer());
            putter.put("list_stats/dialedListCycle", clsv.getAccDialedListCycle());
            putter.put("list_stats/dialedAsap", clsv.getAccDialedAsap());

            putter.put("list_stats/noPartyContact", clsv.getAccNoPartyContact());
            putter.put("list_stats/abandoned", dropped);
            putter.put("list_stats/unreachable", clsv.getUnreachableDisableNumbers() + clsv.getUnreachableCriteria() + clsv.getUnreachableDNDDNC() + clsv.getUnreachableMaxAttempts());
        }
        return putter;
    }

    private static boolean isCampaignInPowerMode(final long campaignFlags)
    {
        // Power mode is decided by CampaignAttributes decoding the dialing mode from the flags,
        // not by testing a single bit here.
        return (CampaignAttributes.DialingMode.getDialingMode(campaignFlags) == CampaignAttributes.DialingMode.POWER);
    }

    /**
     * @param putter Putter to update in.
     * @param csv Campaign state value.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateCampaign(final P putter,
                                               final CampaignStateValue csv)
    {
        // The translated state is written twice, under campaign_state and outbound_mgr_state, so
        // both views stay in step. Mode and profile come from updateCampaignProfile.
        putter.put("campaign_state/campaignType", translator.translateType(csv));
        putter.put("campaign_state/campaignState", translator.translateState(csv.getState()));
        updateCampaignProfile(putter, csv);
        putter.put("campaign_state/stateSince", csv.getStateStart());
        putter.put("outbound_mgr_state/campaignState", translator.translateState(csv.getState()));

        return putter;
    }

    public <P extends Putter> P updateCampaignProfile(final P putter,
                                                      final CampaignStateValue csv)
    {
        // A campaign in state 0 gets blank mode and profile, and the campaign storage is not
        // consulted.
        if (csv.getState() != 0) {
            final CampaignItem cv = getCampaignFromStorage(csv.getCampaignId());
            boolean isTraining = false;
            if (cv != null) {
                // This flag bit of the stored campaign is passed to the translator as the training
                // indicator. A missing campaign counts as false.
                isTraining = FlagsUtil.isSet(cv.getFlags(), 0x34);
            }

            putter.put("campaign_state/mode", translator.translateMode(csv.getMode(), isTraining));

            // Only mode 1 shows a profile name, looked up by profile id in the subclass's profile
            // cache. Other modes write an empty string, which clears any earlier name.
            if (csv.getMode() == 1) {
                putter.put("campaign_state/profile", profilesObjectsCache().getName(csv.getProfileId()));
            }
            else {
                putter.put("campaign_state/profile", "");
            }
        }
        else {
            putter.put("campaign_state/mode", "");
            putter.put("campaign_state/profile", "");
        }

        return putter;
    }

    /**
     * Cache used to turn a campaign's profile id into its display name.
     */
    protected abstract ObjectStorage<? extends NamedIdObject<Long>> profilesObjectsCache();

    /**
     * @param putter Putter to update user session in.
     * @param usv User session value.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateUserSession(final P putter,
            final UserSessionValue usv)
    {
        putter.put("user_sessions/fullName", usv.getFullName());
        putter.put("user_sessions/sessionStart", usv.getSessionStart());
        putter.put("user_sessions/sessionType", translator.translateRole(usv.getSessionType()));
        final String station = usv.getStation();
        // Both null and empty station strings are shown as the "none" text.
        putter.put("user_sessions/station", !StringUtils.isEmpty(station) ? station : strNone());
        putter.put("user_sessions/userName", usv.getUsername());

        return putter;
    }

    /**
     * @param putter Putter to update skill group snapshot in.
     * @param ssv Skill group snapshot.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateSkillGroup(final P putter, final SkillGroupSnapshotValue ssv)
    {
        putter.put("acd_status/callsInQueue", (long)ssv.getInQueueCallCount());
        putter.put("acd_status/callbacksInQueue", (long)ssv.getInQueueCallbackCount());
        putter.put("acd_status/vmsInQueue", (long)ssv.getInQueueVoicemailCount());
        putter.put("acd_status/vmsInProgress", (long)ssv.getInProgressVoicemailCount());
        putter.put("acd_status/vmsTotal", (long)ssv.getVoicemailCount());
        putter.put("acd_status/agentsInVmQueue", (long)ssv.getReadyForVoicemailAgentCount());
        // Written as a pair of (active agents, logged-in agents) so both counts stay together
        // under one key.
        putter.put("acd_status/agentsLoggedIn",
                new Pair<>((long)ssv.getActiveAgentCount(), (long)ssv.getLoggedInAgentCount()));
        putter.put("acd_status/agentsInQueue", (long)ssv.getReadyForCallAgentCount());
        putter.put("acd_status/agentsOnCall", (long)ssv.getOnCallAgentCount());
        putter.put("acd_status/agentsNotReadyForCalls", (long)ssv.getNotReadyForCallAgentCount());
        // The snapshot reports seconds and the attribute holds milliseconds. For example, 45
        // becomes 45,000, and the long multiplier keeps the product in long arithmetic.
        putter.put("acd_status/currentLongestQueueTime", ssv.getMaxQueueTimeSec()*1000L);
        putter.put("acd_status/vivrCallsInQueue", (long)ssv.getVivrCallbackCount());

        return putter;
    }

    /**
     * @param putter Putter to update skill group snapshot in.
     * @param ssv ACD stats value.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateSkillGroup(final P putter, final ACDStatsValue ssv)
    {
        // This overload takes the longest queue time from ACD stats, while the snapshot overload
        // above writes the current one under a separate key.
        putter.put("acd_status/longestQueueTime", ssv.getLongestQueueTime());
        return putter;
    }

    /**
     * Station group and station relation putter.
     *
     * @param <P> Concrete putter type.
     * @param putter Putter to update.
     * @param sgv Station group value.
     * @param sv Station value.
     * @return Returns passed putter.
     */
    public <P extends Putter> P updateStation(final P putter, final StationGroupValue sgv, final StationValue sv)
    {
        // The same flag bit is tested on the group and on the station, and either one set makes
        // the station disabled.
        final boolean groupDisabled = FlagsUtil.isSet(sgv.getFlags(), 0x0);
        putter.put("stations/enabled", !(groupDisabled || FlagsUtil.isSet(sv.getFlags(), 0x0)));
        putter.put("stations/groupId", sgv.getId());
        putter.put("stations/groupName", sgv.getName());
        putter.put("stations/groupSerialNumber", sgv.getSerialNum());
        putter.put("stations/macAddress", sgv.getMac());
        // The station type is chosen by another flag bit on the station alone, not on the group.
        putter.put("stations/stationType",
                FlagsUtil.isSet(sv.getFlags(), 0x21) ? Strings.TEXT_STATION_TYPE_SOFTPHONE : Strings.TEXT_STATION_TYPE_NON_SOFTPHONE);
        return putter;
    }
    /**
     * Replays the counter already stored for this owner. Because the stored map is then both the
     * old and the new counter, no zero entries appear. If nothing is stored, the lookup gives null
     * and only a zero FCR total is written.
     */
    public void updateDispositionsAndFCR(final Putter putter, final String firstCallResolutionAttrId, final OwnerKind ownerKind, final Long id, final boolean onlyFCR)
    {
        updateDispositionsAndFCR(putter, firstCallResolutionAttrId, ownerKind, id, dispositionCounters.get(new DispositionCounterKey(ownerKind, id)), onlyFCR);
    }

    public void updateDispositionsAndFCR(final Putter putter, final String firstCallResolutionAttrId, final OwnerKind ownerKind, final Long id, final Map<Long, Integer> newDispositionCounter, final boolean onlyFCR)
    {
        final DispositionCounterKey key = new DispositionCounterKey(ownerKind, id);
        // Map.put returns the previous counter, which is needed for the comparison below, before
        // the entry is replaced.
        final Map<Long, Integer> oldDispositionCounter = dispositionCounters.put(key, newDispositionCounter);
        // A null counter removes the entry instead of storing null, so the owner has no previous
        // counter on the next call.
        if (newDispositionCounter == null) {
            dispositionCounters.remove(key);
        }

        // Works on a copy, because the new counter is now also the stored one and adding zero
        // entries to it would change the stored state.
        final Map<Long, Integer> dispositionCounter = new HashMap<>();

        if (newDispositionCounter != null) {
            dispositionCounter.putAll(newDispositionCounter);
        }
        // Dispositions that disappeared since the previous update are reset to zero
        if (oldDispositionCounter != null) {
            // The key set is copied because removeAll on a keySet view would delete entries from
            // the old counter itself.
            final HashSet<Long> keys = new HashSet<>(oldDispositionCounter.keySet());
            if (newDispositionCounter != null) {
                keys.removeAll(newDispositionCounter.keySet());
            }
            for (Long localKey : keys) {
                dispositionCounter.put(localKey, 0);
            }
        }

        long fcrValue = 0L;
        for (final Map.Entry<Long, Integer> dispositionCounterEntry : dispositionCounter.entrySet()) {
            // Only dispositions that the subclass classifies with type flag 22 add to the FCR
            // total. Zeroed entries add nothing. For example, new {10:3, 11:2} and old {10:1,
            // 12:4}, with 10 and 12 flagged, give {10:3, 11:2, 12:0} and FCR 3.
            if (isDisposition(dispositionCounterEntry.getKey(), 22)) {
                fcrValue += dispositionCounterEntry.getValue().longValue();
            }
            // With onlyFCR true, the per-disposition fields are skipped and only the total below
            // is written.
            if (!onlyFCR) {
                // The field name is derived from the disposition id and the FCR attribute id, so
                // each owner kind keeps its disposition fields beside its own FCR key.
                putter.put(getDispositionFieldName(dispositionCounterEntry.getKey(), firstCallResolutionAttrId), (dispositionCounterEntry.getValue() != null) ? dispositionCounterEntry.getValue().longValue() : 0L);
            }
        }
        // Written even when there are no dispositions, in which case the total is 0.
        putter.put(firstCallResolutionAttrId, fcrValue);
    }
    /**
     * Subclasses decide whether a disposition id carries a given type flag. This class uses 22 for
     * first-call resolution and 37 for agent no-party-contact.
     */
    protected abstract boolean isDisposition(final Long dispositionId, final int typeFlag);
    /**
     * Subclasses map a disposition id to its attribute key within the FCR attribute's namespace.
     */
    protected abstract String getDispositionFieldName(final Long dispositionId, final String fcrAttrId);

    /**
     * @param dispositionCounter Counts of calls by disposition id.
     * @return Returns number of calls with NPC disposition.
     */
    public long getAgentNoPartyContact(final Map<Long, Integer> dispositionCounter)
    {
        // A null counter gives zero.
        long result = 0;
        if (dispositionCounter != null) {
            for (Map.Entry<Long, Integer> e : dispositionCounter.entrySet()) {
                // Sums the counts of dispositions the subclass classifies with type flag 37. Other
                // dispositions are ignored.
                if (isDisposition(e.getKey(), 37)) {
                    result += e.getValue();
                }
            }
        }
        LOG.trace("getAgentNoPartyContact returns with result: " + result);

        return result;
    }

    /**
     * Minimal view of a stored campaign: flags for mode and type tests, and the configured
     * line-to-agent limit used in power mode.
     */
    public interface CampaignItem
    {
        long getFlags();

        double getLine2Agent();
    }

    /**
     * Formatting and fixed-text hooks. The strings for "none" and "not available" appear as
     * fallback values throughout the updates.
     */
    protected abstract String strUserFormat(final Object obj, final String format);

    protected abstract String strTitleNotAvailable();

    protected abstract String strNone();

    /**
     * The translator is stored as given and used by the campaign and user session updates.
     */
    protected StatsConverter(final Translator translator)
    {
        this.translator = translator;
    }

    /**
     * Drops the owner's stored counter, so the next update has no previous counter and writes no
     * zero entries. It returns the removed map, or null if none was stored.
     */
    public Map<Long, Integer> removeDispositionCounter(final OwnerKind ownerKind, final Object id)
    {
        return this.dispositionCounters.remove(new DispositionCounterKey(ownerKind, id));
    }

    /**
     * Key that pairs the owner kind with the id, so counters for agents and campaigns are stored
     * under separate keys.
     */
    private static final class DispositionCounterKey extends Pair<OwnerKind, Object>
    {
        private static final long serialVersionUID = -8094109676044950940L;

        public DispositionCounterKey(final OwnerKind o1, final Object o2)
        {
            super(o1, o2);
        }
    }
}
