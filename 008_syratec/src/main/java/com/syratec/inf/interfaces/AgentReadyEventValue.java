/*
 * Ready event, type 11, whose second object id is a bit set built from readyForCalls and
 * readyForVMs. The timestamped constructor calls the deprecated one and then sets the time.
 */
package com.syratec.inf.interfaces;

public class AgentReadyEventValue extends AgentEventValue {
    boolean readyForCalls;
    boolean readyForVMs;

    /**
     * @deprecated
     */
    @Deprecated
    public AgentReadyEventValue(long userId, long domainId, boolean readyForCalls, boolean readyForVMs) {
        super(userId, domainId);
        setEventType(11);
        this.readyForCalls = readyForCalls;
        this.readyForVMs = readyForVMs;
        // The flags are computed only after both booleans are assigned, because getFlagCode reads
        // them.
        this.setObject2Id(getFlagCode());
    }

    public AgentReadyEventValue(long userId, long domainId, boolean readyForCalls, boolean readyForVMs, long currentTimeMillis) {
        this(userId, domainId, readyForCalls, readyForVMs);
        setTimestamp(currentTimeMillis);
    }

    boolean isReadyCallForCalls() {
        return readyForCalls;
    }

    boolean isReadyForVMs() {
        return readyForVMs;
    }

    /**
     * Bit 0 is always set, bit 1 marks calls, bit 2 marks VMs, and bit 15 is set when both are
     * true. Ready for both gives 1+2+4+32768 = 32775; ready for calls only gives 3.
     */
    private long getFlagCode() {
        long flags = 0;
        flags |= 1L; //all new events have this bit set
        flags |= isReadyCallForCalls() ? 1L << 1 : 0L;
        flags |= isReadyForVMs() ? 1L << 2 : 0L;
        flags |= (isReadyCallForCalls() && isReadyForVMs()) ? 1L << 15 : 0L;
        return flags;
    }
}
