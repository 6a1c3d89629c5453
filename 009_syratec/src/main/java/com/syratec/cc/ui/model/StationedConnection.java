package com.syratec.cc.ui.model;

import com.syratec.inf.station.StationType;

import java.rmi.RemoteException;

/**
 * The station side of a user application's connection: prepares the built-in softphone when the
 * user works at it, and connects the station once the application is logged in.
 */
public interface StationedConnection {

    /** Takes the station's settings (password, codecs, softphone type) from the session for the softphone. */
    void initializeSoftphoneStation();

    /**
     * Whether the softphone is used: only for a softphone station. On the first time, the softphone
     * takes the station's settings.
     */
    boolean initializeSoftphone(boolean firstTime, StationType stationType);

    /** The SIP proxies the softphone registers with (the second one is the fallback). */
    void setSoftphoneSipProxies(String sipProxy, String backupSipProxy);

    /** Connects the station where it can be connected by itself, then runs what comes next. */
    void initializeStation(Runnable then) throws RemoteException;
}
