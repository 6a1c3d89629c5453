package com.syratec.cc.ui.agent.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.interfaces.StateUpdateSource;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/**
 * The agent's ready state as the task manager keeps it: during a call a change applies only when
 * the call ends.
 */
class AgentStateTest {

    /**
     * A not-ready state built from 12. The VCC ready state reports it as reason 12 and ready
     * false.
     */
    private static final ReadyState BREAK = new ReadyState(12L);

    /** A state chosen during a call is shown at once and comes into force when the call ends. */
    @Test
    void stateChosenDuringACallAppliesWhenTheCallEnds() {
        AgentState state = new AgentState(ReadyState.CALLS_READY);

        // The second argument says a call is in progress.
        state.setReadyState(BREAK, true);

        assertEquals(BREAK, state.getReadyStateVisible());
        assertEquals(ReadyState.CALLS_READY, state.getReadyState());
        // The server still gets the state in force: CALLS_READY as (true, false, 0).
        assertEquals(new StateUpdate.ReadyState(true, false, 0L), state.getVccReadyState());
        // The first resetHasCall returns true and applies the waiting state. A second one returns
        // false.
        assertTrue(state.resetHasCall());
        assertEquals(BREAK, state.getReadyState());
        assertEquals(new StateUpdate.ReadyState(false, false, 12L), state.getVccReadyState());
        assertFalse(state.resetHasCall());
    }

    /**
     * Without a call the state applies at once; during a call, going back to the state in force
     * drops the waiting one. Only a ready state becomes what "ready" means by default.
     */
    @Test
    void stateAppliesAtOnceWithoutACallAndReturningCancelsTheWaitingOne() {
        AgentState state = new AgentState(ReadyState.NOT_READY);

        state.setReadyState(ReadyState.CALLS_VM_READY, false);
        assertEquals(ReadyState.CALLS_VM_READY, state.getReadyState());
        state.setReadyState(BREAK, true);
        // Going back to the state in force cancels the waiting BREAK, so no state is left waiting
        // for the call's end.
        state.setReadyState(ReadyState.CALLS_VM_READY, true);

        assertEquals(ReadyState.CALLS_VM_READY, state.getReadyStateVisible());
        assertFalse(state.resetHasCall());
        assertEquals(ReadyState.CALLS_VM_READY, state.getReadyState());
        state.setReadyState(BREAK, false);
        assertEquals(BREAK, state.getReadyState());
        // Default categories come from the last ready state, CALLS_VM_READY. Not-ready BREAK
        // leaves them unchanged.
        assertEquals(EnumSet.of(MediaCategory.CALL, MediaCategory.VOICEMAIL), state.getReadyDefaultCategories());
    }

    /**
     * The server's update: the current state applies, its end-of-call state waits for the end of
     * the call (and is dropped when there is no call); a forced not-ready drops text readiness.
     */
    @Test
    void serverUpdateSetsTheStateAndTheOneAfterTheCall() {
        // The agent starts ready for calls and text.
        AgentState state = new AgentState(new ReadyState(EnumSet.of(MediaCategory.CALL, MediaCategory.TEXT)));
        StateUpdate.ReadyState calls = new StateUpdate.ReadyState(true, false, 0L);
        StateUpdate.ReadyState notReady = new StateUpdate.ReadyState(false, false, 5L);

        // The first part applies now and the second waits for the call to end. The visible state
        // already shows the waiting one, without CALL but with TEXT kept.
        state.update(new StateUpdate(calls, notReady, null, false, StateUpdateSource.SUPERVISOR), true);

        assertEquals(EnumSet.of(MediaCategory.CALL, MediaCategory.TEXT), state.getReadyState().getReadyCategories());
        assertEquals(EnumSet.of(MediaCategory.TEXT), state.getReadyStateVisible().getReadyCategories());
        assertTrue(state.resetHasCall());
        assertEquals(EnumSet.of(MediaCategory.TEXT), state.getReadyState().getReadyCategories());

        // With no call, the after-call part is dropped. AUTO_NOT_READY also clears the TEXT
        // readiness that the first update kept.
        state.update(new StateUpdate(notReady, calls, null, false, StateUpdateSource.AUTO_NOT_READY), false);

        assertFalse(state.getReadyState().isReady());
        assertEquals(5L, state.getReadyState().getNotReadyReasonCodeId());
        assertEquals(state.getReadyState(), state.getReadyStateVisible());
        assertFalse(state.resetHasCall());
    }
}
