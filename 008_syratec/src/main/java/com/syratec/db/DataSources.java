package com.syratec.db;

import com.syratec.inf.interfaces.DBCon;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Names of the server's shared data sources (the same as {@link DBCon} uses).
 */
public final class DataSources {

	/**
	 * The values are DBCon's own; a change belongs there, not here.
	 */
	public static final String MAIN_DB_RW_POOL_NAME = DBCon.MAIN_DB_RW_POOL_NAME;
	public static final String MAIN_DB_RO_POOL_NAME = DBCon.MAIN_DB_RO_POOL_NAME;
	public static final String MAIN_DB_REP_POOL_NAME = DBCon.MAIN_DB_REP_POOL_NAME;

	/** JNDI name of the log database. */
	public static final String LOG_DB_JNDI_NAME = DBCon.JNDI_PREFIX + DBCon.LOG_DB_POOL_NAME;

	/**
	 * Database user that the views of customer databases run as; empty when no dedicated user is
	 * set (the main database reader is used then).
	 */
	public static final String CUSTOMER_DB_USER = System.getProperty("vcc.db.customer.user", "");

	private DataSources() {
	}

	/** The data source of the group replication database. */
	public static DataSource getGRDS() throws NamingException {
		// A new context for each call, closed in finally even when the lookup fails.
		InitialContext ctx = new InitialContext();
		try {
			// When the bound object is not a DataSource, the cast throws ClassCastException.
			return (DataSource) ctx.lookup(DBCon.JNDI_PREFIX + DBCon.GR_DB_POOL_NAME);
		} finally {
			ctx.close();
		}
	}
}
