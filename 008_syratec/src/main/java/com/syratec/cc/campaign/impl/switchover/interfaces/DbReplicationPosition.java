/*
 * Immutable, serializable pair of a data center id and a ReplicationPos, passed between the
 * switchover interfaces to describe how far a replicated database has progressed.
 */
package com.syratec.cc.campaign.impl.switchover.interfaces;

import com.syratec.inf.ReplicationPos;

import java.io.Serializable;

/**
 * With no equals or hashCode override, positions compare by identity, and serializing one needs
 * its ReplicationPos to be serializable too.
 */
public class DbReplicationPosition implements Serializable {
	private final ReplicationPos replicationPos;
	private final Long dataCenterId;
	public DbReplicationPosition(Long dataCenterId, ReplicationPos replicationPos) {
		this.dataCenterId = dataCenterId;
		this.replicationPos = replicationPos;
	}
	
	public ReplicationPos getReplicationPos() {
		return replicationPos;
	}
	
	public Long getDataCenterId() {
		return dataCenterId;
	}
	
	@Override
	public String toString() {
	       StringBuilder msg = new StringBuilder();
	       msg.append("DbReplicationPosition [dataCenterId=")
               .append(dataCenterId)
	           .append(", replicationPos=")
	           .append(replicationPos)
	           .append("]");
	       return msg.toString();
	}
}
