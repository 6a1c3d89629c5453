/*
 * Sets up replication waiting from the main database to a named customer data source, with the
 * main data source as master and the customer one as slave. It picks the informer by trying the
 * Kuznetsov informer first and falling back to the plain MySQL one.
 */
package com.syratec.db.replication;

import javax.sql.DataSource;

import org.jboss.logging.Logger;

public class Main2CustReplWaitress extends InDCReplWaitress {

	protected static final Logger log = Logger.getLogger(Main2CustReplWaitress.class);
	
	public Main2CustReplWaitress(String dataSourceName) throws ReplicationException {
		slaveDataSourceName = dataSourceName;
		masterDataSourceName = mainDSName;
		// The names are assigned first because informer selection reads slaveDataSourceName.
		informer = getInformer();
		log.debug("create Main2CustReplWaitress masterDataSourceName = " + masterDataSourceName + "; slaveDataSourceName = " +
				slaveDataSourceName + "; informer = " + informer);
	}
	
	@Override
	protected ReplicationInformer getInformerIfNotStub(DataSource slaveDS) {
		ReplicationInformer informer;
		try {
			informer = factory.getKuznetsovReplicationInformer(slaveDS, slaveDataSourceName, log);
			// Probe call whose value is discarded; a ReplicationException here rejects this
			// informer and selects the MySQL one.
			informer.getReplicationDelay();
		} catch (ReplicationException ex) {
			informer = factory.getMySqlReplicationInformer(slaveDS, slaveDataSourceName, log);
		}
		return informer;
	}

}
