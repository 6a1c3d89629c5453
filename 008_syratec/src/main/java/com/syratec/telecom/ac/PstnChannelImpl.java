package com.syratec.telecom.ac;

import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.interfaces.CallState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A PSTN (B) channel of a board trunk, with the count of each network cause its calls ended with.
 */
public abstract class PstnChannelImpl extends ACChannel implements PstnChannel {

    /**
     * A concurrent map with atomic counters, so calls ending on different threads can count at the
     * same time without a lock.
     */
    private final Map<Integer, AtomicInteger> netCauses = new ConcurrentHashMap<Integer, AtomicInteger>();

    protected PstnChannelImpl(ACBoard board, int chanId, int bChannel) {
        super(board, chanId, bChannel, ACUtils.PSTN);
    }

    /** Counts a network cause a call of the channel ended with. */
    protected void countNetCause(int netCause) {
        // computeIfAbsent makes only one counter per cause, so two first ends with the same cause
        // both get counted.
        netCauses.computeIfAbsent(netCause, c -> new AtomicInteger()).incrementAndGet();
    }

    public Map<Integer, AtomicInteger> getNetCauses() {
        // Returns the live map, not a copy: callers see new counts and see clearNetCauses empty
        // it.
        return netCauses;
    }

    public void clearNetCauses() {
        netCauses.clear();
    }

    /** Forces the channel's call state (diagnostics only). */
    public abstract void setStateNeverUseItIn(CallState state, int event);
}
