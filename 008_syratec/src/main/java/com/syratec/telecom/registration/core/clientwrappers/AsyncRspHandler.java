package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.telecom.interfaces.OperationListener;

/**
 * Base for callbacks that carry the server's answers to an asynchronous request back to one
 * OperationListener; subclasses decide how to unpack the results.
 */
public abstract class AsyncRspHandler {

    //-------------------------------------------------------------------------
    // Constructor
    public AsyncRspHandler(OperationListener listener) {

        this.listener = listener;
    }

    //-------------------------------------------------------------------------
    // Constructor
    public AsyncRspHandler(OperationListener listener, String name) {

        this.listener = listener;
        this.name = name;
    }

    //-------------------------------------------------------------------------
    // getListener
    protected OperationListener getListener() {

        return listener;
    }

    //-------------------------------------------------------------------------
    // onResponse
    /*
     * Handles asynchronous server's RQ responses. Invoked by
     * the client CallbackListener
    */
    public abstract void onResponse(Long rqId, Object[] rslts);

    //-------------------------------------------------------------------------
    // onComplete
    /* This method is invoked if the whole transaction completes
     * without any server errors
    */
    public void onComplete(Long rqId) {

        // Completion and network failure both go straight to the listener; only onResponse is left
        // to the subclass.
        listener.onTransmissionEnded();
    }

    //-------------------------------------------------------------------------
    // processNetworkError
    // If there is a network error - this method is called
    public void processNetworkError() {

        listener.onNetworkError();
    }

    public String toString() {
        // Without a name the default Object identity string is used, so unnamed handlers still
        // print distinctly in logs.
        return name != null ? name : super.toString();
    }

    private final OperationListener listener;
    private String name = null;

}
