package com.syratec.inf.report.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * RMI entry point of the report driver, used to open remote connections.
 */
public interface RemoteDriver extends Remote
{

    /**
     * Registry ports run from 1100 to 1108, both ends given here, which is nine ports in all.
     */
    public static final int REGISTRY_PORT_BEGIN = 1100;
    public static final int REGISTRY_PORT_END = 1108;

    /**
     * Creates a new connection to the JDBC report driver
     *
     * @param url      a String
     * @param username a String
     * @return a RemoteConnection
     */
    public RemoteConnection getConnection(String url, String username)
            throws RemoteException, SQLException;

}
