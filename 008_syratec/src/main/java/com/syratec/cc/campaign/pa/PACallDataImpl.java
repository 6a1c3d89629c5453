/*
 * Tracks one campaign call's lifecycle state and timestamps, and reports each change to the
 * CampaignDescriptor that owns the call. The constructor registers the call with the descriptor.
 * The public callbacks (answer, dispose, regulation status) take the descriptor's lock themselves,
 * while the package-private assign, leave and break methods do not. The normal path is RINGING,
 * then ANSWERED_PROCESSING, then ASSIGNED_TO_ANGENT; the call moves to ZOMBIE when it leaves its
 * agent, may be assigned again from there, and ends DISPOSED. Negative times are logged and
 * clamped to 0, and the volatile fields let the getters read without the lock.
 */
package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.util.interfaces.Logger;

final class PACallDataImpl implements PACallData {
    /*___names_____________________________________________________________________*/
    private final CampaignDescriptor campaignDescriptor;
    private final Logger logger;

    /*___meta_info_______________________________________________________________*/
    private final long createTime;
    private final boolean forcedToUnpredictable;

    /*___statistics_____________________________________________________________*/
    private volatile State state = State.RINGING;
    /**
     * -1 marks "not happened yet"; recalcHandlingTime relies on assignTime staying -1 until the
     * first assignment.
     */
    private volatile long answerTime = -1L;
    private volatile long assignTime = -1L;
    /**
     * Remains 0 if the call is never assigned; the flag below is cleared on every assignment, so
     * each assignment is measured once.
     */
    private volatile long handlingTime = 0L;
    private volatile boolean handlingTimeCalculated = false;
    private volatile long dispositionTime = -1L;
    private volatile boolean agentGoesOnBreak = false;

    /*___constructor_____________________________________________________________*/
    PACallDataImpl(Logger l, CampaignDescriptor cd, long time, boolean forceToBeUnpredictable) {
        this.createTime = time;
        campaignDescriptor = cd;
        logger = l;
        forcedToUnpredictable = forceToBeUnpredictable;

        // Every final field is already set, so the descriptor receives a fully initialised call
        // while holding the same lock the public callbacks use.
        try {
            campaignDescriptor.lock.lock();
            campaignDescriptor.onNewCallCreated(this);
        } finally {
            campaignDescriptor.lock.unlock();
        }
    }

    /*___functions____________________________________________________________________*/
    private boolean recalcHandlingTime(final long time) {
        // Assigned at 1000 and left at 1600 gives 600; a later dispose at 2000 leaves 600 because
        // the flag is already set.
        if (!handlingTimeCalculated && assignTime > -1L) {
            this.handlingTime = time - assignTime;
            handlingTimeCalculated = true;
            return true;
        }
        return false;
    }
    
    /**
     * Setting the current state again is a no-op, so no descriptor callbacks fire.
     */
    private void setState(State s) {
        if (s == state)
            return;

        boolean wasZombie = state == State.ZOMBIE;
        boolean wasOnAgent = state == State.ASSIGNED_TO_ANGENT;

        state = s;

        // Fires on entering and on leaving ZOMBIE, for example ZOMBIE to ASSIGNED_TO_ANGENT on
        // reassignment, or ZOMBIE to DISPOSED.
        if (state == State.ZOMBIE || wasZombie)
            campaignDescriptor.onZombieStateIsChanged(this);
        
        // Leaving the agent clears the break flag, which may flip isUnpredictable and notify the
        // statistics.
        if (wasOnAgent)
            agentGoesOnBreak(false);
    }

    @Override
    public void registerTelecomRegulationStatus(TelecomRegulationStatus status, long time) {
        campaignDescriptor.lock.lock();
        try {
            // A late status is only logged; it is still forwarded to the descriptor below.
            if (this.state == State.DISPOSED)
                logger.error(this, " late registerTelecomRegulationStatus(", status, ")");

            if (time < 0L) {
                logger.error(this, "registerTelecomRegulationStatus is invoked with negative time=", time);
                time = 0L;
            }

            campaignDescriptor.onTelecomRegulationStatus(status, time);
            logger.debug(this, " registerTelecomRegulationStatus(", status, ")");
        } finally {
            campaignDescriptor.lock.unlock();
        }
    }

    @Override
    public boolean onAnswer(final long time) {
        campaignDescriptor.lock.lock();
        try {
            // Only the first answer while RINGING counts; a repeated answer, or one after dispose,
            // returns false and changes nothing.
            if (this.state != State.RINGING)
                return false;

            if (time < 0L) {
                logger.error(this, "onAnswer is invoked with negative time=", time);
                answerTime = 0;
            } else
                answerTime = time;

            setState(State.ANSWERED_PROCESSING);
            campaignDescriptor.onCallAnswered(this);
            logger.debug(this, " onAnswer()");
            return true;
        } finally {
            campaignDescriptor.lock.unlock();
        }
    }

    /**
     * Returns true if the call was successfully assigned.
     */
    boolean onAssignToAgent(final long time) {
        // ANSWERED_PROCESSING is the first assignment and ZOMBIE is a reassignment after
        // onLeaveAgent; every other state is refused.
        if (state != State.ANSWERED_PROCESSING &&
            state != State.ZOMBIE) {
            logger.debug(this, " skipping onAssignToAgent() due to incorrect state");
            return false;
        }

        if (time < 0L) {
            logger.error(this, "onAssignToAgent is invoked with negative time=", time);
            assignTime = 0L;
        } else
            assignTime = time;

        final boolean firstTime = state == State.ANSWERED_PROCESSING;
        // Clearing the flag makes handling time measured from this assignment; the previous value
        // stays readable until the next leave or dispose.
        handlingTimeCalculated = false;
        setState(State.ASSIGNED_TO_ANGENT);

        // A reassignment from ZOMBIE does not count as a first assignment.
        if (firstTime)
            campaignDescriptor.onCallAssignedToAgentFirstTime(this);

        logger.debug(this, " onAssignToAgent()");
        return true;
    }

    boolean onLeaveAgent(long time) {
        if (state != State.ASSIGNED_TO_ANGENT){
            logger.debug(this, "skipping onLeaveAgent() due to incorrect state");
            return false;
        }
        if (time < 0) {
            logger.error(this, "onLeaveAgent is invoked with negative time=", time);
            time = 0L;
        }

        // Computed before the state change, while assignTime still belongs to this assignment.
        recalcHandlingTime(time);
        setState(State.ZOMBIE); // leads to agentGoesOnBreak()
        logger.debug(this, " onLeaveAgent()");
        return true;
    }

    /**
     * Acts only on a real change; statistics hear about it only if isUnpredictable flips, which
     * never happens for a call forced unpredictable.
     */
    void agentGoesOnBreak(boolean yes) {
        if (agentGoesOnBreak != yes) {
            boolean wasUnpred = isUnpredictable();

            agentGoesOnBreak = yes;

            campaignDescriptor.onCallOwnerGoesOnBreakAtEnd(this);

            if (wasUnpred != isUnpredictable())
                campaignDescriptor.callsStatistic.onUpredicatableStateIsChanged(isUnpredictable());
        }
    }

    @Override
    public boolean onDispose(long time){
        campaignDescriptor.lock.lock();
        try {
            if (state == State.DISPOSED) {
                logger.debug(this, " skipping onDispose()");
                return false;
            }

            if (time < 0L) {
                logger.error(this, "onDispose is invoked with negative time=", time);
                time = 0L;
            }

            // If the call is still with an agent, handling time ends here; if it already left, the
            // earlier value is kept.
            recalcHandlingTime(time);
            dispositionTime = time;

            // The state is changed first, so onCallDisposed sees DISPOSED, and a call disposed
            // while assigned has its break flag cleared.
            setState(State.DISPOSED);
            campaignDescriptor.onCallDisposed(this);
            logger.debug(this, " onDispose()");
            return true;
        } finally {
            campaignDescriptor.lock.unlock();
        }
    }

    /*___getters______________________________________________________________*/
    @Override
    public boolean ownerGoesOnBreakAtEnd() {
        return agentGoesOnBreak;
    }

    @Override
    public int getCallPriority() {
        // Read from the descriptor on every call, so a change there applies to existing calls.
        return campaignDescriptor.getNewCallsPriority();
    }

    @Override
    public long getAnswerTime() {
        return answerTime;
    }

    @Override
    public long getAssignToAgentTime() {
        return assignTime;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public long getDispositionTime() {
        return dispositionTime;
    }

    @Override
    public long getHandlingTime() {
        return handlingTime;
    }

    @Override
    public boolean isUnpredictable() {
        return forcedToUnpredictable || agentGoesOnBreak;
    }

    /*___toString________________________________________________________________*/
    @Override
    public String toString() {
        return "PACallDataImpl {state=" + state + ", createTime=" + createTime +
                ", answerTime=" + answerTime +
                ", assignedTime=" + assignTime +
                ", handlingTime=" + handlingTime +
                ", dispTime=" + dispositionTime +
                ", unpredictable=[" + (isUnpredictable()) + " == forced(" + forcedToUnpredictable
                +      (") || onBreak(" + agentGoesOnBreak + ")]") + "}";
    }
}
