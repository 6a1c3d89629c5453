/*
 * Turns agent presence events into ACD, router and campaign changes. handle() passes each event
 * through the visitor to one of the visit overloads. Created and updated events publish the
 * agent's presence through a new AgentMessenger, then push either the current presence or an
 * untimed future presence into the ACD manager. A graceful pending transition means the agent is
 * on calls now, will not be later, graceful mode is on and a future timestamp is set. Entering one
 * marks the agent unavailable in the router, forces auto-answer, limits tasks to outbound and
 * stores a pending reason code; updates compare the expired and updated presence so this happens
 * once and is undone on exit.
 */
package com.syratec.gast;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.AgentStateManager;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.acd.impl.AgentMessenger;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.gast.impl.AgentPresenceCreated;
import com.syratec.gast.impl.AgentPresenceEvent;
import com.syratec.gast.impl.AgentPresenceEventVisitor;
import com.syratec.gast.impl.AgentPresenceListener;
import com.syratec.gast.impl.AgentPresenceRemoved;
import com.syratec.gast.impl.AgentPresenceUpdated;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.notification.PublishingService;
import com.google.common.base.Enums;

import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import org.slf4j.Logger;

/**
 * This adapter translates AgentPresenceEvent to ACD events.
 *
 */
public class AgentPresenceAcdAdapter implements AgentPresenceListener, AgentPresenceEventVisitor<Void> {
    private final CCACDManager acdManager;
    private final GracefulModeManager gracefulModeManager;
    private final AgentStateManager agentStateManager;
    private final RouterAgentFanout routerAgentFanout;
    private final PublishingService publishingService;
    private final CCCampaignController campaignController;

    // logger
    private void logInfo_(String message) {
        // The logger may be null, because the six-argument constructor passes null, so both log
        // helpers turn into no-ops instead of throwing.
        if (null != logger_) {
            logger_.info(message);
        }
    }

    private void logError_(String message, Exception e) {
        if (null != logger_) {
            logger_.error(message, e);
        }
    }

    /**
     * Set only by the constructors; null means all logging from this adapter is dropped.
     */
    private Logger logger_ = null;

    public AgentPresenceAcdAdapter(
            CCACDManager acdManager,
            GracefulModeManager gracefulModeManager,
            AgentStateManager agentStateManager,
            RouterAgentFanout routerAgentFanout,
            PublishingService publishingService,
            CCCampaignController campaignController,
            Logger logger
            ) {
        this.acdManager = acdManager;
        this.gracefulModeManager = gracefulModeManager;
        this.agentStateManager = agentStateManager;
        this.routerAgentFanout = routerAgentFanout;
        this.publishingService = publishingService;
        this.campaignController = campaignController;

        this.logger_ = logger;
    }

    public AgentPresenceAcdAdapter(
            CCACDManager acdManager,
            GracefulModeManager gracefulModeManager,
            AgentStateManager agentStateManager,
            RouterAgentFanout routerAgentFanout,
            PublishingService publishingService,
            CCCampaignController campaignController
    ) {
        // Delegates with a null logger, so an adapter built this way never logs, not even caught
        // errors.
        this(acdManager, gracefulModeManager, agentStateManager, routerAgentFanout, publishingService, campaignController, null);
    }

    @Override
    public <T extends AgentPresenceEvent<T>> void handle(AgentPresenceEvent<T> event) {
        logInfo_("handle AgentPresenceEvent(" + event + ")");
        try {
            // accept dispatches back to the matching visit overload with this adapter as the
            // visitor. The visit methods declare throws Exception, and catching here stops a
            // failure from reaching whoever fired the event.
            event.accept(this);
        } catch (Exception e) {
            logError_("error", e);
        }
    }

    /**
     * Returns true if the agent is currently present for call, will not be present for call in the future,
     * graceful mode is ON and the future timestamp is set.
     */
    boolean isAgentGASTPendingTransition(AgentPresence agentPresence) {
        boolean callPresenceCurrent = AgentPresenceUtils.isPresentFor(agentPresence.getCurrentPresence(), AcdTaskType.CALL.toString());

        // With no future presence, the future is taken to equal the current one, so an agent with
        // nothing planned never counts as transitioning; e.g. current {CALL=true}, future null
        // gives callPresenceFuture true and a result of false.
        boolean callPresenceFuture = (null != agentPresence.getFuturePresence())
                ? AgentPresenceUtils.isPresentFor(agentPresence.getFuturePresence(), AcdTaskType.CALL.toString())
                : callPresenceCurrent;

        return  callPresenceCurrent && !callPresenceFuture
                && agentPresence.isGracefulModeOn()
                && null != agentPresence.getFutureTs();
    }

    /**
     * The same current-versus-future CALL test without the graceful-mode and timestamp conditions;
     * notifyAgentHasPlannedNextState uses it to spot any planned move away from calls. A true
     * result implies the future presence is non-null.
     */
    boolean isAgentPendingTransition(AgentPresence agentPresence) {
        boolean callPresenceCurrent = AgentPresenceUtils.isPresentFor(agentPresence.getCurrentPresence(), AcdTaskType.CALL.toString());

        boolean callPresenceFuture = (null != agentPresence.getFuturePresence())
                ? AgentPresenceUtils.isPresentFor(agentPresence.getFuturePresence(), AcdTaskType.CALL.toString())
                : callPresenceCurrent;

        return  callPresenceCurrent && !callPresenceFuture;
    }

    /**
     * PREVIEW readiness counts as call readiness too; e.g. {CALL=false, PREVIEW=true} returns
     * true. The map itself must be non-null.
     */
    boolean isCallReady(Map<String, Boolean> presence) {
        return (presence.containsKey(AcdTaskType.CALL.toString()) && presence.get(AcdTaskType.CALL.toString()))
                || (presence.containsKey(AcdTaskType.PREVIEW.toString()) && presence.get(AcdTaskType.PREVIEW.toString()));
    }

    /**
     * Only the VOICEMAIL entry matters here; presenceToState combines it with isCallReady.
     */
    boolean isVmReady(Map<String, Boolean> presence) {
        return presence.containsKey(AcdTaskType.VOICEMAIL.toString()) && presence.get(AcdTaskType.VOICEMAIL.toString());
    }

    /**
     * A planned future presence overrides the current one; e.g. current {CALL=true} with future
     * {CALL=false} returns false.
     */
    boolean willAgentBeCallReady(AgentPresence agentPresence) {
        if (null != agentPresence.getFuturePresence()) {
            return isCallReady(agentPresence.getFuturePresence());
        }

        return isCallReady(agentPresence.getCurrentPresence());
    }

    <T extends Enum<T>> T enumValueOfOrDefault(
            @NonNull Class<T> enumClass,
            String valueString,
            @NonNull T valueDefault
    ) {
        // Guava's getIfPresent matches the exact constant name and yields an absent Optional
        // otherwise, so a null or unknown source string such as "xyz" falls back to the default,
        // which every caller sets to AGENT.
        return (null == valueString) ? valueDefault : Enums.getIfPresent(enumClass, valueString).or(valueDefault);
    }

    @Override
    public Void visit(AgentPresenceCreated agentPresenceCreated) throws Exception {
        String agentId = agentPresenceCreated.getAgentId();
        AgentPresence presenceCreated = agentPresenceCreated.getPresenceCreated();
        long currentTs = presenceCreated.getCurrentTs();
        Map<String, Boolean> currentPresence = presenceCreated.getCurrentPresence();
        String currentReason = presenceCreated.getCurrentReason();
        Map<String, Boolean> futurePresence = presenceCreated.getFuturePresence();

        // nothing to apply when there is neither current nor future presence
        if (currentPresence.isEmpty() && null == futurePresence) {
            return null;
        }

        try {
            // A non-numeric agent id throws NumberFormatException here, which the catch below
            // logs, so none of the changes that follow are applied.
            long userId = Long.parseLong(agentId);
            // Resolves to 0 when any task is true, otherwise the numeric reason or -1.
            long currentReasonId = AgentPresenceUtils.evalLegacyReasonId(currentPresence, currentReason);

            Set<AcdTaskType> maskedPresence = AgentPresenceUtils.makeMaskedPresence(currentPresence);
            // Every AcdTaskType is in the mask, and it goes unchanged to both changeAgentPresence
            // calls.
            EnumSet<AcdTaskType> mask = EnumSet.allOf(AcdTaskType.class);

            // A created event has no earlier presence to compare against, so the full graceful
            // pending setup runs whenever the new presence already shows such a transition.
            if (isAgentGASTPendingTransition(presenceCreated)) {
                routerAgentFanout.onUnavailable(userId);
                routerAgentFanout.setNoOnAvailable(userId, true);
                acdManager.forceAutoAnswer(userId, true);
                acdManager.setAgentTaskFilterByCallType(userId, CallType.OUTBOUND.getLegacyTypeId());
                // futurePresence is non-null here: with a null future the check above treats
                // future as equal to current and returns false. That matters because
                // evalLegacyReasonId rejects a null map.
                agentStateManager.setAgentPendingReasonCode(userId, AgentPresenceUtils.evalLegacyReasonId(futurePresence, presenceCreated.getFutureReason()));
            }

            // Three publish shapes: current-only with no expected set and reason 0, pending
            // forever with the expected set, and timed with the gap to the future timestamp; e.g.
            // currentTs 1000 and futureTs 61000 pass 60000.
            if (null == futurePresence) { // Current
                new AgentMessenger(publishingService, userId, gracefulModeManager).presenceChanged(maskedPresence, currentReasonId, null, 0, enumValueOfOrDefault(StateUpdateSource.class, agentPresenceCreated.getSource(), StateUpdateSource.AGENT));
            } else { // Pending (already created)
                long futureReasonId = AgentPresenceUtils.evalLegacyReasonId(futurePresence, presenceCreated.getFutureReason());

                Set<AcdTaskType> presenceExpectedSet = AgentPresenceUtils.makeMaskedPresence(futurePresence);

                if (null == presenceCreated.getFutureTs()) { // forever
                    new AgentMessenger(publishingService, userId, gracefulModeManager).presenceChanged(maskedPresence, currentReasonId, presenceExpectedSet, futureReasonId, enumValueOfOrDefault(StateUpdateSource.class,  agentPresenceCreated.getSource(), StateUpdateSource.AGENT));
                } else { // for time
                    new AgentMessenger(publishingService, userId, gracefulModeManager).presenceChanged(enumValueOfOrDefault(StateUpdateSource.class, agentPresenceCreated.getSource(), StateUpdateSource.AGENT), maskedPresence, currentReasonId,  presenceCreated.getFutureTs() - currentTs, presenceExpectedSet, futureReasonId);
                }

            }

            // change state of agent in GAST
            if (null != futurePresence && null == presenceCreated.getFutureTs()) {
                long futureReasonId = AgentPresenceUtils.evalLegacyReasonId(futurePresence, presenceCreated.getFutureReason());
                acdManager.changeAgentPresence(
                        userId,
                        AgentPresenceUtils.makeMaskedPresence(presenceCreated.getFuturePresence()),
                        mask,
                        futureReasonId,
                        enumValueOfOrDefault(StateUpdateSource.class, agentPresenceCreated.getSource(), StateUpdateSource.AGENT)
                );

                // While the agent is busy on a call, the campaign controller learns whether the
                // agent will be ready once it ends: true when the future map has CALL or PREVIEW
                // set true.
                if (presenceCreated.getBusyness().contains(AcdTaskType.CALL.toString())) {
                    campaignController.changeAgentReadyStateAtEndOfCall(
                            userId,
                            (
                                    presenceCreated.getFuturePresence().containsKey(AcdTaskType.CALL.toString()) && presenceCreated.getFuturePresence().get(AcdTaskType.CALL.toString())
                                            || presenceCreated.getFuturePresence().containsKey(AcdTaskType.PREVIEW.toString()) && presenceCreated.getFuturePresence().get(AcdTaskType.PREVIEW.toString()))
                    );
                }

            } else {
                acdManager.changeAgentPresence(
                        userId,
                        maskedPresence,
                        mask,
                        currentReasonId,
                        enumValueOfOrDefault(StateUpdateSource.class, agentPresenceCreated.getSource(), StateUpdateSource.AGENT)
                );
            }

        } catch (Exception e) {
            // The exception is swallowed so the visit still returns null and handle() logs nothing
            // further.
            logError_("error", e);
        }

        return null;
    }

    @Override
    public Void visit(AgentPresenceUpdated agentPresenceUpdated) throws Exception {
        String agentId = agentPresenceUpdated.getAgentId();
        AgentPresence presenceExpired = agentPresenceUpdated.getPresenceExpired();
        AgentPresence presenceUpdated = agentPresenceUpdated.getPresenceUpdated();
        // These values are computed before the try, so a failure here, such as a null current
        // presence map rejected by makeMaskedPresence, escapes this method and is logged by
        // handle() instead.
        long currentTs = presenceUpdated.getCurrentTs();
        Map<String, Boolean> currentPresence = presenceUpdated.getCurrentPresence();
        String currentReason = presenceUpdated.getCurrentReason();
        Map<String, Boolean> futurePresence = presenceUpdated.getFuturePresence();
        long currentReasonId = AgentPresenceUtils.evalLegacyReasonId(currentPresence, currentReason);
        Set<AcdTaskType> maskedPresence = AgentPresenceUtils.makeMaskedPresence(currentPresence);
        EnumSet<AcdTaskType> mask = EnumSet.allOf(AcdTaskType.class);

        try {
            long userId = Long.parseLong(agentId);

            // The full setup runs only when the expired presence was not already in a graceful
            // pending transition. Otherwise only the pending reason code is refreshed, and only if
            // the id changed; e.g. all-false futures with reasons "5" then "7" compare 5 with 7
            // and update.
            if (isAgentGASTPendingTransition(presenceUpdated)) {
                long futureReasonId = AgentPresenceUtils.evalLegacyReasonId(presenceUpdated.getFuturePresence(), presenceUpdated.getFutureReason());

                if (!isAgentGASTPendingTransition(presenceExpired)) {
                    routerAgentFanout.onUnavailable(userId);
                    routerAgentFanout.setNoOnAvailable(userId, true);
                    acdManager.forceAutoAnswer(userId, true);
                    acdManager.setAgentTaskFilterByCallType(userId, CallType.OUTBOUND.getLegacyTypeId());
                    agentStateManager.setAgentPendingReasonCode(userId, futureReasonId);
                } else if (futureReasonId != AgentPresenceUtils.evalLegacyReasonId(presenceExpired.getFuturePresence(), presenceExpired.getFutureReason())) {
                    agentStateManager.setAgentPendingReasonCode(userId, futureReasonId);
                }
            } else if (!isAgentGASTPendingTransition(presenceUpdated) && isAgentGASTPendingTransition(presenceExpired)) {
                routerAgentFanout.setNoOnAvailable(userId, false);
                if (!presenceUpdated.getBusyness().contains(AcdTaskType.CALL.toString())
                        && !presenceUpdated.getBusyness().contains(AcdTaskType.PREVIEW.toString())) {
                    routerAgentFanout.onAvailable(userId);
                }
                acdManager.forceAutoAnswer(userId, false);
                acdManager.resetAgentTaskFilter(userId);
                agentStateManager.setAgentPendingReasonCode(userId, null);
            }

            // Same three publish shapes as for created events, built from the updated presence.
            if (null == futurePresence) { // Current
                new AgentMessenger(publishingService, userId, gracefulModeManager).presenceChanged(maskedPresence, currentReasonId, null, 0, enumValueOfOrDefault(StateUpdateSource.class,  agentPresenceUpdated.getSource(), StateUpdateSource.AGENT));
            } else { // Pending (already created/updated)
                long futureReasonId = AgentPresenceUtils.evalLegacyReasonId(futurePresence, presenceUpdated.getFutureReason());
                Set<AcdTaskType> presenceExpectedSet = AgentPresenceUtils.makeMaskedPresence(futurePresence);

                if (null == presenceUpdated.getFutureTs()) { // forever
                    new AgentMessenger(publishingService, userId, gracefulModeManager).presenceChanged(maskedPresence, currentReasonId, presenceExpectedSet, futureReasonId, enumValueOfOrDefault(StateUpdateSource.class, agentPresenceUpdated.getSource(), StateUpdateSource.AGENT));
                } else { // for time
                    new AgentMessenger(publishingService, userId, gracefulModeManager).presenceChanged(enumValueOfOrDefault(StateUpdateSource.class, agentPresenceUpdated.getSource(), StateUpdateSource.AGENT), maskedPresence, currentReasonId, presenceUpdated.getFutureTs() - currentTs, presenceExpectedSet, futureReasonId);
                }

            }

            // The campaign controller is told only while a call is in progress, when expected call
            // readiness differs between expired and updated, and one of them plans a change. E.g.
            // expired current {CALL=true} with no future gives true, updated future {CALL=false}
            // gives false, so false is sent.
            if (presenceUpdated.getBusyness().contains(AcdTaskType.CALL.toString()) &&
                    willAgentBeCallReady(presenceExpired) != willAgentBeCallReady(presenceUpdated) &&
                    (null != presenceUpdated.getFuturePresence() || null != presenceExpired.getFuturePresence())
                    ) {
                campaignController.changeAgentReadyStateAtEndOfCall(userId, willAgentBeCallReady(presenceUpdated));
            }

            // change state of agent in GAST
            if (null != presenceUpdated.getFuturePresence() && null == presenceUpdated.getFutureTs()) {
                long futureReasonId = AgentPresenceUtils.evalLegacyReasonId(futurePresence, presenceUpdated.getFutureReason());
                acdManager.changeAgentPresence(
                        userId,
                        AgentPresenceUtils.makeMaskedPresence(presenceUpdated.getFuturePresence()),
                        mask,
                        futureReasonId,
                        enumValueOfOrDefault(StateUpdateSource.class, agentPresenceUpdated.getSource(), StateUpdateSource.AGENT)
                );
            } else {
                acdManager.changeAgentPresence(
                        userId,
                        maskedPresence,
                        mask,
                        currentReasonId,
                        enumValueOfOrDefault(StateUpdateSource.class, agentPresenceUpdated.getSource(), StateUpdateSource.AGENT)
                );
            }

            // Runs last and inside the try, so any failure here is logged after the ACD update
            // has already been applied.
            notifyAgentHasPlannedNextState(agentPresenceUpdated);

        } catch (Exception e) {
            logError_("error", e);
        }

        return null;
    }

    /**
     * Converts presence (map from string task to boolean for readiness) to agent state.
     */
    private int presenceToState(Map<String, Boolean> presence) {
        // Voicemail readiness alone is enough for Ready; e.g. {VOICEMAIL=true} returns 1, and
        // {CALL=false} returns 2.
        if (isCallReady(presence) || isVmReady(presence)) {
            return 1; // agent status = Ready
        }
        return 2; // agent status = "Not ready"
    }

    /**
     * Tells the agent state manager about a planned move away from calls, ignoring graceful mode
     * and timestamps. It sends the current timestamp, the Ready or Not ready code of the future
     * presence and its legacy reason id.
     */
    private void notifyAgentHasPlannedNextState(AgentPresenceUpdated agentPresenceUpdated) {
        String agentId = agentPresenceUpdated.getAgentId();
        AgentPresence presenceExpired = agentPresenceUpdated.getPresenceExpired();
        AgentPresence presenceUpdated = agentPresenceUpdated.getPresenceUpdated();

        Map<String, Boolean> futurePresence = presenceUpdated.getFuturePresence();

        // If agent previously had no call in PENDING state
        //   but now has it, then set it.
        if (!isAgentPendingTransition(presenceExpired) && isAgentPendingTransition(presenceUpdated)) {
            // futurePresence is non-null in both branches, since isAgentPendingTransition can only
            // be true for the updated presence when it has a future map.
            agentStateManager.notifyAgentInPendingTransition(
                    Long.parseLong(agentId),
                    presenceUpdated.getCurrentTs(),
                    presenceToState(futurePresence),
                    Long.valueOf(AgentPresenceUtils.evalLegacyReasonId(futurePresence, presenceUpdated.getFutureReason()))
            );
        } // if future reason has changed, then update it
        else if (
                isAgentPendingTransition(presenceExpired)
                        && isAgentPendingTransition(presenceUpdated)
                        && !Objects.equals(presenceUpdated.getFutureReason(), presenceExpired.getFutureReason())
                ) {
            agentStateManager.notifyAgentInPendingTransition(
                    Long.parseLong(agentId),
                    presenceUpdated.getCurrentTs(),
                    presenceToState(futurePresence),
                    Long.valueOf(AgentPresenceUtils.evalLegacyReasonId(futurePresence, presenceUpdated.getFutureReason()))
            );
        }
    }

    @Override
    public Void visit(AgentPresenceRemoved agentPresenceRemoved) throws Exception {
        // Removed events lead to no ACD, router or campaign change.
        return null;
    }

}
