/*
 * Aggregates per-domain replication statistics into a data-center total as domains are added. Each
 * addDomainData call stores the domain entry, adds its error count to the total and raises the
 * total's per-type maximum delay where the domain's is larger. Callers read the entries through a
 * read-only view, but the total is returned directly.
 */
package com.syratec.filerepl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Detailed information about replication in Data Center.
 */
public class DetailedNASReplicationStat implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Replication status of entire Data Center.
	 */
	private final ReplicationStatData total;

	/**
	 * Replication status of domains that belong to Data Center.
	 */
	private final List<DomainReplicationStat> domainsData;

	public DetailedNASReplicationStat() {
		super();
		total = new ReplicationStatData();
		domainsData = new ArrayList<DomainReplicationStat>();
	}

	/**
	 * Only ever raises the stored value, so the total keeps the maximum delay seen across all
	 * added domains for each file type.
	 */
	private void updateTotalDelay(ReplicableFileType type, int newValue) {
		if (newValue > total.getMaxDelayForType(type)) {
			total.setMaxDelayForType(type, newValue);
		}
	}

	public void addDomainData(DomainReplicationStat data) {
		domainsData.add(data);

		// Errors are summed, while delays are combined by maximum in the loop below.
		total.setErrors(total.getErrors() + data.getStatData().getErrors());

		for (ReplicableFileType type : ReplicableFileType.values()) {
			updateTotalDelay(type, data.getStatData().getMaxDelayForType(type));
		}
	}

	public ReplicationStatData getTotal() {
		return total;
	}

	public List<DomainReplicationStat> getDomainsData() {
		// The returned view rejects changes, so entries can only be added through addDomainData,
		// which keeps the total consistent.
		return Collections.unmodifiableList(domainsData);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Total: ").append(total).append("; ").append(domainsData);
		return sb.toString();
	}
}
