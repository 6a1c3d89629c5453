/*
 * Remote listener, callable over Java RMI, that receives an execution status and an optional typed
 * result when some work finishes.
 */
package com.syratec.cc.geo.export;

import com.syratec.cc.geo.service.ExecutionStatus;
import com.google.common.base.Optional;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

public interface Callback<T> extends EventListener, Remote {

    void onFinish(ExecutionStatus status, Optional<T> result) throws RemoteException;

}
