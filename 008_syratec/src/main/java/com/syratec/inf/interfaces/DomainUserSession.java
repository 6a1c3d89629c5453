package com.syratec.inf.interfaces;

import java.rmi.RemoteException;

/**
 * A session of a user of a domain.
 */
public interface DomainUserSession extends UserSession {

    String getDomainName() throws RemoteException;

    /**
     * Remote methods: each may throw RemoteException when the session cannot be reached.
     */
    Long getDomainId() throws RemoteException;

    Long getPartitionId() throws RemoteException;
}
