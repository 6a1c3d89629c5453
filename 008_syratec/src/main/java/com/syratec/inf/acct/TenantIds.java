/*
 * Immutable triple of account, domain and partition ids with value equality, fit for use as a hash
 * map key.
 */
package com.syratec.inf.acct;

public class TenantIds {
	private final long accountId;
	private final long domainId;
	private final long partitionId;

	public TenantIds(long accountId, long domainId, long partitionId) {
		this.accountId = accountId;
		this.domainId = domainId;
		this.partitionId = partitionId;
	}

	public long getAccountId() {
		return accountId;
	}

	public long getDomainId() {
		return domainId;
	}

	public long getPartitionId() {
		return partitionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XOR of its high and low halves, then combined with
		// multiplier 31; ids 1, 2 and 3 give 30817.
		result = prime * result + (int) (accountId ^ accountId >>> 32);
		result = prime * result + (int) (domainId ^ domainId >>> 32);
		result = prime * result + (int) (partitionId ^ partitionId >>> 32);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a TenantIds.
		if (getClass() != obj.getClass())
			return false;
		TenantIds other = (TenantIds) obj;
		if (accountId != other.accountId)
			return false;
		if (domainId != other.domainId)
			return false;
		if (partitionId != other.partitionId)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "TenantIds [accountId=" + accountId + ", domainId=" + domainId + ", partitionId=" + partitionId + "]";
	}
}
