package com.syratec.cc.ui.agent.model.command;

/** Told the result of a request that cannot fail. */
public interface SimpleRequestListener<T> {

    /**
     * Only success is told, as these requests have no failure path.
     */
    void done(T value);
}
