/*
 * Default factory that ReplicationUtils keeps in defaultFactory and restores in
 * resetRepWaitressFact. Each method only constructs the matching concrete waitress from the
 * arguments it is given, so any lookup or failure comes from that constructor.
 */
package com.syratec.db.replication;

import com.syratec.inf.DSInfo;

public class RepWaitressFactImpl implements RepWaitressFact {

    public ReplicationWaitress getStrightCrossCust2CustReplWaitress(DSInfo dsInfo, Long masterDataCenterId,
            Long slaveDataCenterId) throws ReplicationException {
        // The data center ids are passed on unchanged. The one-argument variants in
        // ReplicationUtils pass null for both.
        return new StraightCrossCust2CustReplWaitress(dsInfo, masterDataCenterId, slaveDataCenterId);
    }

    public ReplicationWaitress getMain2CustRepWaitress(String dsName) throws ReplicationException {
        return new Main2CustReplWaitress(dsName);
    }

    public ReplicationWaitress getCust2CustReplWaitress(String dsName) throws ReplicationException {
        return new Cust2CustReplWaitress(dsName);
    }

    public ReplicationWaitress getCust2RepReplWaitress(String dsName) throws ReplicationException {
        return new Cust2ReportReplWaitress(dsName);
    }

    public ReplicationWaitress getMain2MainReplWaitress() throws ReplicationException {
        return new Main2MainReplWaitress();
    }
}
