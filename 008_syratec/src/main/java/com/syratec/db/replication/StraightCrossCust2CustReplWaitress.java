/*
 * Resolves the master and slave data centers and database servers for a data source pair, then
 * builds a replication informer from the ODS replication found between them. The constructor fills
 * its fields in a fixed order because later lookups read earlier ones: slave data center, data
 * source names, master data center, server ids, then the informer. A null data center argument is
 * resolved by a lookup instead of being used as is.
 */
package com.syratec.db.replication;

import com.syratec.inf.DSInfo;
import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;
import com.syratec.inf.interfaces.DBServerReplLocal;
import com.syratec.inf.interfaces.ReplicationType;

import org.jboss.logging.Logger;

/**
 * Waitress for cross cust replication
 * for straight vcc
 */
public class StraightCrossCust2CustReplWaitress extends CrossCust2CustReplWaitress {

  protected static final Logger log = Logger.getLogger(StraightCrossCust2CustReplWaitress.class);

  protected Long masterDataCenterId;
  protected Long slaveDataCenterId;
  protected Long masterDbServerId;
  protected Long slaveDbServerId;


  public StraightCrossCust2CustReplWaitress(DSInfo dsInfo,
                                            Long masterDataCenterId,
                                            Long slaveDataCenterId) throws ReplicationException {
    // The slave data center is resolved first because the master data center lookup below needs
    // it.
    this.slaveDataCenterId = getSlaveDataCenterId(slaveDataCenterId);
    // The slave side uses the alternate data source name and the master side uses the main one.
    this.slaveDataSourceName = dsInfo.getAltDsName();
    this.masterDataSourceName = dsInfo.getDsName();
    this.masterDataCenterId = getMasterDataCenterId(masterDataCenterId, this.masterDataSourceName, this.slaveDataCenterId);
    this.slaveDbServerId = findDbServerByDataSourceNameAndDataCenter(this.slaveDataSourceName, this.slaveDataCenterId).getId();
    this.masterDbServerId = findDbServerByDataSourceNameAndDataCenter(this.masterDataSourceName, this.masterDataCenterId).getId();
    // getInformer reads masterDataSourceName, slaveDataCenterId and slaveDbServerId, so it has to
    // run after all three are set.
    this.informer = getInformer(dsInfo);

    log.debug("create StrightCrossCust2CustReplWaitress slaveDataCenterId = " + this.slaveDataCenterId +
                    "; slaveDataSourceName = " + slaveDataSourceName + "; masterDataSourceName = " + masterDataSourceName +
                    "; masterDataCenterId = " + this.masterDataCenterId + "; slaveDbServerId = " + slaveDbServerId + "; masterDbServerId = " +
                    masterDbServerId + "; informer = " + informer
            );
  }


  protected ReplicationInformer getInformer(DSInfo dsInfo) throws ReplicationException {
    // The intermediate server is the master data source's server in the slave data center, and the
    // replication record is looked up between the slave server and it.
    Long intermediateServerId = findDbServerByDataSourceNameAndDataCenter(this.masterDataSourceName, this.slaveDataCenterId).getId();
    DBServerReplLocal repl = findReplByServerIds(slaveDbServerId, intermediateServerId);
    // Only ODS replication is accepted; any other type throws, which aborts construction of the
    // waitress.
    if (!ReplicationType.ODS.equals(repl.getReplicationType())) {
      throw new ReplicationException("Wrong type of replication.");
    }
    DBOdsReplPropsFullValue odsProps = getDBOdsReplPropsByReplId(repl.getId());

    // The informer is keyed by the master data source name and logs through this class's logger.
    return factory.getMySqlOdsReplicationInformer(dsInfo.getDsName(),
                                                  odsProps, log);

  }

  protected Long getSlaveDataCenterId(Long slaveDataCenterId) throws ReplicationException {
    if (slaveDataCenterId == null) {
      // A null slave data center means the data center returned by getThisDataCenter().
      return getThisDataCenter();
    }
    return slaveDataCenterId;
  }

  protected Long getMasterDataCenterId(Long masterDataCenterId, String masterDataSourceName, Long slaveDataCenterId) throws ReplicationException {
    if (masterDataCenterId == null) {
      // Without an explicit master data center, it is found from the master data source name and
      // the slave data center.
      return findMasterDCByDataSourceAndSlaveDC(masterDataSourceName, slaveDataCenterId);
    }
    return masterDataCenterId;
  }
}
