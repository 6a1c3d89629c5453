package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.StateUpdate;

import java.util.EnumSet;
import java.util.Set;

/**
 * The agent's ready state as the desktop keeps it. During a call a change of state applies only
 * when the call ends: until then the visible state (the one the agent chose) differs from the
 * state in force.
 */
class AgentState {

    private ReadyState readyState;
    private ReadyState pendingState;
    private ReadyState visibleState;
    private Set<MediaCategory> readyDefaultCategories = EnumSet.allOf(MediaCategory.class);

    AgentState(ReadyState initial) {
        this.readyState = initial;
        this.visibleState = initial;
    }

    ReadyState getReadyState() {
        return readyState;
    }

    ReadyState getReadyStateVisible() {
        return visibleState;
    }

    /** The categories the agent was last ready for (what "ready" means by default). */
    Set<MediaCategory> getReadyDefaultCategories() {
        return readyDefaultCategories;
    }

    /**
     * Choosing a different state during a call only shows it and keeps it waiting for the call's
     * end. Choosing the state in force again drops what was waiting. With no state in force yet,
     * the choice applies at once.
     */
    void setReadyState(ReadyState state, boolean hasCall) {
        if (state.isReady()) {
            // Only a ready state replaces the default categories, so choosing not ready keeps what
            // "ready" meant last time.
            readyDefaultCategories = MediaCategory.safeCopyOfCategories(state.getReadyCategories());
        }
        visibleState = state;
        if (hasCall && readyState != null && !state.equals(readyState)) {
            pendingState = state;
        } else {
            readyState = state;
            pendingState = null;
        }
    }

    /** Applies a state the server sent (and the state it will have when the call ends). */
    void update(StateUpdate update, boolean hasCall) {
        if (update.getCurrentState() != null) {
            readyState = readyState.update(update.getCurrentState(), update.getSource());
        }
        // Without a call, any end-of-call state from the server is dropped, not kept.
        pendingState = hasCall && update.getEndOfCallState() != null
                ? readyState.update(update.getEndOfCallState(), update.getSource()) : null;
        visibleState = pendingState != null ? pendingState : readyState;
    }

    /** The call ended: a state waiting for that applies now; true when the state changed. */
    boolean resetHasCall() {
        if (pendingState == null) {
            return false;
        }
        // The waiting state may equal the one in force, for instance after the agent chose back,
        // so this can be false.
        boolean changed = !pendingState.equals(readyState);
        readyState = pendingState;
        pendingState = null;
        visibleState = readyState;
        return changed;
    }

    /** The state in force as the server knows it. */
    StateUpdate.ReadyState getVccReadyState() {
        return getVccReadyState(readyState);
    }

    /** The state as the server knows it (text readiness is the desktop's own). */
    StateUpdate.ReadyState getVccReadyState(ReadyState state) {
        boolean calls = state.isCategoryReady(MediaCategory.CALL);
        boolean voicemails = state.isCategoryReady(MediaCategory.VOICEMAIL);
        // The server gets a reason only when the agent is ready for neither calls nor voicemails.
        // Ready for voicemails alone sends reason 0.
        long reason = calls || voicemails ? 0 : state.getNotReadyReasonCodeId();
        return new StateUpdate.ReadyState(calls, voicemails, reason);
    }

    @Override
    public String toString() {
        return "AgentState[state=" + readyState + ", pending=" + pendingState + ", visible=" + visibleState + "]";
    }
}
