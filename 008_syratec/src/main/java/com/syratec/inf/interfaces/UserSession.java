package com.syratec.inf.interfaces;

import java.rmi.RemoteException;

/**
 * A session of a logged in user (agent, supervisor or administrator) with the server.
 */
public interface UserSession {

    /**
     * Whether the session may only read (it runs on a host that only serves reads, such as a
     * maintenance host).
     */
    boolean isReadOnly() throws RemoteException;
}
