package com.syratec.inf.interfaces;

import java.rmi.RemoteException;

/**
 * A session of a user of a domain working at a station (a phone).
 */
public interface StationUserSession extends DomainUserSession {

    /**
     * Each call may go over RMI and throw RemoteException.
     */
    String getStationType() throws RemoteException;

    String getStationName() throws RemoteException;
}
