package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.ErrorCause;

/** Told of the failures of requests made on the connection itself. */
public interface ErrorListener {

    /**
     * cause gives the kind of failure, and exception is what was thrown.
     */
    void failedAddingNumberToDNC(String number, ErrorCause cause, Throwable exception);
}
