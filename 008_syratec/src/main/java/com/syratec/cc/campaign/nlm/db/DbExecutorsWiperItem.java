package com.syratec.cc.campaign.nlm.db;

import java.sql.Connection;

/**
 * One unit of work that the wiper cancels on a connection matching its own parameters.
 */
public interface DbExecutorsWiperItem {
	
	DbConnectionProvider.ConnectionParams getConnectionParams();
	
	/**
	 * Cancels this item's work using the given pooled connection.
	 *
	 * @param c 
	 */
	void cancel(Connection c);

}
