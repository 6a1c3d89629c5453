/*
 * Lets a local Callback be handed over RMI by wrapping it in a remote object that forwards each
 * onFinish call to the wrapped instance. When the proxy is serialized, the value of getRemoteStub
 * is written in its place.
 */
package com.syratec.cc.geo.export;

import com.syratec.cc.geo.service.ExecutionStatus;
import com.syratec.net.Five9RemoteObject;
import com.google.common.base.Optional;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;

public class CallbackProxy<T> extends Five9RemoteObject implements Callback<T> {

    private final Callback<T> original;

    /**
     * Private, so wrap is the only way to build a proxy.
     */
    private CallbackProxy(Callback<T> original) throws RemoteException {
        super();
        this.original = original;
    }

    public static <T> Callback<T> wrap(Callback<T> original) throws RemoteException {
        return new CallbackProxy<>(original);
    }

    @Override
    public void onFinish(ExecutionStatus status, Optional<T> result) throws RemoteException {
        original.onFinish(status, result);
    }

    /**
     * Java serialization calls writeReplace, so what goes over the wire is whatever getRemoteStub
     * returns, not this object or its wrapped callback.
     */
    private Object writeReplace() throws ObjectStreamException {
        return this.getRemoteStub();
    }
}
