/*
 * Holds the id, name and replication statistics of one domain as an immutable serializable value,
 * used as an entry of a data-center report.
 */
package com.syratec.filerepl;

import java.io.Serializable;

public class DomainReplicationStat implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long domainId;
	private final String domainName;
	private final ReplicationStatData statData;

	public DomainReplicationStat(long domainId, String domainName, ReplicationStatData statData) {
		super();
		this.domainId = domainId;
		this.domainName = domainName;
		this.statData = statData;
	}

	/**
	 * The primitive id is autoboxed, so this never returns null.
	 */
	public Long getDomainId() {
		return domainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public ReplicationStatData getStatData() {
		return statData;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Domain replication: ").append(domainName).append(':').append(statData);
		return sb.toString();
	}
}
