/*
 * Abstracts how each kind of ReplicationWaitress is built, so ReplicationUtils can install another
 * factory through setRepWaitressFact. Each method returns a waitress for one replication direction
 * and may throw ReplicationException.
 */
package com.syratec.db.replication;

import com.syratec.inf.DSInfo;

public interface RepWaitressFact {

    public ReplicationWaitress getStrightCrossCust2CustReplWaitress(DSInfo dsInfo, Long masterDataCenterId,
            Long slaveDataCenterId) throws ReplicationException;

    public ReplicationWaitress getMain2CustRepWaitress(String dsName) throws ReplicationException;

    public ReplicationWaitress getCust2CustReplWaitress(String dsName) throws ReplicationException;

    public ReplicationWaitress getCust2RepReplWaitress(String dsName) throws ReplicationException;

    public ReplicationWaitress getMain2MainReplWaitress() throws ReplicationException;

}
