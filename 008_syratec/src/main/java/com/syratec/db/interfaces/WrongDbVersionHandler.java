package com.syratec.db.interfaces;

import com.syratec.inf.DBInfo;

import java.sql.Connection;

/**
 * Decides what to do with a customer database of another version than the program expects.
 */
public interface WrongDbVersionHandler {

	/**
	 * @param actualVersion the version the database holds, null when it holds none
	 * @return true to use the connection all the same
	 */
	boolean wrongDbVersion(Connection conn, DBInfo dbInfo, String expectedVersion, String actualVersion);
}
