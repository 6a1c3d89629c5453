package com.syratec.telecom.ac;

import com.syratec.telecom.ac.interfaces.H110BusProvider;

/**
 * A TDM bus of its own (a board not on a shared H.110 bus): its state moves FAILED, INIT,
 * SYNCHRONIZED; FAILED can be set from any state.
 */
public class TdmBusImpl implements H110BusProvider {

    private final int timeSlots;
    /**
     * Starts as FAILED; guarded by the object's lock.
     */
    private TdmBusState state = TdmBusState.FAILED;

    private TdmBusImpl(int timeSlots) {
        this.timeSlots = timeSlots;
    }

    /** A bus with the number of time slots. */
    public static H110BusProvider getTdmBus(int timeSlots) {
        // Each call makes a new bus that is not shared with other callers.
        return new TdmBusImpl(timeSlots);
    }

    @Override
    public synchronized TdmBusState getTdmBusState() {
        return state;
    }

    @Override
    public synchronized void updateTdmBusState(TdmBusState newState) {
        // Any other change is silently ignored, e.g. FAILED to SYNCHRONIZED or SYNCHRONIZED to
        // INIT. A failed bus has to go through INIT again.
        if (newState == TdmBusState.FAILED
                || (state == TdmBusState.FAILED && newState == TdmBusState.INIT)
                || (state == TdmBusState.INIT && newState == TdmBusState.SYNCHRONIZED)) {
            state = newState;
        }
    }

    @Override
    public String toString() {
        return "TdmBus[" + timeSlots + " slots, " + state + "]";
    }
}
