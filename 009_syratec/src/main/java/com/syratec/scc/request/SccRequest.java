package com.syratec.scc.request;

/**
 * A request to the SCC web application: its type name and the value it carries.
 */
public abstract class SccRequest<T> {

    private final String type;
    private final T value;

    protected SccRequest(String type, T value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Only the class name and type are shown; the value never is.
        return getClass().getSimpleName() + " [type=" + type + "]";
    }
}
