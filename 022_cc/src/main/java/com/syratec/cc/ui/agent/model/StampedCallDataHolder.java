package com.syratec.cc.ui.agent.model;

import java.util.Date;

/** A call listed with the time it got into the list. */
public class StampedCallDataHolder<T extends CallData> extends CallDataHolder<T> {

    /**
     * The time the call entered the list, as passed to the constructor.
     */
    private final Date since;

    public StampedCallDataHolder(T callData, Date since) {
        super(callData);
        this.since = since;
    }

    public Date getSince() {
        return since;
    }
}
