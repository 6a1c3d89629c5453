package com.syratec.telecom.interfaces;

/**
 * Base of the asynchronous channel operation listeners. onTransmissionEnded follows the result;
 * onNetworkError is called instead when the channel could not be reached.
 */
public interface OperationListener {

    void onTransmissionEnded();

    void onNetworkError();
}
