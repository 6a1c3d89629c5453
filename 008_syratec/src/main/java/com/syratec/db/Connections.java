/*
 * Delegates to DBCon for JDBC connections to the application database and to named customer
 * databases, passing its naming and SQL exceptions through unchanged.
 */
package com.syratec.db;

import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Connections of the application and customer databases (through {@link DBCon}).
 */
public final class Connections {

	private Connections() {
	}

	/**
	 * readWrite is passed to DBCon unchanged; the choice of connection it drives is made there.
	 */
	public static Connection getAppConnection(boolean readWrite) throws NamingException, SQLException {
		return DBCon.getAppConnection(readWrite);
	}

	public static Connection getCustomerConnection(String dsName, String dbName) throws NamingException, SQLException {
		return DBCon.getCustomerConnection(dsName, dbName);
	}
}
