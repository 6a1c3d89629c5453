/*
 * RMI remote connection for report data: it lists data source definitions, creates RemoteStatement
 * objects that run SQL, and is ended through closeConnection; every call may throw RemoteException
 * or SQLException.
 */
package com.syratec.inf.report.interfaces;

import com.syratec.inf.report.server.RepDataSourceDefImpl;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

public interface RemoteConnection extends Remote
{

    /**
     * Returns non-aggregate data sources
     */
    public RepDataSourceDefImpl[] getDataSources() throws RemoteException, SQLException;

    /**
     * Creates statement
     */
    public RemoteStatement createStatement() throws RemoteException, SQLException;

    /**
     * Closes connection
     */
    public void closeConnection() throws RemoteException, SQLException;


}
