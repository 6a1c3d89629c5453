/*
 * Immutable serializable holder of a primary flag, a DomainMigrationMsg migration type and a peer
 * host string, all three fixed at construction.
 */
package com.syratec.ha;

import com.syratec.ha.migration.DomainMigrationMsg;

import java.io.Serializable;

public class MigrInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean isPrimary;
	private final DomainMigrationMsg.MigrationType type;
	private final String peerHost;

	public MigrInfo(boolean primary, DomainMigrationMsg.MigrationType type, String peerHost) {
		isPrimary = primary;
		this.type = type;
		this.peerHost = peerHost;
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public DomainMigrationMsg.MigrationType getType() {
		return type;
	}

	public String getPeerHost() {
		return peerHost;
	}
}
