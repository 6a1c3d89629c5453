package com.syratec.telecom;

import java.util.Collections;
import java.util.Iterator;

/**
 * The result of a PSTN channel request: the channel and the group it came from, with the
 * iterator over the groups not yet tried. Without a channel it is ALL_IN_USE (the groups have
 * channels, all busy) or NOT_REGISTERED (no channel in the groups).
 */
public class PstnChannelAllocationResult {

    /**
     * Both constants have a null channel and equals is not overridden, so tell them apart with
     * hasInUse or ==.
     */
    public static final PstnChannelAllocationResult ALL_IN_USE = new PstnChannelAllocationResult(null, null, null, true);

    /**
     * inUse false is what marks this as NOT_REGISTERED rather than ALL_IN_USE.
     */
    public static final PstnChannelAllocationResult NOT_REGISTERED = new PstnChannelAllocationResult(null, null, null, false);

    private final PstnChannel channel;
    private final String group;
    private final Iterator<String> reqIdx;
    private final boolean inUse;

    public PstnChannelAllocationResult(PstnChannel channel, String group) {
        // There is no iterator here, so reqIdx() returns an empty one, never null.
        this(channel, group, null, false);
    }

    public PstnChannelAllocationResult(PstnChannel channel, String group, Iterator<String> reqIdx) {
        this(channel, group, reqIdx, false);
    }

    private PstnChannelAllocationResult(PstnChannel channel, String group, Iterator<String> reqIdx, boolean inUse) {
        this.channel = channel;
        this.group = group;
        this.reqIdx = reqIdx;
        this.inUse = inUse;
    }

    public PstnChannel channel() {
        return channel;
    }

    public String group() {
        return group;
    }

    /** True when the requested groups have channels but all are in use. */
    public boolean hasInUse() {
        return inUse;
    }

    /** The groups left to try after this one; empty when there are none. */
    public Iterator<String> reqIdx() {
        // The same iterator is returned on every call, so groups one caller consumes are gone for
        // the next.
        return reqIdx == null ? Collections.<String>emptyIterator() : reqIdx;
    }

    @Override
    public String toString() {
        // A null channel occurs only for the two failure results.
        if (channel == null) {
            return inUse ? "ALL_IN_USE" : "NOT_REGISTERED";
        }
        return "PstnChannelAllocationResult[" + channel + ", group=" + group + "]";
    }
}
