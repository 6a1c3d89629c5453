package com.syratec.inf.report.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Remote statement that runs SQL on the report server. Queries and non-query statements go through
 * separate methods, and close releases the statement.
 */
public interface RemoteStatement extends Remote
{

    /**
     * Create a remote query result set.
     *
     * @param sql an SQL statement that returns a ResultSet object.
     * @return a remote result set
     * @exception SQLException if a database access error occurs 
     */
    public RemoteResultSet executeQuery(String sql) throws RemoteException, SQLException;

    /**
     * Executes non-query statements, e.g. DROP or CREATE TABLE
     * @param sql an SQL statement
     * @return integer
     * @throws RemoteException
     * @throws SQLException
     */
    public int executeUpdate(String sql) throws RemoteException, SQLException;

    /**
     * Closes statement
     */
    public void close() throws RemoteException, SQLException;


}
