package com.syratec.cc.ui.agent.model;

/** Which of the agent's callbacks are shown: those due from..till, with or without the completed ones. */
public class CallbacksFilter {

    private final long from;
    private final long till;
    private final boolean includeCompleted;

    /**
     * from and till go to the server as given. Their order is not checked here.
     */
    public CallbacksFilter(long from, long till, boolean includeCompleted) {
        this.from = from;
        this.till = till;
        this.includeCompleted = includeCompleted;
    }

    public long getFrom() {
        return from;
    }

    public long getTill() {
        return till;
    }

    public boolean isIncludeCompleted() {
        return includeCompleted;
    }
}
