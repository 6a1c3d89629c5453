package com.syratec.ws.management.limits;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The call counters of one domain: for each operation limit (an operation type in a time window of
 * a day, an hour or a minute) the calls counted in the current window. A call is allowed when it
 * keeps every window of its operation within its limit.
 */
public class CallCountersHolder {

    private final long domainId;
    private final DomainLimitsModel limitsModel;
    /**
     * Plain TreeMap, not concurrent: it is only touched inside the synchronized methods.
     */
    private final Map<NamedLimits, long[]> counters = new TreeMap<>(); // limit -> {window start, count}

    public CallCountersHolder(long domainId, DomainLimitsModel limitsModel) {
        this.domainId = domainId;
        this.limitsModel = limitsModel;
    }

    public long getDomainId() {
        return domainId;
    }

    /** Counts a call of the operation; returns false (and counts nothing) when a limit would be passed. */
    public synchronized boolean register(OperationType operationType) {
        long now = System.currentTimeMillis();
        // The first pass only checks, so a call over any one limit leaves every counter unchanged.
        for (NamedLimits limit : NamedLimits.values()) {
            if (operationType == operationOf(limit)) {
                long[] counter = current(limit, now);
                // The limit is reached when the count equals it: with a limit of 100, calls 1 to
                // 100 pass and the 101st is refused.
                if (counter[1] >= limitsModel.getLimit(domainId, limit)) {
                    return false;
                }
            }
        }
        for (NamedLimits limit : NamedLimits.values()) {
            if (operationType == operationOf(limit)) {
                current(limit, now)[1]++;
            }
        }
        return true;
    }

    /** The state of every operation limit, by window length in seconds. */
    public synchronized Map<Long, Collection<CallCounterState>> getCountersState() {
        long now = System.currentTimeMillis();
        Map<Long, Collection<CallCounterState>> state = new TreeMap<>();
        for (NamedLimits limit : NamedLimits.values()) {
            OperationType operation = operationOf(limit);
            if (operation != null) {
                long seconds = secondsOf(limit);
                long[] counter = current(limit, now);
                state.computeIfAbsent(seconds, s -> new ArrayList<>()).add(new CallCounterState(operation, seconds,
                        limitsModel.getLimit(domainId, limit), (int) counter[1], counter[0]));
            }
        }
        return state;
    }

    private long[] current(NamedLimits limit, long now) {
        long[] counter = counters.computeIfAbsent(limit, l -> new long[]{now, 0});
        // Windows are fixed, not sliding. A reset starts the new window at the call's time: a 60 s
        // window started at 0 ms resets on the first call at or after 60000 ms.
        if (now - counter[0] >= secondsOf(limit) * 1000) {
            counter[0] = now;
            counter[1] = 0;
        }
        return counter;
    }

    /** Operation limits are named "@OPERATION.seconds"; others have no operation. */
    static OperationType operationOf(NamedLimits limit) {
        String name = limit.getName();
        int dot = name.lastIndexOf('.');
        // dot > 1 needs at least one character between '@' and the dot. "@OPERATION.3600" gives
        // OPERATION; a name that is no OperationType makes valueOf throw IllegalArgumentException.
        return name.startsWith("@") && dot > 1 ? OperationType.valueOf(name.substring(1, dot)) : null;
    }

    static long secondsOf(NamedLimits limit) {
        String name = limit.getName();
        // Only called for operation limits, whose names have the dot: "@OPERATION.3600" gives
        // 3600.
        return Long.parseLong(name.substring(name.lastIndexOf('.') + 1));
    }
}
