package com.syratec.telecom;

import com.syratec.telecom.interfaces.DialOperationListener;

/**
 * A channel that faces the network: it dials out, accepts incoming calls and hangs up. Call events
 * go to the NetworkListeners added to it.
 */
public interface NetworkInterfaceChannel extends Channel {

    /**
     * participantId is a boxed Long, so it may be passed as null.
     */
    int acceptIncomingCall(Long participantId);

    void addListener(NetworkListener listener);

    void removeListener(NetworkListener listener);

    int dial(DialOperationListener listener, DialParams params);

    /**
     * Unlike the listener form above, this one returns the CallData directly. timeoutMS is in
     * milliseconds.
     */
    CallData dial(String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS);

    String getANI();

    String getDNIS();

    String getSipCallId();

    int hangUp();

    boolean hasConnection();
}
