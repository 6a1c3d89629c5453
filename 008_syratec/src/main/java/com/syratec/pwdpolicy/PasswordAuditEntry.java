package com.syratec.pwdpolicy;

/**
 * A password a user logged in with, queued to be checked against the domain's password policy.
 * Its text form never shows the password.
 */
public final class PasswordAuditEntry {

	private final long domainId;
	private final long partitionId;
	/**
	 * A Long, so it may be null, unlike the domain and partition ids.
	 */
	private final Long userId;
	private final String password;

	public PasswordAuditEntry(long domainId, long partitionId, Long userId, String password) {
		this.domainId = domainId;
		this.partitionId = partitionId;
		this.userId = userId;
		this.password = password;
	}

	public long getDomainId() {
		return domainId;
	}

	public long getPartitionId() {
		return partitionId;
	}

	public Long getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		// The password is left out, so logging an entry never writes it.
		return "PasswordAuditEntry{domainId=" + domainId + ", partitionId=" + partitionId + ", userId=" + userId + "}";
	}
}
