/*
 * Pairs a replication id with its ReplicationStatData as a serializable result value whose fields
 * are set once in the constructor.
 */
package com.syratec.filerepl;

import java.io.Serializable;

public class NASReplicationStat implements Serializable {

    private static final long serialVersionUID = 1;

    private final long replicationId;
    private final ReplicationStatData statData;
    public NASReplicationStat(long replicationId, ReplicationStatData statData) {
        this.replicationId = replicationId;
        this.statData = statData;
    }

    public long getReplicationId() {
        return replicationId;
    }

    public ReplicationStatData getStatData() {
        return statData;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints, for example, "NAS replication: 42:" followed by the stat data's own text.
        sb.append("NAS replication: ").append(replicationId).append(':').append(statData);
        return  sb.toString();
    }
}
