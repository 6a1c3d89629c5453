package com.syratec.cc.ui.agent.model;

/** Something listed for a call (a row of a table of calls). */
public class CallDataHolder<T extends CallData> {

    private final T callData;

    public CallDataHolder(T callData) {
        this.callData = callData;
    }

    public T getCallData() {
        return callData;
    }

    @Override
    public String toString() {
        // Gives "null" when there is no call data, as String.valueOf does.
        return String.valueOf(callData);
    }
}
