/*
 * Waits for a reporting slave to reach its customer master's current position. The constructor
 * derives the master data source name from the slave name, resolves both data sources, and then
 * picks an informer. Each waitForReplication call reads a fresh position from the master before
 * waiting on the slave.
 */
package com.syratec.db.replication;

import com.syratec.inf.ReplicationPos;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.ReplUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

public class Cust2ReportReplWaitress extends InDCReplWaitress {
	
	protected static final Logger log = Logger.getLogger(Cust2ReportReplWaitress.class);

	
	/**
	 * The master name must be derived before getInformer runs, because the inherited getInformer
	 * compares the master and slave names.
	 */
	public Cust2ReportReplWaitress(String dataSourceName) throws ReplicationException {
		this.slaveDataSourceName = dataSourceName;
		this.masterDataSourceName = getMasterDsName();
		this.slaveDS = getDataSourceByName(this.slaveDataSourceName);
		this.masterDS = getDataSourceByName(this.masterDataSourceName);
		this.informer = getInformer();
		log.debug("create Cust2RepReplWaitress masterDataSourceName = " +masterDataSourceName 
				+ "; slaveDataSourceName = " + slaveDataSourceName + "; informer = "+ this.informer);
	}

	/**
	 * The main reporting source maps to the main source; any other name must start with "Rep", and
	 * that text is removed, e.g. "RepCust1" becomes "Cust1".
	 */
	private String getMasterDsName() throws ReplicationException {
		if(repMainDSName.equals(slaveDataSourceName)) {
			return mainDSName;
		} else {
			if(slaveDataSourceName.startsWith("Rep")) {
				return slaveDataSourceName.replace("Rep", "");
			} else {
				throw new ReplicationException("Wrong dsName format.");
			}
		}
	}
	
	protected ReplicationInformer getInformerIfNotStub(DataSource slaveDS) {
		return factory.getMySqlReplicationInformer(slaveDS, slaveDataSourceName, log);
	}
	
	@Override
	public void waitForReplication(long timeout) throws ReplicationException {
		ReplicationPos pos = getPosition(masterDataSourceName);
		waitForReplication(pos, timeout);
	}

	/**
	 * Borrows a connection from the master only to read its replication position, and closes it
	 * whether or not the read succeeds.
	 */
	private static ReplicationPos getPosition(String masterDataSourceName) throws ReplicationException {
		Connection con = null;
		
		try {
			con = DBCon.getCustomerDS(masterDataSourceName).getConnection();
			return ReplUtil.getReplicationPos(con);
		} catch (SQLException e) {
			throw new ReplicationException("Failed getPosition ", e);
		} catch (NamingException e) {
			throw new ReplicationException("Could not find" + masterDataSourceName, e);
		} finally {
			SqlUtil.close(con);
		}
	}

}
