package com.syratec.inf.report.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Remote cursor over query rows. Each getNextRow call costs one RMI round trip and returns one row
 * as an Object array.
 */
public interface RemoteResultSet extends Remote
{

    /**
     * Moves the cursor forward one row from its current position.
     */
    public Object[] getNextRow() throws RemoteException, SQLException;

    /**
     * Returns number of rows fetched
     */
    public int getRowCount() throws RemoteException, SQLException;

    /**
     * Closes result set
     */
    public void close() throws RemoteException, SQLException;

    /**
     * Returns columns info for this result set
     */
    public RepFieldDefImpl[] getColumnList() throws RemoteException, SQLException;

}
