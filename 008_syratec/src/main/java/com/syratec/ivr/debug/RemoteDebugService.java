/*
 * Remote entry points keyed by debug session id: attach a client state listener, push client
 * state, and cancel, each declaring RemoteException and DebugSessionNotFound.
 */
package com.syratec.ivr.debug;

import java.rmi.RemoteException;

public interface RemoteDebugService {
    void initDebugSession(String id, UpdateDebugStateListener debugStateListener)  throws
            RemoteException,
            DebugSessionNotFound;

    void updateDebugState(String id, String state) throws
            RemoteException,
            DebugSessionNotFound;

    void cancelDebugSession(String id)  throws
            RemoteException,
            DebugSessionNotFound;
}
