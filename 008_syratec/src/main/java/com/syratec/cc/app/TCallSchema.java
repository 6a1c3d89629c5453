package com.syratec.cc.app;

import com.syratec.cc.app.exceptions.TCallConcurrentException;
import com.syratec.telecom.Channel;

import java.util.Collection;

/**
 * Connects and disconnects call legs on a single board. Both routing methods can throw
 * TCallConcurrentException when another operation on the call interferes.
 */
public interface TCallSchema {
    void routeLegs(Collection<AppTLeg> setOfLegs) throws TCallConcurrentException;
    void splitLegs(Collection<AppTLeg> set) throws TCallConcurrentException;
    int getBoardId();
    /**
     * Method create new leg that can be routed between with another leg.
     */
    AppTLeg createLeg(AppConnectionRequest request, AppTCall call);
    /**
     * Method find prefered channel for another party of call
     */
    Channel getPreferedPariedChannel(boolean noneEarlyMedia);
}
