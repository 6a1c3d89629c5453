package com.syratec.db.replication;

import javax.sql.DataSource;

import org.jboss.logging.Logger;

/**
 * Class checks replication of a connection to a main DB DataSource. I.e. 
 * last queries that modify data on the main DB got replicated to 
 * all slaves of the main DB server.
 */
public class Main2MainReplWaitress extends ReplicationWaitress {

	protected static final Logger log = Logger.getLogger(Main2MainReplWaitress.class);
	
	public Main2MainReplWaitress() throws ReplicationException {
		// The main data source is itself the slave here, so the MySQL informer checks the main
		// server's own slaves.
		slaveDataSourceName = mainDSName; 
		DataSource slaveDS = getDataSourceByName(slaveDataSourceName);
		informer = factory.getMySqlReplicationInformer(slaveDS, slaveDataSourceName, log);
		log.debug("create Main2MainReplWaitress slaveDataSourceName = " + slaveDataSourceName + "; informer = " + informer);
	}
	
}
