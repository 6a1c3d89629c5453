/*
 * Holds one host's role in a backup group, with an optional participation and HA-enabled flag.
 * Equality treats these optional fields as wildcards when either side leaves them null. Hashing
 * ignores them so that objects equal under that rule hash alike. Clones are shallow copies of the
 * final fields.
 */
package com.syratec.ha;

import com.syratec.inf.interfaces.BackupGroupBeanPK;

/**
 * Represents grouping of CSI set, hosts and their assignments in particular BG
 * 
 * 
 */
class BG implements Cloneable {
	/**
	 * Leaves participation and isHaEnabled null, so this instance matches any participation and
	 * any HA flag in equals.
	 */
	BG(BackupGroupBeanPK backupGroup, Long host, String hostRole) {
		super();
		this.backupGroup = backupGroup;
		this.host = host;
		this.hostRole = hostRole;
		this.participation = null;
		this.isHaEnabled = null;
	}

	BG(BackupGroupBeanPK backupGroup, Long hostId, String role,
			BGParticipation part, Boolean isHaEnabled) {
		super();
		this.backupGroup = backupGroup;
		this.host = hostId;
		this.hostRole = role;
		this.participation = part;
		this.isHaEnabled = isHaEnabled;
	}

	@Override
	public boolean equals(Object other) {
		if (null == other) {
			return false;
		}

		if (!(other instanceof BG)) {
			return false;
		}

		// Host, backup group and role must match. Each optional field is compared only when both
		// sides set it, e.g. PRIMARY against null is equal but PRIMARY against BACKUP is not.
		BG o = (BG) other;
		
		/* compare participation only when possible */
		return host.equals(o.host) && backupGroup.equals(o.backupGroup)
				&& hostRole.equals(o.hostRole) 
				&& 	(
							null == participation || null == o.participation
						||	participation.equals(o.participation)
					)
				&&	(
						null == isHaEnabled || null == o.isHaEnabled
							|| isHaEnabled.equals(o.isHaEnabled)
					)
				;
	}

	@Override
	public int hashCode() {
		// Uses only host, backup group and role, matching the fields equals always compares. The
		// shifts of 8 and 16 spread the three parts over different bits.
		return (host == null ? 0 : host.hashCode())
				^ ((backupGroup == null ? 0 : backupGroup.hashCode()) << 8)
				^ ((hostRole == null ? 0 : hostRole.hashCode()) << 16);
	}

	@Override
	public String toString() {
		return "backupGroup=" + backupGroup + ", host=" + host + ", hostRole="
				+ hostRole + ", participation=" + participation
				+ ", isHaEnabled=" + isHaEnabled;
	}

	@Override
	public BG clone() {
		try {
			// Object.clone copies field values, so the clone shares the same backupGroup and other
			// references.
			return BG.class.cast(super.clone());
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public final BackupGroupBeanPK backupGroup;
	public final Long host;
	public final String hostRole;
	public final BGParticipation participation;
	public final Boolean isHaEnabled;
}
