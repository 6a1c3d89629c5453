/*
 * Reports replication state on a replica connection, preferring a MySQL replication channel named
 * "maindb" and otherwise falling back to a replicator whose state lives in the "repl" schema.
 * waitForReplication blocks until the replica reaches a given binlog file and position, while
 * getReplicationDelay reports how far the replica lags. Both first scan SHOW SLAVE STATUS for a
 * Channel_Name column and a row for that channel, and only without such a row take the other path.
 */
package com.syratec.db.replication;

import com.syratec.db.SqlProcFactory;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.jboss.logging.Logger;

public class KuznetsovReplicationInformer extends AbstractReplicatoinInformer {

	public static final String MAINDB_REPLICATION_CHANNEL = "maindb";
	protected static final String KUZNETSOV_REPLICATOR_DB_NAME = "repl";
	private final String dataSourceName;
	private final Logger log;
	

	public KuznetsovReplicationInformer(final DataSource dataSource, String dataSourceName, Logger log) {
		super(dataSource);
		this.dataSourceName = dataSourceName;
		this.log = log;
	}

	@Override
	protected Long waitForReplication(Connection con, String file, long pos, int timeout)
			throws SQLException {
		log.debug("Waiting for Kuznetsov replication using datasource " + dataSourceName + " and " + pos);
		boolean hasMainChannel = false;
		try (Statement stmt = con.createStatement();) {
			try (ResultSet rs = stmt.executeQuery("SHOW SLAVE STATUS");) {
				// A positive column index means the status result has a Channel_Name column;
				// without it hasMainChannel stays false and the stored procedure path below is
				// used.
				if (findColumn(rs, "Channel_Name") > 0) {
					// Every row is scanned with no early exit; any one row naming the main channel
					// is enough to set the flag.
					while (rs.next()) {
						if (MAINDB_REPLICATION_CHANNEL.equals(rs.getString("Channel_Name"))) {
							hasMainChannel = true;
						}
					}
				}
			}
		}

		if (hasMainChannel) {
			
			try (
				PreparedStatement stmt = con.prepareStatement("select master_pos_wait( ?, ?, ?, ?)");
				){
				stmt.setString(1, file);
				stmt.setLong(2, pos);
				stmt.setInt(3, timeout);
				// The fourth argument ties the wait to the main channel only, so progress on other
				// channels cannot satisfy it.
				stmt.setString(4, MAINDB_REPLICATION_CHANNEL);
				try (ResultSet qrs = stmt.executeQuery();) {
					if (qrs.next()) {
						// The wait result can be SQL NULL, so it is read as a nullable Long rather
						// than a primitive.
						return getNullableLong(qrs, 1);
					}
					else {
						return null;
					}
				}
			}
		} else {
			CallableStatement stmt = null;
			try {
				// Without the main channel, a stored procedure looked up under the application
				// database name does the wait, taking the same three arguments in the same order
				// but no channel.
				stmt = SqlProcFactory.kuznetsovMasterPosWait.getStatement(con, DBCon.getAppDbName());
				stmt.setString(1, file);
				stmt.setLong(2, pos);
				stmt.setInt(3, timeout);
				return extractWaitResult(stmt.executeQuery());
			} finally {
				// The statement is closed even when executeQuery or the argument binding throws.
				SqlUtil.close(stmt);
			}
		}
	}

	@Override
	protected Long getReplicationDelay(Statement stmt) throws SQLException {
		
		// first attempt: start with default MySQL Replication
		
		log.debug("Trying to obtain maindb replication channel delay for datasource " + dataSourceName);
		// When the main channel row is found its delay is returned at once, even if null, and the
		// replicator schema is never consulted.
		try (ResultSet rs = stmt.executeQuery("SHOW SLAVE STATUS");) {
			if (findColumn(rs, "Channel_Name") > 0) {
				while (rs.next()) {
					if (MAINDB_REPLICATION_CHANNEL.equals(rs.getString("Channel_Name"))) {
						return getNullableLong(rs, "Seconds_Behind_Master");
					}
				}
			}
		}
		
		// logic below only executes when we had no success obtaining
		// delay from Master configuration
		
		// second attempt: if we got here - assume Kuznetsov Replicator may be used
		
		log.debug("Trying to obtain Kuznetsov replication delay for datasource " + dataSourceName);
		boolean isKuznetsovConfigured = false; 
		// A failing query is only logged and counts as the replicator not being configured, so the
		// method returns null instead of throwing.
		try (ResultSet rs = stmt.executeQuery("SHOW DATABASES LIKE '" + KUZNETSOV_REPLICATOR_DB_NAME + "'"); ) {
			if (rs.next()) {
				isKuznetsovConfigured = true;
			}
		} catch (SQLException ex) { 
			log.warn(ex);
		}

		if (!isKuznetsovConfigured) {
			return null;
		}
	
		// third attempt: if we got here - assume Kuznetsov Replicator is configured
	
		try (ResultSet rs = stmt.executeQuery("SHOW TABLES FROM "
				+ KUZNETSOV_REPLICATOR_DB_NAME + " LIKE 'position'");) {
			if (rs.next()) isKuznetsovConfigured = true;
		} catch (SQLException ex){ 
			log.warn(ex);
		}
		if (!isKuznetsovConfigured) {
			return null;
		}

		// Starting from null means an empty position table or a failed query both yield null.
		Long execDelay = null;
		try (ResultSet rs1 = stmt
					.executeQuery("select exec_delay as Seconds_Behind_Master from "
							+ KUZNETSOV_REPLICATOR_DB_NAME + ".position limit 1");) {
			if (rs1.next()) {
				// getLong returns 0 for SQL NULL; for example a NULL exec_delay gives 0, wasNull
				// is then true, and null is returned instead of a false zero delay.
				execDelay = rs1.getLong("Seconds_Behind_Master");
				if (rs1.wasNull()) {
					execDelay = null;
				}
			}
		}catch (SQLException ex){ 
			log.warn(ex);
		}
		return execDelay;		
		
		
	}

	@Override
	public String toString() {
		return "KuznetsovReplicationInformer dataSourceName = " + dataSourceName;
	}
}
