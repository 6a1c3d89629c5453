package com.syratec.scc.response;

import com.syratec.scc.SccResponseHandler;

/**
 * A response or notification from the SCC web application, with the value it carries (null for
 * those that carry none). Each kind hands itself to its own method of the response handler.
 */
public abstract class SccResponse<T> {

    private final T value;

    protected SccResponse(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Each subclass implements this as handler.handle(this), so overload resolution picks the
     * handler method for its own class.
     */
    public abstract void dispatch(SccResponseHandler handler);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
