package com.syratec.inf.crm;

import com.syratec.inf.interfaces.InfException;

import java.sql.Connection;

/**
 * This interface used to get connection for operation with customer's DB
 */
public interface DBConnector {
    /**
     * Each call may throw InfException. Callers close the returned connection themselves.
     */
    Connection getConnection() throws InfException;
}
