/*
 * Debug-session operations that a remote client calls: attach its state listener, send client
 * data, and close, each able to throw RemoteException.
 */
package com.syratec.ivr.debug;

import java.rmi.RemoteException;

public interface ClientDebugSession {

    void updateDataByClient(String data) throws RemoteException;

    void init(UpdateDebugStateListener listener) throws RemoteException;

    void close(boolean farEndDisconnected) throws RemoteException;

}
