/*
 * Waits for replication on one slave data source through a MySQL replication informer. The slave
 * name must be set before getInformer runs, because getInformer reads it.
 */
package com.syratec.db.replication;

import org.jboss.logging.Logger;

public class Cust2CustReplWaitress extends ReplicationWaitress {
	
	protected static final Logger log = Logger.getLogger(Cust2CustReplWaitress.class);
	
	public Cust2CustReplWaitress(String dsName) throws ReplicationException {
		this.slaveDataSourceName = dsName;
		this.informer = getInformer();
		log.debug("create Cust2CustReplWaitress slaveDataSourceName = " +slaveDataSourceName + "; informer = " + this.informer);
	}
	@Override
	protected ReplicationInformer getInformer() throws ReplicationException {
		return factory.getMySqlReplicationInformer(getDataSourceByName(this.slaveDataSourceName), slaveDataSourceName, log);
	}

}
