/*
 * Immutable, serializable record of a ready-state change. It holds the state now in force, the
 * state to take when a call ends, an optional delay before that switch, a graceful-mode flag and
 * the source of the change. The nested ReadyState gives the shape of both states, pairing
 * readiness for calls and for VMs with a reason id. Lombok @Data gives both classes field-based
 * equals, hashCode and toString.
 */
package com.syratec.cc.interfaces;

import lombok.Data;

import java.io.Serializable;

@Data
public class StateUpdate implements Serializable {
    private final ReadyState currentState;
    private final ReadyState endOfCallState;
    /**
     * Boxed, so it may be null, unlike the primitive flag beside it; callers must check for null
     * before unboxing.
     */
    private final Long delay;
    private final boolean gracefulModeOn;
    private final StateUpdateSource source;

    /**
     * Constructor
     *
     * @param currentState     Current state
     * @param endOfCallState   State at end of call
     * @param delay            Delay before entering end of call state.
     * @param gracefulModeOn   Graceful mode flag
     * @param source           Source of state change
     */
    public StateUpdate(ReadyState currentState, ReadyState endOfCallState, Long delay, boolean gracefulModeOn, StateUpdateSource source) {
        this.currentState = currentState;
        this.endOfCallState = endOfCallState;
        this.delay = delay;
        this.gracefulModeOn = gracefulModeOn;
        this.source = source;
    }

    public ReadyState getCurrentState() {
        return currentState;
    }

    public ReadyState getEndOfCallState() {
        return endOfCallState;
    }

    public Long getDelay() {
        return delay;
    }

    public boolean isGracefulModeOn() {
        return gracefulModeOn;
    }

    public StateUpdateSource getSource() {
        return source;
    }

    @Data
    public static class ReadyState implements Serializable {
        private final boolean readyForCalls;
        private final boolean readyForVMs;
        /**
         * A primitive long, so unlike delay it cannot be null.
         */
        private final long reasonId;
        
        public ReadyState(boolean readyForCalls, boolean readyForVMs, long reasonId) { 
            this.readyForCalls = readyForCalls;
            this.readyForVMs = readyForVMs;
            this.reasonId = reasonId;
        }

        public boolean isReadyForCalls() {
            return readyForCalls;
        }

        public boolean isReadyForVMs() {
            return readyForVMs;
        }

        public long getReasonId() {
            return reasonId;
        }
    }
}
