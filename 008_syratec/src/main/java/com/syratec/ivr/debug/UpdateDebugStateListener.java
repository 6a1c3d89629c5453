/*
 * Remote event-listener callback for debug sessions: start and state updates carry a debug id, end
 * carries nothing, errors carry a message.
 */
package com.syratec.ivr.debug;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

public interface UpdateDebugStateListener extends EventListener, Remote {

    void onStart(String debugId) throws RemoteException;

    void onStateUpdated(String debugId) throws RemoteException;

    void onEnd() throws RemoteException;

    void onError(String message) throws RemoteException;
}
