/*
 * Chooses a replication informer for a master/slave pair. A stub is used when both names match or
 * both data sources resolve to the same address, since there is nothing to wait for. Otherwise the
 * subclass hook builds a real informer for the slave.
 */
package com.syratec.db.replication;

import javax.sql.DataSource;

public abstract class InDCReplWaitress extends ReplicationWaitress {

	protected DataSource slaveDS;
	protected DataSource masterDS;
	
	
	@Override
	protected ReplicationInformer getInformer() throws ReplicationException {
		if(this.masterDataSourceName.equals(this.slaveDataSourceName)) {
			return factory.getStubInformer();
		} else {
			// Looks both data sources up again by name into local variables, so this works whether
			// or not the slaveDS and masterDS fields are already set.
			DataSource slaveDS = getDataSourceByName(this.slaveDataSourceName);
			DataSource masterDS = getDataSourceByName(this.masterDataSourceName);
			DSAddr slaveDSaddr = getDSAddr(slaveDS);
			DSAddr masterDSaddr = getDSAddr(masterDS);
			if (!slaveDSaddr.equals(masterDSaddr)) {
				return getInformerIfNotStub(slaveDS);
			} else {
				return factory.getStubInformer();
			} 
		}
	}
	
	protected abstract ReplicationInformer getInformerIfNotStub(DataSource slaveDS);
}
