/*
 * Base RMI remote interface for a connected user: a stillThere call, the user's name, and
 * popDialog taking a message and a modal flag.
 */
package com.syratec.cc.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract interface SAUserConnector
    extends Remote
{
    public abstract void stillThere()
        throws RemoteException;

    public abstract String getName()
        throws RemoteException;

    public abstract void popDialog(String message, boolean modal)
        throws RemoteException;
}
