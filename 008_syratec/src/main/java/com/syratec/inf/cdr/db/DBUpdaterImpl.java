/*
 * Runs SQL updates against a customer database and maps carrier group names to IDs. Updates share
 * one customer connection and statement, opened on first use and kept until freeConnection closes
 * them; the next runUpdate opens new ones. Carrier lookups use their own application connections.
 * Each lookup tries the cache, then a read-only select, and finally a writable connection where a
 * missing group is inserted with a new ID, retrying on SQL errors.
 */
package com.syratec.inf.cdr.db;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class DBUpdaterImpl implements DBUpdater
{
	public DBUpdaterImpl(DBInfo dbinfo, Logger log) {
		this.dbinfo = dbinfo;
		this.log = log;
	}

	/**
	 * Opens only when no connection is held, so repeated updates reuse it; any failure while
	 * opening becomes an SQLException with a fixed message.
	 */
	private void checkConnection() throws SQLException {
		if (conn==null) {
			try {
				conn = DBCon.getCustomerConnection(dbinfo);
				stmt = conn.createStatement();
			}
			catch (Exception ex) {
				throw new SQLException("Cannot retrieve customer DB connection");
			}
		}
	}

	@Override
	public void freeConnection() {
		SqlUtil.close(stmt);
		SqlUtil.close(conn);
		// Nulling both makes the next checkConnection open fresh objects instead of reusing closed
		// ones.
		stmt = null;
		conn = null;
	}

	@Override
	public void runUpdate(String sql) throws SQLException {
		checkConnection();
		
		if (log.isTraceEnabled())
			log.trace("Executing: " + sql);

		stmt.executeUpdate(sql);
	}

	/**
	 * Name-to-ID cache filled by both lookup methods; nothing here removes entries, so a name
	 * stays mapped for this object's lifetime.
	 */
	private HashMap <String, Long> carrierMap = new HashMap<String, Long>();

	private final int MAX_RETRY_COUNT = 10;

	@Override
	public long getCarrierId(String name) {

		Long id = 0L;
		// Null or empty names give 0 with no query and no cache entry.
		if (name == null || name.length() == 0) {	
			return id;
		}
		// After a miss id is null, and it becomes non-null below only if the read-only select
		// returns a row.
		id = carrierMap.get(name);
		if (id != null) {
			return id;
		}

		if (log.isDebugEnabled())
			log.debug("Looking for ID of carrier group '" + name + "' (read-only connection)");
		try {
			try (Connection connRo = DBCon.getAppConnection(false); 
					Statement stmtRo = connRo.createStatement(); 
					ResultSet rs = stmtRo.executeQuery("select id from carrier_groups where name = " + SqlUtil.quoteSQLString(name))) {
				if (rs.next()) {
					id = rs.getLong(1);
				}
			}
		} catch (SQLException | NamingException ex) {
			log.error("Exception in getCarrierId() when using ready-only connection", ex);
		}

		// Errors on the read-only path are only logged and leave id null, so the writable path
		// below is tried.
		if (id != null) {
			carrierMap.put(name, id);
			return id;
		}

		// A second connection, from getAppConnection(true), does the select-or-insert with
		// retries; a null result there, after all retries fail, is returned as 0.
		try (Connection connLocal = DBCon.getAppConnection(true); 
				Statement stmtLocal = connLocal.createStatement();) {
			id = getCarrierId(stmtLocal, name);
		} catch (SQLException | NamingException ex) {
			log.error("Exception in getCarrierId()", ex);
		}

		return (id!=null) ? id : 0;
	}

	private Long getCarrierId(Statement stmtLocal, String name) {
		if (name == null || name.length() == 0) {
			return 0L;
		}

		Long id = null;
		String selectStr = "select id from carrier_groups where name = " + SqlUtil.quoteSQLString(name);
		// Up to ten attempts; each retry runs the select again first, so a row written meanwhile
		// is found rather than inserted a second time.
		for (int i = 0; i < MAX_RETRY_COUNT; i++) {
			if (log.isDebugEnabled()) log.debug("Looking for ID of carrier group '" + name + "'");
			try (ResultSet rsLocal = stmtLocal.executeQuery(selectStr)) {
				if (rsLocal.next()) {
					id = rsLocal.getLong(1);
				}

				// id stays null only when the select returned no row; each retry starts from null.
				if (id == null) {
					// nothing found, let's create new
					id = (long) IdFactory.getShortIdFor("CarrierGroup").shortValue();
					log.info("Existing carrier group not found for name " + SqlUtil.quoteSQLString(name) + " - will create new one, with ID=" + id);
					stmtLocal.executeUpdate("INSERT INTO carrier_groups (id, name, carrier_fk) values (" + id + "," + SqlUtil.quoteSQLString(name) + ", 0)");
				}
				carrierMap.put(name, id);

				break;
			} catch (EJBException ejbEx) {
				// Not retried; 0 is returned without being cached.
				log.error("No free ID for new carrier_group. Will use 0 instead.", ejbEx);
				id = 0L;
				break;
			} catch (SQLException ex) {
				log.error("Exception while creating new carrier group (retry count=" + i + ")" + (i < MAX_RETRY_COUNT - 1 ? " - will retry" : ""), ex);
				// Reset so that failing the last attempt returns null, which the public
				// getCarrierId turns into 0.
				id = null;
			}
		}

		return id;
	}

	private DBInfo dbinfo;

	private Connection conn = null;

	private Statement stmt = null;

	private Logger log;
}
