package com.syratec.cc.ui.agent.model.command;

/** The listener of a request that takes a while: it is told when the request starts and ends too. */
public interface LongRequestListener<T> extends RequestListener<T> {

    /**
     * Told in addition to done or failed, around the request.
     */
    void started();

    void ended();
}
