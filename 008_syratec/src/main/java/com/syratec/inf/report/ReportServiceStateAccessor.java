package com.syratec.inf.report;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Describes report service instance state.
 */
public interface ReportServiceStateAccessor extends Remote {

    /**
     * Use this method on illusive instance to determine if it's still running.
     *
     * @return {@code true} if service instance is running properly, otherwise {@code false}
     * @throws RemoteException on exceptional RMI issues.
     */
    boolean ping() throws RemoteException;

}
