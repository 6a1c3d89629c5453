/*
 * Remote RMI interface for the server end, offering CRM column names and a stillThere call;
 * BIND_NAME is its fixed bind name.
 */
package com.syratec.cc.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract interface SAServerConnector
    extends Remote
{
    public static final String BIND_NAME = "PredictiveDialerSA";

    public abstract String[] getCRMColumnNames()
        throws RemoteException;

    public abstract void stillThere()
        throws RemoteException;
}
